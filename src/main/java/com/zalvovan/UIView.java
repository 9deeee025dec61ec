package com.zalvovan;

import com.zalvovan.uiview.TermsOfService;

/**
 * Shows the platform's UI views by location. The terms plug-in owns the terms, location
 * information, COPPA and purchase-limit locations and answers any other location itself.
 */
public class UIView {
    private static final String TAG = UIView.class.getName();
    /** The terms plug-in's first location (terms of service); location information, COPPA and purchase limit follow. */
    public static final int TERMS_OF_SERVICE = 11001;
    public static final int COPPA = TERMS_OF_SERVICE + 2;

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
