/*
 * Drives PayHelper's static entry points as Unity would call them and checks the replies posted to
 * UnityPlayer.messages. Each reply starts with the IMPay object name and a method such as
 * OnRegister, OnOrder, OnPurchase, OnDistribute or OnPay. Replies come from background threads and
 * the main looper, so waitFor polls for a reply by prefix and removes it, and settle runs the
 * looper for a while before a test checks that nothing else arrived. The initialize helper calls
 * PayHelper.initialize and then unitySetChannel, which pay calls need. IAP.paid decides whether
 * the billing side treats a purchase as paid, and PayServer.orders holds the orders the server
 * recorded.
 */
package com.tencent.imsdk.unity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Session;
import com.vallera.oversea.newapi.CTIPayNewAPI;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;
import server.PayServer;
import user.User;

/**
 * PayHelper's calls as Unity makes them, down through IMPay, the pay instance and the pay hub to the
 * store channels, the billing stand-in and the pay server, up to the replies in UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * The trailing space separates the object name from the method in each reply.
     */
    static final String OBJ = "Tencent.iMSDK.IMPay ";
    static final String GOOGLEPLAY = "os_zalvovan_googleplay";
    /**
     * A valid pay request: product gem_100, with the user key and user type as channel extras.
     */
    static final String REQUEST = "{\"payProductType\":1,\"productId\":\"gem_100\",\"channelExtras\":\"UserKey=u1&UserType=kakao\"}";

    Activity activity;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current activity, reply list, paid flag and pay listener are reset so no state from
        // an earlier test leaks into this one.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        IAP.paid = false;
        PayHelper.setPayListener(null);
    }

    @After
    public void tearDown() {
        // Reset again so a test that set the flag leaves nothing behind for later test classes.
        IAP.paid = false;
    }

    /** Waits for the first reply that starts with start, takes it off the list and returns it. */
    static String waitFor(String start) throws Exception {
        // Gives up after 15 seconds of wall time, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is read under its own lock because replies are added from other threads;
            // returning right after remove ends the loop before the changed list is iterated
            // again.
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(start)) {
                        UnityPlayer.messages.remove(message);
                        return message;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("no reply " + start + " in " + UnityPlayer.messages);
        // Unreachable, since fail throws.
        return null;
    }

    static void settle() throws Exception {
        // Twenty rounds of idling plus 20 ms sleeps, about 400 ms in all, let pending work finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void initialize(String channel) throws Exception {
        // The channel list is a JSON array string of the three channel names.
        assertTrue(PayHelper.initialize("[\"" + GOOGLEPLAY + "\",\"os_zalvovan_promocode\",\"os_zalvovan_onestore\"]", "key"));
        settle();
        assertTrue(PayHelper.unitySetChannel(channel));
        settle();
    }

    @Test
    public void readAllTextJoinsTheLinesOfAnAsset() {
        // The asset's lines are joined with no separator, so each line's indentation stays inside
        // the string.
        assertEquals("[  \"os_zalvovan_googleplay\",  \"os_zalvovan_promocode\",  \"os_zalvovan_onestore\"]",
                PayHelper.readAllText("imsdk_pay_channels.json"));
        // A missing asset reads as an empty string.
        assertEquals("", PayHelper.readAllText("no_such_file.txt"));
    }

    @Test
    public void initializeMakesOneInstancePerChannelAndSetChannelKnowsOnlyThose() throws Exception {
        // A plain channel name that is not a JSON array is refused.
        assertFalse(PayHelper.initialize("os_zalvovan_googleplay", "key"));
        initialize(GOOGLEPLAY);
        assertTrue(PayHelper.unitySetChannel("os_zalvovan_promocode"));
        assertFalse(PayHelper.unitySetChannel("os_zalvovan_tstore"));
        // The unknown channel is refused, yet it is still saved as LastPayChannel in the IMPay
        // preferences.
        assertEquals("os_zalvovan_tstore", activity.getSharedPreferences("IMPay", Context.MODE_PRIVATE).getString("LastPayChannel", ""));
    }

    @Test
    public void payIsOrderedAtThePayServerAndRefusedByTheUnpaidStore() throws Exception {
        initialize(GOOGLEPLAY);
        // These environment and data-center values are later found in the order the server stored,
        // and the debug flag in the pay API's log setting.
        PayHelper.unitySetEnv("sandbox");
        PayHelper.unitySetIDC("local");
        PayHelper.unitySetDebugLog(true);
        PayHelper.pay(REQUEST);
        // Unpaid-store sequence: set-up succeeds, the order succeeds and names the product, the
        // purchase fails with retCode 3, and OnPay ends with resultCode 3.
        assertTrue(waitFor(OBJ + "OnRegister").contains("\"retCode\":1"));
        String order = waitFor(OBJ + "OnOrder");
        assertTrue(order, order.contains("\"retCode\":1") && order.contains("gem_100"));
        String purchase = waitFor(OBJ + "OnPurchase");
        assertTrue(purchase, purchase.contains("\"retCode\":3") && purchase.contains("has not been paid"));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":3"));
        settle();
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
        assertTrue(CTIPayNewAPI.singleton().isLogEnable());
        boolean found = false;
        for (JSONObject o : PayServer.orders.values()) {
            // At least one stored order must carry the sandbox env and local idc and be
            // undelivered.
            found |= o.getString("env").equals("sandbox") && o.getString("idc").equals("local") && !o.getBoolean("delivered");
        }
        assertTrue(found);
    }

    @Test
    public void prepareRestoreAndSkuAnswerTheirUnityMethods() throws Exception {
        initialize(GOOGLEPLAY);
        PayHelper.unityPrepare(REQUEST);
        assertTrue(waitFor(OBJ + "OnRegister").contains("\"retCode\":1"));
        PayHelper.getSku(REQUEST);
        // The sku query answers resultCode 7 on this channel.
        assertTrue(waitFor(OBJ + "OnSku").contains("\"resultCode\":7"));
        // nothing bought: the googleplay restore has nothing to provide, which it answers with -1
        PayHelper.restore("token1");
        assertTrue(waitFor(OBJ + "OnError").contains("restore finish error, -1"));
        // Input that is not JSON gives one OnError each for pay and getSku, while unityPrepare
        // posts nothing.
        PayHelper.pay("not json");
        PayHelper.getSku("not json");
        assertTrue(waitFor(OBJ + "OnError").contains("encode to json string error"));
        assertTrue(waitFor(OBJ + "OnError").contains("encode to json string error"));
        PayHelper.unityPrepare("not json");
        settle();
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aStoreIdWithoutStoreFailsTheSetUpAndEndsThePay() throws Exception {
        initialize("os_zalvovan_onestore");
        PayHelper.pay(REQUEST);
        // The onestore channel has no store behind it, so set-up fails with 3020 and the pay ends
        // with resultCode 3.
        assertTrue(waitFor(OBJ + "OnRegister").contains(":3020|create IAP failed."));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":3"));
        PayHelper.unitySetChannel(GOOGLEPLAY);
        settle();
        // An empty productId fails at ordering with 1001.
        PayHelper.pay("{\"productId\":\"\"}");
        assertTrue(waitFor(OBJ + "OnOrder").contains("order error, 1001|order without productId"));
        settle();
    }

    @Test
    public void aPaidPurchaseIsVerifiedDeliveredAndConsumed() throws Exception {
        initialize(GOOGLEPLAY);
        // With paid set, the purchase completes, so the flow runs through distribution to
        // resultCode 1.
        IAP.paid = true;
        PayHelper.pay(REQUEST);
        assertTrue(waitFor(OBJ + "OnPurchase").contains("\"retCode\":1"));
        assertTrue(waitFor(OBJ + "OnDistribute").contains("\"retCode\":1"));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":1"));
        // a purchase of that order the store still holds: verified again (delivered once), consumed
        String billno = null;
        // The delivered order's billno ties the next store purchase to that order; its callback is
        // ignored.
        for (JSONObject order : PayServer.orders.values()) {
            if (order.getBoolean("delivered")) billno = order.getString("billno");
        }
        IAP.purchase(activity, new PurchaseData("u1", "kakao", "{\"billno\":\"" + billno + "\",\"productId\":\"gem_100\"}"), (result, purchase) -> { });
        PayHelper.restore("token1");
        // The reply embeds the product list as escaped JSON, so the quotes show up as
        // backslash-quote.
        assertTrue(waitFor(OBJ + "OnPay").contains("\\\"products\\\":[{\\\"productid\\\":\\\"gem_100\\\"}]"));
    }

    @Test
    public void extendCallsAnswerTheGivenMethodWithTheirPayType() throws Exception {
        // An empty channel list leaves nothing to pay with, so the extend call answers "need
        // initialize first".
        PayHelper.initialize("[]", "key");
        settle();
        PayHelper.payExtend(2, REQUEST, "OnPayExtend");
        // Extend replies go to the given method, with the pay type placed before the bar.
        assertTrue(waitFor(OBJ + "OnPayExtend 2|").contains("need initialize first"));
        initialize(GOOGLEPLAY);
        PayHelper.payExtend(2, REQUEST, "OnPayExtend");
        assertTrue(waitFor(OBJ + "OnPayExtend 2|{").contains("has not been paid"));
        PayHelper.getMpExtend(3, "{}", "OnMpExtend");
        assertTrue(waitFor(OBJ + "OnMpExtend 3|{").contains("\"resultCode\":7"));
        PayHelper.getProductExtend(4, "[{\"productId\":\"gem_100\"}]", "OnProductExtend");
        // A JSON product list gets an empty productList, while a bare id gets a retCode 3 reply
        // written with spaces around the colon.
        assertTrue(waitFor(OBJ + "OnProductExtend 4|{").contains("\"productList\":[]"));
        PayHelper.getProductExtend(4, "gem_100", "OnProductExtend");
        assertTrue(waitFor(OBJ + "OnProductExtend 4|{").contains("\"retCode\" : 3"));
        PayHelper.ujoySkuExtend(5, "{}", "OnSkuExtend");
        assertTrue(waitFor(OBJ + "OnSkuExtend 5|{").contains("\"retCode\":7"));
        // prepareExtend sets no listener: its set-up goes to the one the last prepare, pay or restore set
        PayHelper.unityPrepare(REQUEST);
        waitFor(OBJ + "OnRegister");
        PayHelper.prepareExtend(REQUEST);
        assertTrue(waitFor(OBJ + "OnRegister").contains("\"retCode\":1"));
        long start = System.currentTimeMillis();
        // This overload takes its own reply method and answers "0|init done" first.
        PayHelper.prepareExtend(REQUEST, false, "OnUpdate");
        assertTrue(waitFor(OBJ + "OnUpdate {").contains("\"info\":\"0|init done\""));
        // test mode: the meta-data value comes back as an update after 3 seconds
        assertTrue(waitFor(OBJ + "OnUpdate {").contains("\"info\":\"pay update test\""));
        // The time is measured from before prepareExtend, so the second update came at least 3
        // seconds later.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void promoCodePaysThroughTheCouponPageAndRestores() throws Exception {
        Session.createSession(activity);
        initialize("os_zalvovan_promocode");
        PayHelper.pay(REQUEST);
        assertTrue(waitFor(OBJ + "OnRegister").contains("\"retCode\":1"));
        // Redeem on the coupon page completes the purchase, the distribution and the pay with
        // success.
        User.tap("Redeem");
        assertTrue(waitFor(OBJ + "OnPurchase").contains("\"retCode\":1"));
        assertTrue(waitFor(OBJ + "OnDistribute").contains("\"retCode\":1"));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":1"));
        User.tap("Close");
        // the coupon is redeemed once: a second redeem fails the page
        PayHelper.pay(REQUEST);
        waitFor(OBJ + "OnRegister");
        User.tap("Redeem");
        // The second redeem fails with 3031, and the pay ends with resultCode 3.
        assertTrue(waitFor(OBJ + "OnPurchase").contains("3031|promoCode failed."));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":3"));
        PayHelper.pay(REQUEST);
        waitFor(OBJ + "OnRegister");
        // Leaving the page counts as a cancel: 3017 on OnPurchase and resultCode 2 on OnPay.
        User.back();
        assertTrue(waitFor(OBJ + "OnPurchase").contains("3017|user cancled."));
        assertTrue(waitFor(OBJ + "OnPay").contains("\"resultCode\":2"));
        PayHelper.restore("token1");
        // Restore on this channel answers through OnPay with a postProvide success message.
        assertTrue(waitFor(OBJ + "OnPay").contains("zalvovan promocode postProvide success"));
        settle();
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
    }
}
