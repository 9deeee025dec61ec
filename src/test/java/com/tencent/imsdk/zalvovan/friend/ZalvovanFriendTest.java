package com.tencent.imsdk.zalvovan.friend;

import static host.PluginHost.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.kakao.KakaoStandIn;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.sns.base.IMLaunchResult;
import com.tencent.imsdk.unity.zalvovan.ZalvovanHelper;
import com.tencent.imsdk.zalvovan.PluginTestBase;
import com.zalvovan.Result;
import com.zalvovan.kakao.KakaoImplVer2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The friend plug-in on the friends the Unity bridge's friend request cached: Bob plays the game,
 * Carol does not yet.
 */
public class ZalvovanFriendTest extends PluginTestBase {
    private static final String EXTRA = "{\"templateID\":\"2002\",\"templateContent\":{\"text\":\"Join my raid\"}}";
    private ZalvovanFriend friend;
    private String bob;

    @Before
    public void friends() throws Exception {
        // Bob's Kakao account is linked to a player of his own
        long bobId = user();
        // Bob's Kakao id as a string is the target of every send, and the key of his entry in the
        // registered-friends map.
        bob = String.valueOf(bobId);
        KakaoStandIn.account(bobId, "Bob", null);
        signIn();
        connectKakao();
        ZalvovanHelper.unityResetSession();
        // Alice is a fresh id, so her connect creates a new player rather than loading Bob's.
        KakaoStandIn.account(user(), "Alice", null);
        // Bob is added with true and Carol with false, which makes Bob registered and Carol
        // invitable.
        KakaoStandIn.friend(bobId, "uuid-bob", "Bob", null, true);
        KakaoStandIn.friend(user(), "uuid-carol", "Carol", null, false);
        signIn();
        connectKakao();
        // ZalvovanFriend reads the friend maps this request fills, so it must run before the
        // plug-in is used.
        ZalvovanHelper.unityRequestKakaoFriends(2, "OnFriends");
        start.Start.settle();
        friend = new ZalvovanFriend();
        assertTrue(friend.initialize(controller.get()));
        // Drops everything the setup printed, so assertions match only the test's own output.
        out.reset();
    }

    @Test
    public void inviteReachesOnlyAFriendWhoDoesNotPlayYet() throws Exception {
        Answer<IMFriendResult> invited = new Answer<>();
        friend.invite(content(0, "uuid-carol", "{\"templateID\":\"2001\",\"templateContent\":{\"inviter\":\"Alice\"}}", null), invited);
        assertEquals(1, invited.await().result.retCode);
        assertEquals("Success", invited.result.thirdRetMsg);
        assertTrue(out.toString(), out.toString().contains("Kakao invite message to Carol template 2001 {inviter=Alice}"));

        Answer<IMFriendResult> player = new Answer<>();
        friend.invite(content(0, bob, EXTRA, null), player);
        // Inviting Bob, who already plays, fails with imsdkRetCode 11.
        assertEquals(11, player.await().error.imsdkRetCode);
    }

    @Test
    public void sendTextAndSendImageSendAnImageUrlOrUploadTheFileFirst() throws Exception {
        // Type 1 with an http image path adds image_url next to the template's text.
        assertEquals(1, send(1, "https://img.example/raid.png").result.retCode);
        assertTrue(out.toString(), out.toString().contains("Kakao game message to Bob template 2002 {image_url=https://img.example/raid.png, text=Join my raid}"));

        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        assertEquals(1, send(1, shot.getPath()).result.retCode);
        assertTrue(out.toString(), out.toString().contains("Kakao upload " + shot.getName() + " 3 bytes"));
        assertTrue(out.toString(), out.toString().contains("{image_url=" + shot.toURI() + ", text=Join my raid}"));
        // Cleared so the type 5 send must print its own upload and message.
        out.reset();
        assertEquals(1, send(5, shot.getPath()).result.retCode);
        assertTrue(out.toString(), out.toString().contains("Kakao upload " + shot.getName() + " 3 bytes"));
        assertTrue(out.toString(), out.toString().contains("{image_url=" + shot.toURI() + ", text=Join my raid}"));

        // a closed Kakao session comes back with Kakao's own code
        com.kakao.auth.Session.getCurrentSession().close();
        Answer<IMFriendResult> closed = send(1, null);
        // With the Kakao session closed, imsdkRetCode is 9999 and Kakao's -401 comes back as
        // thirdRetCode.
        assertEquals(9999, closed.error.imsdkRetCode);
        assertEquals(-401, closed.error.thirdRetCode);
    }

    @Test
    public void sendMessageDispatchesByType() throws Exception {
        assertEquals(1, send(5, null).result.retCode);
        // Type 5 without an image sends the template text alone.
        assertTrue(out.toString(), out.toString().contains("Kakao game message to Bob template 2002 {text=Join my raid}"));
        out.reset();
        assertEquals(1, send(1, null).result.retCode);
        assertTrue(out.toString(), out.toString().contains("Kakao game message to Bob"));
        // link messages are not supported; an unknown type is refused
        assertEquals(7, send(3, null).error.imsdkRetCode);
        assertEquals(7, send(9, null).error.errorCode);

        Answer<IMFriendResult> stranger = new Answer<>();
        friend.sendImage(content(5, "uuid-carol", EXTRA, null), stranger);
        // Carol has no player, so sending her an image fails with 11, like the invite to Bob.
        assertEquals(11, stranger.await().error.imsdkRetCode);
    }

    @Test
    public void aMessageKakaoDidNotDeliverIsNoSuccess() throws Exception {
        KakaoStandIn.delivers(false);
        Answer<IMFriendResult> text = send(1, null);
        // An undelivered message produces no result and an error with errorCode 3.
        assertNull(text.result);
        assertEquals(3, text.error.errorCode);

        // the Kakao channel's own send to an account without KakaoTalk answers too
        KakaoStandIn.delivers(true);
        KakaoStandIn.talkUser(false);
        final Result[] sent = new Result[1];
        // Calls the Kakao channel directly with Bob's cached registered entry and template 2002.
        KakaoImplVer2.getInstance().sendMessage(ExtendZalvovanManager.getInstance().getRegisteredFriendsMap().get(bob),
                "2002", null, null, result -> sent[0] = result);
        // Checked without settle or await, so the callback must have run before sendMessage
        // returned, and with an unsuccessful Result.
        assertFalse(String.valueOf(sent[0]), sent[0] == null || sent[0].isSuccess());
    }

    @Test
    public void handleIntentTurnsTheLaunchLinkIntoLaunchData() throws Exception {
        Answer<IMLaunchResult> launch = new Answer<>();
        friend.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvovangame://open?event=raid&room=42")), launch);
        // The launch URI comes back unchanged as launchUri.
        assertEquals("zalvovangame://open?event=raid&room=42", launch.await().result.launchUri);
        JSONObject data = new JSONObject(launch.result.launchData);
        assertEquals("raid", data.getString("event"));
        // Each query parameter becomes a string field in launchData, so room is "42", not a
        // number.
        assertEquals("42", data.getString("room"));

        Answer<IMLaunchResult> none = new Answer<>();
        friend.handleIntent(new Intent(Intent.ACTION_MAIN), none);
        // An intent with no link fails with 11 and no result.
        assertEquals(11, none.await().error.imsdkRetCode);
        assertNull(none.result);
    }

    private Answer<IMFriendResult> send(int type, String imagePath) throws Exception {
        Answer<IMFriendResult> answer = new Answer<>();
        // Every send goes to Bob with EXTRA; only the type and the image path vary.
        friend.sendMessage(content(type, bob, EXTRA, imagePath), answer);
        return answer.await();
    }
}
