package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garlavel.ZalvovanKits.ZalvovanKitsHelper;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.zalvovan.PluginTestBase;
import com.tencent.imsdk.unity.zalvovan.UnityPlayerNativeActivity;
import com.tencent.imsdk.unity.zalvovan.ZalvovanHelper;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.TosDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import user.User;

/**
 * The terms plug-in's calls, from the game's entry points down to the dialogs, the web-view screen,
 * the server stand-ins and back to the listeners and UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest {
    private ActivityController<UnityPlayerNativeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is started before anything else, so the sign-ins and terms calls that follow
        // have a server to reach.
        server.LocalServer.start();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        set(Session.class, null, "session", null);
        set(ExtendZalvovanManager.class, null, "instance", null);
        ActivityManager.getInstance().setActivity(controller.get());
        SessionImpl.getInstance().resetSession();
        UnityPlayer.messages.clear();
        // initialize is private, so it is invoked by reflection, and only after the activity is
        // registered and the session reset.
        Method initialize = ZalvovanHelper.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(null);
    }

    @Test
    public void termsInKoreaAskOnceInTheDialog() throws Exception {
        signIn("KR");
        ZalvovanHelper.unityShowTerms(7, "OnShowTerms");
        settle();
        // Before any tap, request 7 has already been answered with 0 in the "id|result" form.
        assertTrue(UnityPlayer.messages.contains("Tencent.iMSDK.IMZalvovan OnShowTerms 7|0"));
        // The start label is tapped once before the three required items are ticked and once after
        // them. The 7|1 reply is checked only after the second tap.
        User.tap("동의하고 시작하기");
        User.tap("서비스 이용약관 동의 (필수)");
        User.tap("개인정보 수집 및 이용 동의 (필수)");
        User.tap("위치정보 이용약관 동의 (필수)");
        User.tap("동의하고 시작하기");
        settle();
        assertTrue(UnityPlayer.messages.contains("Tencent.iMSDK.IMZalvovan OnShowTerms 7|1"));
        String player = SessionImpl.getInstance().getPlayerID();
        assertTrue(SessionDataManager.getAgreeTermsOfService(controller.get(), player));
        // the location agreement went to the terms server too
        assertTrue(TosDataManager.getServerLBSAgreement(controller.get(), player));

        UnityPlayer.messages.clear();
        ZalvovanHelper.unityShowTerms(8, "OnShowTerms");
        settle();
        // The whole message list is compared, so a player who has already agreed gets 8|1 at once,
        // with no 8|0 and no dialog.
        assertEquals("[Tencent.iMSDK.IMZalvovan OnShowTerms 8|1]", UnityPlayer.messages.toString());
    }

    @Test
    public void termsElsewhereOnTheWebPageFromUnityBeforeTheSessionIsInitialized() throws Exception {
        server.AuthServer.country("US");
        set(SessionImpl.class, SessionImpl.getInstance(), "status", com.zalvovan.core.SessionStatus.NONE);
        ZalvovanKitsHelper.unityShowUIView(5, "OnUIView", 11001);
        settle();
        User.tap("Disagree");
        // the second show is not refused as "in progress" (the flag is reset on the web-view path)
        ZalvovanKitsHelper.unityShowUIView(6, "OnUIView", 11001);
        settle();
        User.tap("Agree");
        ZalvovanKitsHelper.unityShowUIView(7, "OnUIView", 11001);
        ZalvovanKitsHelper.unityShowUIView(8, "OnUIView", 99);
        settle();
        // Request 5 is answered "1,11001,0" when it opens and "0,11001,2" after Disagree. Request
        // 6 gets "1,11001,0" and then "1,11001,1" after Agree. Once the player has agreed, request
        // 7 and request 8 (with id 99) are each answered 1 at once, with no page shown.
        assertEquals(uiView("5|1,11001,0", "5|0,11001,2", "6|1,11001,0", "6|1,11001,1", "7|1,11001,1", "8|1,99,1"),
                UnityPlayer.messages.toString());
        // nobody signed in: no level to ask for
        assertEquals(-1, TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null));
    }

    @Test
    public void locationInfoInKoreaAsksTheServerThenThePage() throws Exception {
        signIn("KR");
        // In Korea the first show opens the page, Agree closes it, and the agreement is recorded
        // as known to the server.
        assertEquals("[OPENED, CLOSED]", show(TermsOfService.LOCATION_INFO, "Agree").toString());
        String player = SessionImpl.getInstance().getPlayerID();
        assertTrue(TosDataManager.getServerLBSAgreement(controller.get(), player));
        // on another device the server's agreement is enough: no page
        controller.get().getSharedPreferences("zalvovan.tos", 0).edit().clear().commit();
        assertEquals("[CLOSED]", show(TermsOfService.LOCATION_INFO, null).toString());
        // After the server's answer, the local agreement flag is set again, even though the
        // preferences were wiped.
        assertTrue(TosDataManager.getLocalLBSAgreement(controller.get(), player));

        signIn("US");
        // For a US player the location check closes at once, with no page.
        assertEquals("[CLOSED]", show(TermsOfService.LOCATION_INFO, null).toString());
    }

    @Test
    public void coppaAgeGateThenParentalConsent() throws Exception {
        signIn("US");
        String player = SessionImpl.getInstance().getPlayerID();
        TermsOfService.show(TermsOfService.COPPA, listener);
        settle();
        // Pressing back on the age gate ends with FAILED and leaves COPPA status 1.
        User.back();
        settle();
        assertEquals("[OPENED, FAILED]", states.toString());
        assertEquals(1, TosDataManager.getCoppaStatus(controller.get(), player));

        // Answering "No" and then sending the request to a parent closes normally and stores
        // status 4 and age 13.
        assertEquals("[OPENED, CLOSED]", show(TermsOfService.COPPA, "No", "Send to my parent").toString());
        assertEquals(4, TosDataManager.getCoppaStatus(controller.get(), player));
        assertEquals(13, TosDataManager.getCoppaAge(controller.get(), player));

        get("/coppa/parent?gameCode=zalvovangame&agree=false&playerId=" + player);
        assertEquals("[OPENED, CLOSED]", show(TermsOfService.COPPA, "OK").toString());
        assertEquals(5, TosDataManager.getCoppaStatus(controller.get(), player));
        assertEquals("/coppa/canceled", lastLink().getPath());

        signIn("KR");
        // A Korean player gets no COPPA page, and status 2 is stored.
        assertEquals("[CLOSED]", show(TermsOfService.COPPA, null).toString());
        assertEquals(2, TosDataManager.getCoppaStatus(controller.get(), SessionImpl.getInstance().getPlayerID()));
    }

    @Test
    public void buyLimitPageAndLevelQueries() throws Exception {
        signIn("KR");
        final java.util.List<String> received = new java.util.ArrayList<>();
        // A null listener is refused with false. The lambda records each action code together with
        // its map.
        assertFalse(TermsOfService.setTermsOfServiceListener(null));
        assertTrue(TermsOfService.setTermsOfServiceListener((action, map) -> received.add(action + " " + map)));
        // Before any choice, the level query returns 1 and, after settle, delivers
        // buyLimitLevel=-1. The unknown action 99 returns -999 and delivers nothing, so received
        // holds exactly three entries at the check below.
        assertEquals(1, TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null));
        settle();
        assertEquals(-999, TermsOfService.execute(99, null));

        assertEquals("[OPENED, CLOSED]", show(TermsOfService.BUY_LIMIT, "Under 16").toString());
        assertEquals(1, TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null));
        settle();
        assertEquals(1, TermsOfService.execute(TermsOfService.Action.GET_COPPA_STATUS, null));
        settle();
        assertEquals("[1 {buyLimitLevel=-1}, 1 {buyLimitLevel=1}, 2 {coppaStatus=1}]", received.toString());
        // a level is known: no page
        assertEquals("[CLOSED]", show(TermsOfService.BUY_LIMIT, null).toString());

        // Removal succeeds only once. After it, a further GET_COPPA_STATUS reaches no listener, so
        // received stays at three.
        assertTrue(TermsOfService.removeTermsOfServiceListener());
        assertFalse(TermsOfService.removeTermsOfServiceListener());
        TermsOfService.execute(TermsOfService.Action.GET_COPPA_STATUS, null);
        settle();
        assertEquals(3, received.size());
    }

    @Test
    public void deepLinksAnswerWithDeepLinks() throws Exception {
        signIn("KR");
        // Both query links answer on the host named in the query, and isshow echoes the req value
        // back.
        assertEquals("othergame://buylimit/isshow?isShow=true&req=9", link("/buylimit/isshow?host=othergame&req=9"));
        assertEquals("othergame://buylimit/level?level=-1", link("/buylimit/level?host=othergame"));
        link("/show?location=" + TermsOfService.BUY_LIMIT + "&showResult=othergame%3A%2F%2Fresult");
        User.tap("20 or older");
        settle();
        assertEquals("othergame://result?result=1&level=0&location=" + TermsOfService.BUY_LIMIT, lastLink().toString());

        // An unknown path, and a COPPA show requested through a link, each raise an alert whose
        // message carries its own bracketed code.
        link("/nothing");
        assertTrue(dialogText().contains("[-5110102]"));
        link("/show?location=" + TermsOfService.COPPA);
        assertTrue(dialogText().contains("[-5111102]"));
    }

    @Test
    public void sessionHooksRegisterTheLocationAgreementAndRefreshALoadedPlayer() throws Exception {
        signIn("KR");
        String player = SessionImpl.getInstance().getPlayerID();
        // agreed while the terms server could not be reached
        TosDataManager.setLocalLBSAgreement(controller.get(), player);
        // Signing in again while only the local flag is set must register the agreement with the
        // server and store TermsOfService.VERSION.
        signInAgain("KR");
        assertTrue(TosDataManager.getServerLBSAgreement(controller.get(), player));
        assertEquals(TermsOfService.VERSION, TosDataManager.getVersion(controller.get()));

        // the player chose a level on another device; its Kakao account brings it back here
        com.kakao.KakaoStandIn.account(System.nanoTime() % 100000000L, "Kim", "https://img.example/kim.png");
        ZalvovanHelper.unityConnectToChannel(1, "OnConnect", 2);
        settle();
        get("/buylimit/select?gameCode=zalvovangame&userLevel=2&playerId=" + player);
        ZalvovanHelper.unityResetSession();
        signIn("KR");
        ZalvovanHelper.unityConnectToChannel(2, "OnConnect", 2);
        settle();
        assertEquals(player, SessionImpl.getInstance().getPlayerID());
        assertEquals(2, TosDataManager.getBuyLimitLevel(controller.get(), player));
        assertEquals(2, TosDataManager.getCoppaStatus(controller.get(), player));

        // the activity's end closes an open web page
        signIn("US");
        show(TermsOfService.TERMS_OF_SERVICE, null);
        User.look();
        // Destroying the activity while the terms page is open must report FAILED after OPENED.
        controller.pause().stop().destroy();
        settle();
        assertEquals("[OPENED, FAILED]", states.toString());
    }

    /**
     * The listener adds to this one list, and show clears it, so the list that show returns holds
     * only the states from its own call.
     */
    private final java.util.List<TermsOfServiceState> states = new java.util.ArrayList<>();
    private final TermsOfServiceEventListener listener = states::add;

    /** Shows the location, taps the labels given in turn, and returns the states reported. */
    private java.util.List<TermsOfServiceState> show(int location, String... taps) throws Exception {
        states.clear();
        TermsOfService.show(location, listener);
        settle();
        // A null taps array taps nothing, and every tap is followed by settle.
        for (int i = 0; taps != null && i < taps.length; i++) {
            User.tap(taps[i]);
            settle();
        }
        return states;
    }

    /** Opens the terms plug-in's link in the game and returns the link it answers with, if any. */
    private String link(String pathAndQuery) throws Exception {
        User.links.clear();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvovantos://tos" + pathAndQuery)));
        settle();
        // Returns null when no link was opened, and otherwise the newest one.
        return User.links.isEmpty() && lastLink() == null ? null : lastLink().toString();
    }

    private static Uri lastLink() throws Exception {
        User.look();
        return User.links.isEmpty() ? null : User.links.get(User.links.size() - 1);
    }

    private static String dialogText() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static String uiView(String... replies) {
        StringBuilder out = new StringBuilder();
        for (String reply : replies) {
            // Builds the same text that List.toString gives for these messages, so it can be
            // compared with UnityPlayer.messages.toString().
            out.append(out.length() == 0 ? "[" : ", ").append("NGame.ZalvovanKits.UIView OnUIView ").append(reply);
        }
        return out.append("]").toString();
    }

    private static void get(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18480" + pathAndQuery).openConnection();
        // Redirects are not followed, so any status below 400, including a 3xx, counts as success.
        connection.setInstanceFollowRedirects(false);
        assertTrue(connection.getResponseCode() < 400);
    }

    /** Signs a new player in from the given country. */
    private static void signIn(String country) throws Exception {
        // resetSession drops the current player first, while signInAgain skips this and signs the
        // existing session in again.
        SessionImpl.getInstance().resetSession();
        signInAgain(country);
    }

    private static void signInAgain(String country) throws Exception {
        server.AuthServer.country(country);
        PluginTestBase.signIn();
    }

    private static void settle() throws Exception {
        start.Start.settle();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // target is null for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
