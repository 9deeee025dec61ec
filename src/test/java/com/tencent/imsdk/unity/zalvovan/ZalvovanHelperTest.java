package com.tencent.imsdk.unity.zalvovan;

import static com.tencent.imsdk.zalvovan.PluginTestBase.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.kakao.KakaoStandIn;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.kakao.KakaoImplVer2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Unity bridge from ZalvovanHelper down to the Kakao channel plug-in, the Kakao SDK
 * stand-in and the auth server stand-in, and back to UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanHelperTest {
    // The auth server keeps its players for the whole run, so each test takes fresh Kakao users.
    private static final AtomicLong users = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);
    /**
     * Rebuilt in every setUp, so each test runs on its own activity instance.
     */
    private ActivityController<UnityPlayerNativeActivity> controller;
    private long alice;

    @Before
    public void setUp() throws Exception {
        server.LocalServer.start();
        // setup() takes the activity through create, start and resume, so
        // UnityPlayer.currentActivity and the content view are in place before any test reads
        // them.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // a new game start: no session and no manager yet, no player on this device
        set(Session.class, "session", null);
        set(ExtendZalvovanManager.class, "instance", null);
        ActivityManager.getInstance().setActivity(controller.get());
        SessionImpl.getInstance().resetSession();
        // The message list is static and survives between tests. Tags such as 1, 2 and 100 recur
        // in several tests, so without this clear reply() could return an earlier test's answer.
        UnityPlayer.messages.clear();
        // The counter starts at the current millis mod 100000000, times 10. For millis ending in
        // 12345678 it starts at 123456780, and the first test's Alice gets 123456781.
        alice = users.incrementAndGet();
        // Later assertions compare the Kakao channel ID with String.valueOf(alice), so this id is
        // what a successful connect must store.
        KakaoStandIn.account(alice, "Alice", "https://img.example/alice.png");
    }

    @Test
    public void hostsUnityAndForwardsActivityEvents() throws Exception {
        Activity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);
        // The first child of the content frame must be the UnityPlayer view.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // Checks the FLAG_FULLSCREEN bit in the window's layout flags, not the whole flags value.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // An ACTION_MULTIPLE event with repeat count 2; a true return means the activity reported
        // the key as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2)));
        // Runs before the lifecycle and result calls below, whose result the test then expects in
        // the KakaoSDK log.
        initialize();

        // Pause, resume and a configuration change must pass through the activity without
        // throwing.
        controller.pause().resume().configurationChange(new Configuration());
        activity.startActivityForResult(new Intent("kakao.login"), 1);
        // Delivers RESULT_OK to the request with code 1. RESULT_OK's value is -1, so the expected
        // log text is "handleActivityResult 1 -1".
        shadowOf(activity).receiveResult(new Intent("kakao.login"), Activity.RESULT_OK, new Intent());
        assertTrue(ShadowLog.getLogsForTag("KakaoSDK").stream().anyMatch(log -> log.msg.equals("handleActivityResult 1 -1")));

        controller.pause().stop().destroy();
        // After destroy the bridge must no longer point at the activity.
        assertNull(UnityPlayer.currentActivity);
    }

    @Test
    public void initializeCreatesTheSessionAndRegistersKakao() throws Exception {
        // initialize is private, so it is reached through the reflective helper below; its Boolean
        // result must be true.
        assertTrue(initialize());
        assertNotNull(Session.getInstance());
        // The channel registered under "Kakao" must be the same object as the KakaoImplVer2
        // singleton.
        assertSame(KakaoImplVer2.getInstance(), ChannelManager.getInstance().getChannel("Kakao"));
        // The channel's code "2" is the value passed as the last argument of every
        // unityConnectToChannel call here.
        assertEquals("2", ChannelManager.getInstance().getChannel("Kakao").getCode());
    }

    @Test
    public void connectBindsTheKakaoAccountToThePlayer() throws Exception {
        initialize();
        signIn();
        String player = Session.getInstance().getPlayerID();
        // Arguments are the tag 3, the callback name and channel 2. The answer arrives as
        // "Tencent.iMSDK.IMZalvovan OnConnect 3|{...}".
        ZalvovanHelper.unityConnectToChannel(3, "OnConnect", 2);
        settle();
        JSONObject reply = reply("OnConnect", 3);
        assertEquals(1, reply.getInt("retCode"));
        // Alice's account is new at the auth server, so the signed-in player stays the same.
        assertFalse(reply.getBoolean("playerIDChanged"));
        assertEquals(String.valueOf(alice), Session.getInstance().getChannelID("Kakao"));

        // the auth server now knows the account as the player's: a second connect changes nothing
        ZalvovanHelper.unityConnectToChannel(4, "OnConnect", 2);
        settle();
        assertEquals(1, reply("OnConnect", 4).getInt("retCode"));
        // The second connect, with tag 4, must leave the player ID that was read before the first
        // connect.
        assertEquals(player, Session.getInstance().getPlayerID());
    }

    @Test
    public void connectFailsBeforeInitializeBeforeSignInAndOnCancel() throws Exception {
        try {
            ZalvovanHelper.unityConnectToChannel(1, "OnConnect", 2);
        } catch (NullPointerException e) {
            // the stat report after the reply needs initialize (ExtendZalvovanManager.initialize)
        }
        // The reply is in the list even though the call threw, and before initialize it carries
        // imsdkRetCode 17.
        assertEquals(17, reply("OnConnect", 1).getInt("imsdkRetCode"));
        initialize();
        ZalvovanHelper.unityConnectToChannel(2, "OnConnect", 2);
        settle();
        // After initialize but before signIn, the same call answers with imsdkRetCode 10.
        assertEquals(10, reply("OnConnect", 2).getInt("imsdkRetCode"));
        signIn();
        KakaoStandIn.cancelLogin(true);
        ZalvovanHelper.unityConnectToChannel(3, "OnConnect", 2);
        settle();
        JSONObject cancel = reply("OnConnect", 3);
        assertEquals(2, cancel.getInt("retCode"));
        // The Kakao code 131073 is passed through as thirdRetCode, while retCode is 2.
        assertEquals(131073, cancel.getInt("thirdRetCode"));
        // A cancelled connect must not store a Kakao channel ID.
        assertNull(Session.getInstance().getChannelID("Kakao"));
    }

    @Test
    public void connectingAnAccountOfAnotherPlayerLoadsThatPlayer() throws Exception {
        initialize();
        signIn();
        String first = Session.getInstance().getPlayerID();
        ZalvovanHelper.unityConnectToChannel(1, "OnConnect", 2);
        settle();
        // a new player on the device connects the same Kakao account
        ZalvovanHelper.unityResetSession();
        signIn();
        assertFalse(first.equals(Session.getInstance().getPlayerID()));
        ZalvovanHelper.unityConnectToChannel(2, "OnConnect", 2);
        settle();
        JSONObject reply = reply("OnConnect", 2);
        assertEquals(1, reply.getInt("retCode"));
        // The auth server already binds Alice's Kakao account to the first player. Connecting it
        // switches the session to that player and sets playerIDChanged.
        assertTrue(reply.getBoolean("playerIDChanged"));
        assertEquals(first, Session.getInstance().getPlayerID());
    }

    @Test
    public void disconnectSignsOutOfKakao() throws Exception {
        connected();
        ZalvovanHelper.unityDisconnectFromChannel(5, "OnDisconnect", 2);
        settle();
        assertEquals(1, reply("OnDisconnect", 5).getInt("retCode"));
        assertNull(Session.getInstance().getChannelID("Kakao"));
        // Disconnect closes the Kakao SDK's own session as well as clearing the stored channel ID.
        assertFalse(com.kakao.auth.Session.getCurrentSession().isOpened());
    }

    @Test
    public void unregisterUnlinksTheKakaoAccount() throws Exception {
        connected();
        ZalvovanHelper.unityUnregisterKakao(6, "OnUnregister");
        settle();
        assertEquals(1, reply("OnUnregister", 6).getInt("retCode"));
        assertFalse(KakaoStandIn.signedUp);
        assertNull(Session.getInstance().getChannelID("Kakao"));
    }

    @Test
    public void showTermsReportsTheScreenOpenedThenClosed() throws Exception {
        initialize();
        ZalvovanHelper.unityShowTerms(7, "OnShowTerms");
        settle();
        user.User.look();
        settle();
        // These replies carry a plain number rather than JSON, so they are matched whole instead
        // of through reply(): 0 after the terms screen is seen.
        assertTrue(UnityPlayer.messages.contains("Tencent.iMSDK.IMZalvovan OnShowTerms 7|0"));
        user.User.tap("Agree");
        settle();
        // 1 once Agree is tapped, under the same tag 7.
        assertTrue(UnityPlayer.messages.contains("Tencent.iMSDK.IMZalvovan OnShowTerms 7|1"));
    }

    @Test
    public void resetSessionForgetsThePlayer() throws Exception {
        connected();
        // The friend request fills the invitable map first, so the emptiness check after the reset
        // has something to clear.
        ZalvovanHelper.unityRequestKakaoFriends(1, "OnFriends");
        settle();
        ZalvovanHelper.unityResetSession();
        assertNull(Session.getInstance().getPlayerID());
        assertNull(Session.getInstance().getChannelID("Kakao"));
        assertTrue(ExtendZalvovanManager.getInstance().getInvitableFriendsMap().isEmpty());
    }

    @Test
    public void profileOfThePlayersKakaoAccount() throws Exception {
        connected();
        // Set before the profile request, so the reply must report messageBlocked true.
        KakaoStandIn.messageBlocked(true);
        ZalvovanHelper.unityRequestKakaoProfile(8, "OnProfile");
        settle();
        JSONObject profile = reply("OnProfile", 8);
        assertEquals(1, profile.getInt("retCode"));
        assertEquals(Session.getInstance().getPlayerID(), profile.getString("playerID"));
        assertEquals(String.valueOf(alice), profile.getString("kakaoID"));
        assertEquals("Alice", profile.getString("nickname"));
        assertTrue(profile.getBoolean("messageBlocked"));
    }

    @Test
    public void friendsSplitIntoPlayersAndFriendsToInvite() throws Exception {
        String bobPlayer = friendsWithBobPlaying();
        ZalvovanHelper.unityRequestKakaoFriends(9, "OnFriends");
        settle();
        JSONObject friends = reply("OnFriends", 9);
        JSONArray registered = friends.getJSONArray("registeredFriendList");
        JSONArray invitable = friends.getJSONArray("invitableFriendList");
        // Only Bob has a player at the auth server. Carol, a Kakao user without a player, and
        // Dave, added with id 0, both go to the invitable list.
        assertEquals(1, registered.length());
        assertEquals(bobPlayer, registered.getJSONObject(0).getString("playerID"));
        assertEquals("https://img.example/bob.png", registered.getJSONObject(0).getString("profileImageURL"));
        assertEquals(2, invitable.length());
        assertEquals("Carol", invitable.getJSONObject(0).getString("nickname"));
        // Invitable entries carry the Kakao uuid as kakaoID, not the numeric user id.
        assertEquals("uuid-dave", invitable.getJSONObject(1).getString("kakaoID"));
        // The manager caches invitable friends keyed by that same uuid.
        assertTrue(ExtendZalvovanManager.getInstance().getInvitableFriendsMap().containsKey("uuid-dave"));
    }

    @Test
    public void friendsThroughTheGameApiWhenTheMetaDataSaysSo() throws Exception {
        // The meta-data flag must be set in the package info before the friend request, since the
        // request reads it.
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo(controller.get().getPackageName())
                .applicationInfo.metaData.putBoolean("com.tencent.imsdk.GetFriendsUsingKakaoAPI", true);
        friendsWithBobPlaying();
        ZalvovanHelper.unityRequestKakaoFriends(10, "OnFriends");
        settle();
        JSONObject friends = reply("OnFriends", 10);
        // With the flag, the registered list holds the two friends added with true, Bob and Carol.
        // Dave, added with false, is the first and only invitable entry checked.
        assertEquals(2, friends.getJSONArray("registeredFriendList").length());
        assertEquals("uuid-dave", friends.getJSONArray("invitableFriendList").getJSONObject(0).getString("kakaoID"));
    }

    @Test
    public void messageBlockDialogNeedsTheKakaoSession() throws Exception {
        initialize();
        ZalvovanHelper.unityShowMessageBlockDialog(11, "OnBlock");
        settle();
        JSONObject closed = reply("OnBlock", 11);
        // Without a Kakao session the dialog answers with imsdkRetCode 9999 and Kakao's own code
        // -401 as thirdRetCode.
        assertEquals(9999, closed.getInt("imsdkRetCode"));
        assertEquals(-401, closed.getInt("thirdRetCode"));
        connected();
        ZalvovanHelper.unityShowMessageBlockDialog(12, "OnBlock");
        settle();
        // After connected() the same call, under a new tag, succeeds.
        assertEquals(1, reply("OnBlock", 12).getInt("retCode"));
    }

    @Test
    public void setLanguageTakesKnownLanguagesOnlyAndLeavesTheCountry() throws Exception {
        Locale before = Locale.getDefault();
        try {
            ZalvovanHelper.unitySetLanguage("ko");
            // "ko" sets the JVM default locale to Locale.KOREA.
            assertEquals(Locale.KOREA, Locale.getDefault());
            ZalvovanHelper.unitySetLanguage("xx");
            // An unknown code such as "xx" leaves the default as it was.
            assertEquals(Locale.KOREA, Locale.getDefault());
            // the session is created once a run: one created now still takes the device's country
            Constructor<SessionImpl> created = SessionImpl.class.getDeclaredConstructor();
            created.setAccessible(true);
            assertEquals("US", created.newInstance().getCountryCode());
        } finally {
            // The default locale is JVM-wide, so it is put back even if an assertion fails, to
            // keep it out of later tests.
            Locale.setDefault(before);
        }
    }

    /** Bob plays with his Kakao account connected; Alice's friends are Bob, Carol (no player) and Dave (not in the app). */
    private String friendsWithBobPlaying() throws Exception {
        // Two fresh ids from the shared counter, so the auth server has no player for Bob or Carol
        // yet.
        long bob = users.incrementAndGet();
        long carol = users.incrementAndGet();
        KakaoStandIn.account(bob, "Bob", null);
        connected();
        String bobPlayer = Session.getInstance().getPlayerID();
        // Drops Bob's player from the device, so the next connected() signs in a new player for
        // Alice.
        ZalvovanHelper.unityResetSession();
        KakaoStandIn.account(alice, "Alice", null);
        KakaoStandIn.friend(bob, "uuid-bob", "Bob", "https://img.example/bob.png", true);
        KakaoStandIn.friend(carol, "uuid-carol", "Carol", null, true);
        // Dave gets id 0 and false, unlike Carol, who has a real id and true.
        KakaoStandIn.friend(0, "uuid-dave", "Dave", null, false);
        connected();
        return bobPlayer;
    }

    private static boolean initialize() throws Exception {
        // getDeclaredMethod with setAccessible reaches the private static method; invoke(null)
        // works because it is static.
        Method initialize = ZalvovanHelper.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        return (Boolean) initialize.invoke(null);
    }

    private void connected() throws Exception {
        initialize();
        signIn();
        // Uses tag 100 every time, so when called twice the first OnConnect 100 reply in the list
        // is the one checked.
        ZalvovanHelper.unityConnectToChannel(100, "OnConnect", 2);
        settle();
        assertEquals(1, reply("OnConnect", 100).getInt("retCode"));
    }

    /** The payload of the reply to the given function and tag. */
    private static JSONObject reply(String function, int tag) throws Exception {
        // For function "OnConnect" and tag 3 the prefix is "Tencent.iMSDK.IMZalvovan OnConnect
        // 3|"; the rest of the message is parsed as JSON.
        String prefix = "Tencent.iMSDK.IMZalvovan " + function + " " + tag + "|";
        // Messages are scanned in arrival order and the first match wins.
        for (String message : UnityPlayer.messages) {
            if (message.startsWith(prefix)) {
                return new JSONObject(message.substring(prefix.length()));
            }
        }
        // The failure message lists every message received, to show what did arrive.
        throw new AssertionError("no reply " + prefix + " in " + UnityPlayer.messages);
    }

    private static void settle() throws Exception {
        start.Start.settle();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // The static field is read through its declaring class, and the null target in field.set
        // works only because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
