/*
 * Example host for the channel plug-ins: does the part of the SDK's login, friend, share, feedback
 * and stat modules, which create the channel's plug-in, initialize it with the activity and call
 * it. Each public static method makes one call for the calls file and prints what comes back
 * ("login success {...}", "friend error ...", Adjust's own log lines, ...). Adjust's server is not
 * here, so the stat host puts Adjust offline after the plug-in's init: Adjust keeps its packages.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.feedback.api.IMFeedbackListener;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IMHelpResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.feedback.zalvovan.ZalvovanFeedbackHelper;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.stat.api.IMStatPlatInterface;
import com.tencent.imsdk.statics.adjust.AdjustStatHelper;
import com.tencent.imsdk.zalvovan.friend.ZalvovanFriend;
import com.tencent.imsdk.zalvovan.login.ZalvovanLogin;
import com.tencent.imsdk.zalvovan.share.ZalvovanShare;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import start.Start;

public class PluginHost {
    private static final AtomicInteger answers = new AtomicInteger();
    private static ZalvovanLogin login;
    private static ZalvovanFriend friend;
    private static ZalvovanShare share;
    private static ZalvovanFeedbackHelper feedback;
    private static AdjustStatHelper stat;
    private static final HashMap<String, Integer> logsSeen = new HashMap<>();

    // login

    public static void login() throws Exception {
        if (login == null) {
            login = new ZalvovanLogin();
            System.out.println("login initialize " + login.initialize(Start.activity()));
        }
        int before = answers.get();
        login.login(IMLoginBase.LoginAction.LOGIN, null, printing("login"));
        await(before);
    }

    public static void loginResult() throws Exception {
        System.out.println("IMLogin.getLoginResult " + (IMLogin.getLoginResult() == null ? null : IMLogin.getLoginResult().toJSONString()));
    }

    // friend: the user is a kakaoID from the bridge's friend lists

    public static void invite(String user, String extraJson) throws Exception {
        int before = answers.get();
        friend().invite(content(0, user, extraJson, null), printing("invite"));
        await(before);
    }

    public static void sendText(String user, String extraJson, String imagePath) throws Exception {
        int before = answers.get();
        friend().sendText(content(1, user, extraJson, imagePath), printing("sendText"));
        await(before);
    }

    public static void sendImage(String user, String extraJson) throws Exception {
        int before = answers.get();
        friend().sendImage(content(5, user, extraJson, null), printing("sendImage"));
        await(before);
    }

    public static void sendMessage(int type, String user, String extraJson, String imagePath) throws Exception {
        int before = answers.get();
        friend().sendMessage(content(type, user, extraJson, imagePath), printing("sendMessage " + type));
        await(before);
    }

    public static void sendLink(String user, String extraJson) throws Exception {
        int before = answers.get();
        friend().sendLink(content(2, user, extraJson, null), printing("sendLink"));
        await(before);
    }

    /** The intent that launched the game, with this link as its data ("null": no data). */
    public static void handleIntent(String uri) throws Exception {
        int before = answers.get();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        friend().handleIntent(intent, printing("handleIntent"));
        await(before);
    }

    /** The game saves a screenshot as a PNG file (for a message with a local image). */
    public static void screenshot(String path) throws Exception {
        java.io.File file = new java.io.File(path);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + file.length() + " bytes");
    }

    // share: method is one of the eight share methods (Bitmap forms end in "Bitmap")

    public static void share(String method, String text, String templateID) throws Exception {
        if (share == null) {
            share = new ZalvovanShare();
            System.out.println("share initialize " + share.initialize(Start.activity()));
        }
        JSONObject extra = templateID == null ? null : new JSONObject().put("templateID", templateID);
        IMCallback<IMResult> callback = printing(method);
        Uri uri = Uri.parse("file:///sdcard/shot.png");
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        int before = answers.get();
        switch (method) {
            case "shareText": share.shareText("https://game.example", text, extra, callback); break;
            case "shareTextDialog": share.shareTextDialog("https://game.example", text, extra, callback); break;
            case "shareLink": share.shareLink("https://game.example/event", "Event", text, "https://game.example/e.png", extra, callback); break;
            case "shareLinkDialog": share.shareLinkDialog("https://game.example/event", "Event", text, "https://game.example/e.png", extra, callback); break;
            case "shareImage": share.shareImage(uri, "Shot", text, extra, callback); break;
            case "shareImageDialog": share.shareImageDialog(uri, "Shot", text, extra, callback); break;
            case "shareImageBitmap": share.shareImage(bitmap, "Shot", text, extra, callback); break;
            case "shareImageDialogBitmap": share.shareImageDialog(bitmap, "Shot", text, extra, callback); break;
            default: System.out.println("no share method " + method); return;
        }
        await(before);
    }

    // feedback

    public static void setFeedbackListener() {
        feedback().setListener(new IMFeedbackListener() {
            @Override
            public void onShowHelpCenter(IMHelpResult result) {
                print("onShowHelpCenter", result);
            }

            @Override
            public void onShowFAQ(IMHelpResult result) {
                print("onShowFAQ", result);
            }

            @Override
            public void onShowCustomerService(IMHelpResult result) {
                print("onShowCustomerService", result);
            }
        });
    }

    public static void showHelpCenter(String extra) {
        feedback().showHelpCenter("Zalvovan", extra);
        printLogs("IMSDK", "IMInnerStat");
    }

    public static void showFAQ() {
        feedback().showFAQ(null);
    }

    public static void showCustomerService() {
        feedback().showCustomerService(null);
    }

    public static void getLatestFeedback() {
        feedback().getLatestFeedback(new IUnreadMessage.UnreadMessageListener() {
            @Override
            public void getUnreadMessageCount(IMFeedbackResult result) {
                print("getUnreadMessageCount", result);
            }
        });
    }

    // stat: the channel lists are comma-separated names, e.g. Adjust,MTA

    public static void statInit(final String[] eventChannels, final String[] purchaseChannels, final String[] otherChannels) throws Exception {
        if (stat == null) {
            stat = new AdjustStatHelper();
        }
        stat.init(Start.activity(), new IMStatPlatInterface() {
            public String[] setEventReportChannels() { return eventChannels; }
            public String[] setPurchaseReportChannels() { return purchaseChannels; }
            public String[] setTrackEventReportChannels() { return otherChannels; }
            public String[] setTrackPageChannels() { return otherChannels; }
            public String[] setTestSpeedReportChannels() { return otherChannels; }
            public String[] setExceptionReportChannels() { return otherChannels; }
            public String[] setCrashReportChannels() { return otherChannels; }
        });
        Adjust.setOfflineMode(true);
        printAdjust();
    }

    public static void reportEvent(String name) throws Exception {
        stat.reportEvent(name, false);
        printAdjust();
    }

    public static void reportEvent(String name, String body) throws Exception {
        stat.reportEvent(name, false, body);
        printAdjust();
    }

    /** The properties as key=value words. */
    public static void reportEventMap(String name, String[] properties) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (String property : properties) {
            map.put(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
        }
        stat.reportEvent(name, map, false);
        printAdjust();
    }

    public static void reportPurchase(String orderID, String currency, String price) throws Exception {
        stat.reportPurchase(orderID, currency, price, true);
        printAdjust();
    }

    /** The player leaves the game and comes back to it: the stat plug-in's hooks resume Adjust. */
    public static void backToGame() throws Exception {
        OthersHost.backToGame();
        printAdjust();
    }

    /** The stat calls Adjust has no feature for: they only log. */
    public static void statOthers(String name) throws Exception {
        stat.trackEventBegin(name, "label");
        stat.trackEventEnd(name, "label");
        stat.trackPageBegin(name);
        stat.trackPageEnd(name);
        stat.speedTest(new HashMap<String, Integer>());
        stat.speedTest(new ArrayList<>(Arrays.asList("127.0.0.1")));
        stat.reportCrash(true);
        stat.reportAutoExceptionReport(true);
        stat.reportException(new IllegalStateException(name));
        System.out.println("stat IMEI " + stat.getStatIMEI() + " MID " + stat.getStatMID());
        printLogs("IMSDK", "IMAdjust");
        printAdjust();
    }

    // the rest of the host's part

    private static ZalvovanFriend friend() {
        if (friend == null) {
            friend = new ZalvovanFriend();
            System.out.println("friend initialize " + friend.initialize(Start.activity()));
        }
        return friend;
    }

    private static ZalvovanFeedbackHelper feedback() {
        if (feedback == null) {
            feedback = new ZalvovanFeedbackHelper();
            feedback.initialize(Start.activity());
            printLogs("IMSDK", "IMInnerStat");
        }
        return feedback;
    }

    public static IMFriendContent content(int type, String user, String extraJson, String imagePath) {
        IMFriendContent content = new IMFriendContent();
        content.type = type;
        content.user = user;
        content.extraJson = extraJson;
        content.imagePath = imagePath;
        return content;
    }

    private static <T extends IMResult> IMCallback<T> printing(final String call) {
        return new IMCallback<T>() {
            @Override
            public void onSuccess(T data) {
                print(call + " success", data);
                answers.incrementAndGet();
            }

            @Override
            public void onCancel() {
                System.out.println(call + " cancel");
                answers.incrementAndGet();
            }

            @Override
            public void onError(IMException e) {
                System.out.println(call + " error " + e.errorCode + " " + e.getMessage() + " imsdk " + e.imsdkRetCode + " "
                        + e.imsdkRetMsg + " third " + e.thirdRetCode + " " + e.thirdRetMsg);
                answers.incrementAndGet();
            }
        };
    }

    private static void print(String what, IMResult result) {
        try {
            System.out.println(what + " " + result.toJSONString());
        } catch (Exception e) {
            System.out.println(what + " " + e);
        }
    }

    /** Adjust's own log lines since the last call (once its threads are done), and the SDK's stat events. */
    private static void printAdjust() throws InterruptedException {
        Start.settle();
        printLogs("IMSDK", "IMInnerStat");
        printLogs("IMSDK", "Adjust ");
        printLogs("IMSDK", "the expense");
        printLogs("Adjust", "");
    }

    /** The log lines of the tag starting with the prefix, since the last look at the tag. */
    private static void printLogs(String tag, String prefix) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        for (int i = Math.min(logsSeen.getOrDefault(tag + prefix, 0), logs.size()); i < logs.size(); i++) {
            if (logs.get(i).msg.startsWith(prefix)) {
                System.out.println(tag + ": " + logs.get(i).msg);
            }
        }
        logsSeen.put(tag + prefix, logs.size());
    }

    /** Lets the program run until the call's answer has come (plug-ins answer on other threads too, and on timers of real time). */
    private static void await(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (answers.get() == before && System.currentTimeMillis() < end) {
            Start.pass(20);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        printLogs("IMSDK", "IMInnerStat");
    }
}
