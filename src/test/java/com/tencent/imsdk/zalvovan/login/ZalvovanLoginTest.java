package com.tencent.imsdk.zalvovan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kakao.KakaoStandIn;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.zalvovan.PluginTestBase;
import com.zalvovan.Session;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The login plug-in under the login module's base: the Zalvovan sign-in, the linked Kakao
 * channel's status, the result hooks and the IMSDK login server's open id.
 */
public class ZalvovanLoginTest extends PluginTestBase {

    @Test
    public void loginGivesThePlayerTheOpenIdAndTheLinkedChannelsStatus() throws Exception {
        ZalvovanLogin plugin = plugin();
        IMLoginResult first = login(plugin).result;
        String player = Session.getInstance().getPlayerID();
        assertEquals(1, first.retCode);
        assertEquals(player, first.channelUserId);
        // channelToken is the session's game token, read after login.
        assertEquals(Session.getInstance().getGameToken(), first.channelToken);
        assertEquals(20, first.channelId);
        assertEquals("Zalvovan", first.channel);
        assertNotNull(first.openId);
        JSONObject extra = new JSONObject(first.retExtraJson);
        assertEquals(player, extra.getString("playerID"));
        // Before Kakao is linked, connectedChannel is -1 and channelStatus is 0.
        assertEquals(-1, extra.getInt("connectedChannel"));
        assertEquals(0, extra.getInt("channelStatus"));
        // The plug-in stores the very result object it answers with in IMLogin.
        assertSame(first, IMLogin.getLoginResult());

        connectKakao();
        // Kakao answers inside the meta-data's 2000 ms
        KakaoStandIn.latency(700);
        IMLoginResult second = login(plugin).result;
        extra = new JSONObject(second.retExtraJson);
        // After connectKakao, connectedChannel is 2, the Kakao channel's code, and channelStatus
        // becomes 1.
        assertEquals(2, extra.getInt("connectedChannel"));
        assertEquals(1, extra.getInt("channelStatus"));
        // the same player keeps the open id; each sign-in gives a new game token
        assertEquals(first.openId, second.openId);
        // The open ID stays the same across both logins, but the game token differs.
        assertFalse(first.channelToken.equals(second.channelToken));
    }

    @Test
    public void aFailedOrLateLinkedChannelStillLogsIn() throws Exception {
        ZalvovanLogin plugin = plugin();
        login(plugin);
        connectKakao();
        // the Kakao session has ended: the channel's sign-in fails
        KakaoStandIn.account(KakaoStandIn.userId, "Alice", null);
        // With the Kakao session ended, channelStatus is 2 while the login itself still succeeds.
        assertEquals(2, new JSONObject(login(plugin).result.retExtraJson).getInt("channelStatus"));

        // Kakao answers after the meta-data's 2000 ms: the login goes on without it
        connectKakao();
        KakaoStandIn.latency(5000);
        long begin = System.currentTimeMillis();
        IMLoginResult late = login(plugin).result;
        // The login must answer well before the 5000 ms latency, so it cannot have waited for
        // Kakao.
        assertTrue(System.currentTimeMillis() - begin < 5000);
        assertEquals(0, new JSONObject(late.retExtraJson).getInt("channelStatus"));
        start.Start.sleep(5000);
        // Even after the late Kakao answer has had time to arrive, the stored channel extra keeps
        // status 0.
        assertEquals(0, plugin.getChannelExtra().getInt("channelStatus"));
    }

    @Test
    public void withoutASessionTheLoginFails() throws Exception {
        set(Session.class, "session", null);
        Answer<IMLoginResult> answer = login(plugin());
        // With no session the login fails with errorCode 11 and imsdkRetCode 17, the same
        // imsdkRetCode as a connect before initialize.
        assertEquals(11, answer.error.errorCode);
        assertEquals(17, answer.error.imsdkRetCode);
        // A failed login stores no result in IMLogin.
        assertNull(IMLogin.getLoginResult());
    }

    private ZalvovanLogin plugin() {
        ZalvovanLogin plugin = new ZalvovanLogin();
        // initialize must succeed on this test's activity before login is called.
        assertTrue(plugin.initialize(controller.get()));
        return plugin;
    }

    private static Answer<IMLoginResult> login(ZalvovanLogin plugin) throws Exception {
        Answer<IMLoginResult> answer = new Answer<>();
        // Passes null as the login's second argument; the Answer collects the single reply.
        plugin.login(IMLoginBase.LoginAction.LOGIN, null, answer);
        return answer.await();
    }
}
