package com.vallera.oversea.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.vallera.oversea.data.CTIPayModel;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.data.CTIPayRequest;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The googleplay channel as the pay hub drives it: the codes it sends for pay and postPay, and its
 * restore's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CTIPayChannelTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> codes = new ArrayList<String>();

    @After
    public void tearDown() {
        IAP.paid = false;
    }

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
        channel.pay(activity, new JSONObject().put("sdkret", "billno=b1&zalvovan_results=%zz"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        assertTrue(codes.get(0), codes.get(0).startsWith("3031 "));
    }

    @Test
    public void postPayWithNothingToConsume() {
        googleplay(null).postPay();
        googleplay("[]").postPay();
        // a verified purchase the store does not hold
        googleplay("[{\"productId\":\"gem_1\",\"purchaseToken\":\"none\"}]").postPay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("3033 null", "3033 null", "3029 item not owned: none"), codes);
    }

    @Test
    public void restoreListsAndConsumesWhatTheStoreStillHolds() throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        com.vallera.oversea.business.payhub.zalvovan.googleplay.CTIRestore restore =
                new com.vallera.oversea.business.payhub.zalvovan.googleplay.CTIRestore();
        ICallback initCallback = retCode -> answers.add(retCode);
        restore.mChannel = "os_zalvovan_onestore";
        restore.init(activity, initCallback);
        restore.mChannel = "os_zalvovan_googleplay";
        restore.init(activity, initCallback);
        assertEquals(Arrays.<Object>asList(-1, 0), answers);
        assertTrue(restore.isNeedVerifyRes);

        IAP.paid = true;
        IAP.purchase(activity, new PurchaseData("u1", "kakao", "{\"billno\":\"b1\",\"productId\":\"gem_1\"}"), new OnPurchaseListener() {
            @Override
            public void onPurchase(IAPResult result, Purchase purchase) {
                answers.add(purchase);
            }
        });
        restore.getPurchaseList(activity, new IGetPurchaseCallback() {
            @Override
            public void callback(List<CTIPayReceipt> receiptList) {
                answers.add(receiptList);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Purchase purchase = (Purchase) answers.get(2);
        CTIPayReceipt receipt = ((List<CTIPayReceipt>) answers.get(3)).get(0);
        assertEquals(purchase.toJSONString(), new String(Base64.decode(receipt.receipt, Base64.DEFAULT)));

        ICTICallback provideCallback = (retCode, info) -> answers.add(retCode + " " + info);
        restore.postProvide(Collections.<String>emptyList(), provideCallback);
        restore.postProvide(Collections.singletonList(purchase.toJSONString()), provideCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1 null", answers.get(4));
        assertEquals("0 {\"paychannelid\":\"zalvovan\",\"products\":[{\"productid\":\"gem_1\"}]}", answers.get(5));
        // consumed: the store holds nothing more
        restore.getPurchaseList(activity, receiptList -> answers.add(receiptList));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answers.get(6));
    }
}
