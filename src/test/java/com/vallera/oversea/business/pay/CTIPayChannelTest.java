/*
 * Drives the googleplay pay channel under Robolectric the way the pay hub does. A helper builds
 * the channel with a model for one product and an optional verify result. It replaces the
 * channel's UIHandler with one on the main looper that records each message as "what obj". Tests
 * idle the main looper before reading the codes, because the list only fills once the posted
 * messages run. The last test checks how the restore helper's init answers its callback for
 * different channel ids.
 */
package com.vallera.oversea.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vallera.oversea.data.CTIPayModel;
import com.vallera.oversea.data.CTIPayRequest;
import com.vallera.oversea.newapi.response.ICallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The googleplay channel as the pay hub drives it: the codes it sends for pay and postPay, and its
 * restore's set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CTIPayChannelTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> codes = new ArrayList<String>();

    /**
     * verifyRes may be null, an empty JSON array or a list of purchases, and postPay's outcome
     * depends on which one it is.
     */
    CTIPayBaseChannel googleplay(String verifyRes) {
        CTIPayBaseChannel channel = new com.vallera.oversea.business.payhub.zalvovan.googleplay.CTIPay();
        channel.mModel = new CTIPayModel("os_zalvovan_googleplay", new CTIPayRequest("gem_1", "UserKey=u1&UserType=kakao"));
        channel.mModel.setVerifyRes(verifyRes);
        channel.UIHandler = new Handler(Looper.getMainLooper(), msg -> codes.add(msg.what + " " + msg.obj));
        return channel;
    }

    @Test
    public void payReportsOneOutcomeAfterAnUnreadableOrder() throws Exception {
        CTIPayBaseChannel channel = googleplay(null);
        // zalvovan_results holds a malformed percent escape, so the order cannot be read. pay must
        // still post exactly one message, and its code must be 3031.
        channel.pay(activity, new JSONObject().put("sdkret", "billno=b1&zalvovan_results=%zz"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        assertTrue(codes.get(0), codes.get(0).startsWith("3031 "));
    }

    @Test
    public void postPayWithNothingToConsume() {
        // A null result and an empty list each give 3033 with a null object. A purchase the store
        // does not hold gives 3029, with a message naming its token.
        googleplay(null).postPay();
        googleplay("[]").postPay();
        // a verified purchase the store does not hold
        googleplay("[{\"productId\":\"gem_1\",\"purchaseToken\":\"none\"}]").postPay();
        shadowOf(Looper.getMainLooper()).idle();
        // All three channels post to the same list, so the expected order follows the order of the
        // postPay calls.
        assertEquals(Arrays.asList("3033 null", "3033 null", "3029 item not owned: none"), codes);
    }

    @Test
    public void restoreInitRefusesAStoreIdWithoutStore() {
        final List<Object> answers = new ArrayList<Object>();
        com.vallera.oversea.business.payhub.zalvovan.googleplay.CTIRestore restore =
                new com.vallera.oversea.business.payhub.zalvovan.googleplay.CTIRestore();
        ICallback initCallback = retCode -> answers.add(retCode);
        // The same CTIRestore instance answers -1 when its channel is onestore and 0 when it is
        // googleplay, and the answers arrive in call order.
        restore.mChannel = "os_zalvovan_onestore";
        restore.init(activity, initCallback);
        restore.mChannel = "os_zalvovan_googleplay";
        restore.init(activity, initCallback);
        assertEquals(Arrays.<Object>asList(-1, 0), answers);
    }
}
