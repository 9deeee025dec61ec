/*
 * Builds the Korean consent dialog in code, adding a check box and a view button only for each
 * non-empty document address. One shared listener re-checks every box on each change and enables
 * Agree only when all boxes are ticked. Agree records the terms agreement, plus the location
 * agreement when a location address was given, then dismisses the dialog. isAgree() tells the
 * caller afterwards whether that happened. Each view button opens its address in a separate
 * web-view screen with no listener.
 */
package com.zalvovan.uiview.tos.tos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.contents.WebViewContents;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Korean consent dialog: one box for each document given (terms of service, privacy policy,
 * location information), each with a button that shows the document. Agree is enabled once every
 * box is ticked; it stores the agreements and closes the dialog. Back closes it without them.
 */
public class TermsOfServiceKrDialog extends Dialog {
    /**
     * Only boxes for documents actually shown are in this list, so a missing document never blocks
     * Agree.
     */
    private final List<CheckBox> boxes = new ArrayList<>();
    private final boolean hasLocationInfo;
    private boolean agree = false;

    public TermsOfServiceKrDialog(Activity activity, String tosUrl, String privacyUrl, String lbsUrl, int theme) {
        super(activity, theme);
        hasLocationInfo = !TextUtils.isEmpty(lbsUrl);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(activity);
        title.setText(getString(activity, "nm_tos_kr_title"));
        layout.addView(title);

        // Created before the rows so that the check listener can refer to it.
        final Button agreeButton = new Button(activity);
        CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // all starts true and is ANDed with each box; with box A checked and box B
                // unchecked it ends false, and Agree stays disabled.
                boolean all = true;
                for (CheckBox box : boxes) {
                    all &= box.isChecked();
                }
                agreeButton.setEnabled(all);
            }
        };
        addRow(layout, activity, "nm_tos_kr_terms", tosUrl, checked);
        addRow(layout, activity, "nm_tos_kr_privacy", privacyUrl, checked);
        addRow(layout, activity, "nm_tos_kr_lbs", lbsUrl, checked);

        agreeButton.setText(getString(activity, "nm_tos_kr_agree"));
        // With no documents at all, no box exists to change, so Agree stays disabled.
        agreeButton.setEnabled(false);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agree is set before dismiss(), so a dismiss listener that reads isAgree()
                // already sees true.
                agree = true;
                // The terms agreement is always stored here; the location agreement only when
                // lbsUrl was non-empty.
                TermsOfServiceContents.saveAgreement(true, hasLocationInfo);
                dismiss();
            }
        });
        layout.addView(agreeButton);
        setContentView(layout);
    }

    private static String getString(Context context, String name) {
        return context.getString(Utils.getStringId(context, name));
    }

    private void addRow(LinearLayout layout, Context context, String name, final String url, CompoundButton.OnCheckedChangeListener checked) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        CheckBox box = new CheckBox(context);
        box.setText(getString(context, name));
        box.setOnCheckedChangeListener(checked);
        boxes.add(box);
        row.addView(box);
        Button view = new Button(context);
        view.setText(getString(context, "nm_tos_kr_view"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView.contents(new WebViewContents() {
                    @Override
                    public String getUrl() {
                        // url is final and captured per row, so each button opens its own row's
                        // address.
                        return url;
                    }
                }).show();
            }
        });
        row.addView(view);
        layout.addView(row);
    }

    public boolean isAgree() {
        return agree;
    }

    /** Fits the window to the screen again after a rotation. */
    public void onConfigurationChanged() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
