package com.zalvovan.uiview.tos.tos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.contents.WebViewContents;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosNetwork;

/**
 * The terms page (with the privacy policy's address for its link) or the location information
 * page. When the player agrees (result code 1) the agreement is stored for the player; the
 * location agreement is also sent to the terms server.
 */
public class TermsOfServiceContents extends WebViewContents {
    private final int location;
    private final String url;
    private final String privacyUrl;

    public TermsOfServiceContents(int location, String url, String privacyUrl) {
        this.location = location;
        this.url = url;
        this.privacyUrl = privacyUrl;
    }

    @Override
    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            return privacyUrl;
        }
        if (TextUtils.isEmpty(privacyUrl)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("privacyUrl", privacyUrl).build().toString();
    }

    @Override
    public void onResult(Uri data, WebViewResult result) {
        if (result.getResultCode() == 1) {
            saveAgreement(location == TermsOfService.TERMS_OF_SERVICE, location == TermsOfService.LOCATION_INFO);
        }
    }

    /** Stores the player's agreement; the location agreement is also sent to the terms server. */
    static void saveAgreement(boolean termsOfService, boolean locationInfo) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        SessionImpl session = SessionImpl.getInstance();
        String playerId = session.getPlayerID();
        if (termsOfService) {
            SessionDataManager.setAgreeTermsOfService(context, playerId, true);
        }
        if (locationInfo) {
            TosDataManager.setLocalLBSAgreement(context, playerId);
            String agreementUrl = session.getUrl("agreementUrl");
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            String gameToken = session.getGameToken();
            if (agreementUrl != null && playerId != null && gameCode != null && gameToken != null) {
                TosNetwork.registerLBSAgreement(agreementUrl, playerId, gameCode, gameToken);
            }
        }
    }
}
