package com.zalvovan.uiview.contents;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

/**
 * The platform's coupon page, where the player redeems a coupon of the game. The page reports the
 * reward with "zalvovanwebview://reward"; a coupon it cannot redeem fails the page. Its address
 * is the application meta-data com.zalvovan.CouponUrl, asked with the game code, zone, market and
 * player.
 */
public class Coupon extends WebViewContents {
    private static final String COUPON_URL = "com.zalvovan.CouponUrl";

    @Override
    public String getUrl() {
        String url = Utils.getMetaDataString(ActivityManager.getInstance().getApplicationContext(), COUPON_URL);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("zone", Configuration.getZone())
                .appendQueryParameter("market", Configuration.getMarket());
        String playerID = SessionImpl.getInstance().getPlayerID();
        if (playerID != null) {
            builder.appendQueryParameter("playerId", playerID);
        }
        return builder.build().toString();
    }
}
