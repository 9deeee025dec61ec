/*
 * Example of the hosts that call the gsdk utils, ReportData and eScreenDir (the game's SDK
 * layer): it sends the install-referrer broadcast,
 * listens to the login-event recorder, configures the message channel, drives the reporters and
 * reads back what they give, printing it. Reached from the calls file (calls/others.txt).
 */
package host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adjust.sdk.Adjust;
import com.tencent.gsdk.utils.loginevent.LoginEventRecorder;
import com.tencent.gsdk.utils.messagechannel.Message2;
import com.tencent.gsdk.utils.messagechannel.MessageChannel;
import com.tencent.gsdk.utils.messagechannel.MessageChannelConfig;
import com.tencent.gsdk.utils.reporter.Reporter;
import com.tencent.imsdk.framework.consts.eScreenDir;
import com.tencent.kgvmp.report.ReportData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import start.Start;

public class OthersHost {
    /** The store's install broadcast, to the receivers of the manifest. */
    public static void installReferrer(String referrer) {
        Start.activity().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    /** The referrer that Adjust holds until it starts (it keeps it in its default instance). */
    public static String adjustReferrer() throws Exception {
        Field field = Adjust.getDefaultInstance().getClass().getDeclaredField("referrer");
        field.setAccessible(true);
        return (String) field.get(Adjust.getDefaultInstance());
    }

    public static void loginListen() {
        LoginEventRecorder.setListener(dict -> System.out.println("onReport " + new TreeMap<>(dict)));
    }

    /** Extras as "key=value,key=value". */
    public static void loginExtras(String[] pairs) {
        LoginEventRecorder.addExtras(map(pairs));
    }

    /** The player leaves the game (e.g. to authorize) and comes back to it. */
    public static void backToGame() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Activity activity = Start.activity();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    public static void channelConfig(final String gameObjectName) {
        MessageChannel.setConfig(new MessageChannelConfig() {
            @Override
            public Class<?> getMessageClass() {
                return null; // Unity routes by the GameObject name only
            }

            @Override
            public String getGameObjectName() {
                return gameObjectName;
            }
        });
    }

    public static void sendMessage(String methodName, String argument) {
        MessageChannel.getInstance().sendMessage(new Message2(methodName, argument, false));
    }

    public static Activity channelActivity() {
        return MessageChannel.getInstance().getActivity();
    }

    /** name: BeaconReporter or GCloudReporter (package-private, so made by reflection). */
    public static boolean reporterInit(String name, String appKey) throws Exception {
        return reporter(name).init(Start.activity(), appKey);
    }

    /** The dict as "key=value,key=value", or null. */
    public static boolean report(String name, int type, String eventCode, String[] dict) throws Exception {
        return reporter(name).report(type, eventCode, map(dict));
    }

    public static Map<String, String> reportMap() {
        return new TreeMap<>(ReportData.reportMap);
    }

    public static eScreenDir screenDir(int val) {
        return eScreenDir.getEnum(val);
    }

    /** The main activity's orientation from its ActivityInfo and from its Configuration. */
    public static String activityScreenDir() throws Exception {
        Activity activity = Start.activity();
        return eScreenDir.getEnum(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0))
                + " " + eScreenDir.getEnum(activity.getResources().getConfiguration());
    }

    private static Reporter reporter(String name) throws Exception {
        Constructor<?> constructor = Class.forName("com.tencent.gsdk.utils.reporter." + name).getDeclaredConstructor();
        constructor.setAccessible(true);
        return (Reporter) constructor.newInstance();
    }

    private static Map<String, String> map(String[] pairs) {
        if (pairs == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
