package com.zalvovan;

import com.zalvovan.uiview.TermsOfService;

/**
 * Shows the platform's UI views by location. The terms plug-in owns the terms, location
 * information, COPPA and purchase-limit locations and answers any other location itself.
 */
public class UIView {
    private static final String TAG = UIView.class.getName();

    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    public static void show(int location, UIViewListener listener) {
        Log.APICalled("void UIView.show()", "Parameters\nlocation : " + location + ", listener : " + listener);
        TermsOfService.getInstance().show(location, listener);
    }
}
