package com.tencent.imsdk.zalvovan;

import static org.junit.Assert.assertTrue;

import com.kakao.KakaoStandIn;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.unity.zalvovan.UnityPlayerNativeActivity;
import com.tencent.imsdk.unity.zalvovan.ZalvovanHelper;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A new game start for the plug-ins' tests: the main activity, the platform initialized through
 * the Unity bridge, no player on the device, a fresh Kakao account. What the stand-ins print
 * (Kakao messages, story notes, uploads) is kept in out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    // The auth server keeps its players for the whole run, so each test takes fresh Kakao users.
    private static final AtomicLong users = new AtomicLong(System.currentTimeMillis() % 100000000L * 10 + 5000000000L);
    protected ActivityController<UnityPlayerNativeActivity> controller;
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void startGame() throws Exception {
        server.LocalServer.start();
        start.Start.grantNormalPermissions();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        set(Session.class, "session", null);
        set(ExtendZalvovanManager.class, "instance", null);
        ActivityManager.getInstance().setActivity(controller.get());
        SessionImpl.getInstance().resetSession();
        IMLogin.setLoginResult(null);
        KakaoStandIn.account(user(), "Alice", null);
        Method initialize = ZalvovanHelper.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(null);
        systemOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    protected static long user() {
        return users.incrementAndGet();
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs the device's player in at the auth server. */
    public static void signIn() throws Exception {
        final com.zalvovan.Result[] signed = new com.zalvovan.Result[1];
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(com.zalvovan.Result result) {
                signed[0] = result;
            }
        });
        start.Start.settle();
        assertTrue(String.valueOf(signed[0]), signed[0].isSuccess());
    }

    /** Links the device's Kakao account to the signed-in player, through the Unity bridge. */
    protected static void connectKakao() throws Exception {
        ZalvovanHelper.unityConnectToChannel(1, "OnConnect", 2);
        start.Start.settle();
    }

    /** Records the one answer of a plug-in call. */
    public static class Answer<T> implements IMCallback<T> {
        public volatile T result;
        public volatile IMException error;
        private volatile boolean done;

        @Override
        public void onSuccess(T data) {
            result = data;
            done = true;
        }

        @Override
        public void onCancel() {
            done = true;
        }

        @Override
        public void onError(IMException exception) {
            error = exception;
            done = true;
        }

        /** Lets the program run until the answer has come (plug-ins answer on other threads too, and on timers of real time). */
        public Answer<T> await() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                start.Start.pass(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }
}
