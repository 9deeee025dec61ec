/*
 * Drives ZalvovanKitsHelper's Unity-facing push calls and checks the replies collected in
 * UnityPlayer.messages, each written as object, method and then "id|payload". setUp starts
 * LocalServer and gives ActivityManager a Robolectric UnityPlayerNativeActivity. It then runs
 * ZalvovanHelper's private initialize, resets the session and empties the reply list, so each test
 * starts signed out with no replies. Every helper call is followed by start.Start.settle() before
 * the next call, which keeps the replies in call order. A push reply carries a success flag,
 * followed by the three flags when it answers a get.
 */
package com.garlavel.ZalvovanKits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.unity.zalvovan.UnityPlayerNativeActivity;
import com.tencent.imsdk.unity.zalvovan.ZalvovanHelper;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The kits bridge's push flags, from the Unity statics through Push and the push-settings server
 * stand-in back to UnityPlayer.messages. (Its UI views are tested in TermsOfServiceTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanKitsHelperTest {

    @Before
    public void setUp() throws Exception {
        server.LocalServer.start();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get());
        // initialize is private, so it is looked up by name and made accessible; invoke(null) only
        // works because the method is static.
        Method initialize = ZalvovanHelper.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(null);
        // Clears any sign-in left by an earlier test, which the signed-out test depends on.
        SessionImpl.getInstance().resetSession();
        UnityPlayer.messages.clear();
    }

    @Test
    public void pushFlagsReadBackAsSet() throws Exception {
        // A one-slot array lets the lambda hand back the sign-in result, since a lambda can only
        // capture effectively final locals.
        final Result[] signed = new Result[1];
        Session.getInstance().signIn(result -> signed[0] = result);
        start.Start.settle();
        assertTrue(signed[0].isSuccess());
        ZalvovanKitsHelper.unityGetPushStatus(1, "OnGet");
        start.Start.settle();
        ZalvovanKitsHelper.unitySetPushStatus(2, "OnSet", true, false, true);
        start.Start.settle();
        ZalvovanKitsHelper.unityGetPushStatus(3, "OnGet");
        start.Start.settle();
        // Trace: the first get reads 1 then flags 0,0,0; set(true,false,true) is answered 1; the
        // second get reads 1 then 1,0,1.
        assertEquals("[NGame.ZalvovanKits.Push OnGet 1|1,0,0,0, NGame.ZalvovanKits.Push OnSet 2|1, NGame.ZalvovanKits.Push OnGet 3|1,1,0,1]",
                UnityPlayer.messages.toString());
    }

    @Test
    public void pushFlagsNeedASignedInPlayer() throws Exception {
        // With nobody signed in, the set answers 0 and the get answers 0 with every flag cleared.
        ZalvovanKitsHelper.unitySetPushStatus(1, "OnSet", true, true, true);
        start.Start.settle();
        ZalvovanKitsHelper.unityGetPushStatus(2, "OnGet");
        start.Start.settle();
        assertEquals("[NGame.ZalvovanKits.Push OnSet 1|0, NGame.ZalvovanKits.Push OnGet 2|0,0,0,0]", UnityPlayer.messages.toString());
    }

    @Test
    public void messagesKeepAsciiDigitsUnderALocaleWithItsOwnDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Persian has digits of its own, yet the replies must still carry ASCII digits; the old
        // default is restored in finally so later tests are unaffected.
        Locale.setDefault(new Locale("fa"));
        try {
            ZalvovanKitsHelper.unityShowUIView(15, "OnUIView", 99);
            ZalvovanKitsHelper.unitySetPushStatus(12, "OnSet", true, true, true);
            start.Start.settle();
        } finally {
            Locale.setDefault(locale);
        }
        // The UI-view reply echoes the 99 passed in; the push set fails with 0 because this test
        // never signs in.
        assertEquals("[NGame.ZalvovanKits.UIView OnUIView 15|1,99,1, NGame.ZalvovanKits.Push OnSet 12|0]", UnityPlayer.messages.toString());
    }
}
