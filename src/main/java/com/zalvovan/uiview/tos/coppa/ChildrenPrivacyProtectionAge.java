/*
 * Builds a COPPA age-check dialog in code from string resources looked up by name, with the age
 * filled into the message. Each of the two buttons dismisses the dialog, then tells the listener
 * true or false. Back makes no listener call.
 */
package com.zalvovan.uiview.tos.coppa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.util.Utils;

/**
 * The COPPA age gate: asks whether the player is at least the country's age. Yes or No closes it
 * and tells the listener; Back cancels it.
 */
public class ChildrenPrivacyProtectionAge extends Dialog {
    private final Listener listener;

    public interface Listener {
        void onClosed(boolean isAboveAge);
    }

    public ChildrenPrivacyProtectionAge(Activity activity, int age, int theme, Listener listener) {
        super(activity, theme);
        this.listener = listener;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(activity);
        title.setText(getString(activity, "nm_tos_cpp_1"));
        layout.addView(title);
        TextView message = new TextView(activity);
        // The message resource takes the age as a format argument; for example, 13 replaces its
        // placeholder.
        message.setText(activity.getString(Utils.getStringId(activity, "nm_tos_cpp_2"), age));
        layout.addView(message);
        layout.addView(button(activity, "nm_tos_cpp_3", true));
        layout.addView(button(activity, "nm_tos_cpp_4", false));
        setContentView(layout);
    }

    private static String getString(Context context, String name) {
        return context.getString(Utils.getStringId(context, name));
    }

    private Button button(Context context, String name, final boolean isAboveAge) {
        Button button = new Button(context);
        button.setText(getString(context, name));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed even if the listener opens
                // something new or throws.
                dismiss();
                if (listener != null) {
                    listener.onClosed(isAboveAge);
                }
            }
        });
        return button;
    }

    /** Fits the window to the screen again after a rotation. */
    public void onConfigurationChanged() {
        // The owning code must call this from its own configuration handling, since nothing in
        // this class hooks rotation by itself.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
