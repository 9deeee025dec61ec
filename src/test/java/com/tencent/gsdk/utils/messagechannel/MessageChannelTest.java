/*
 * Checks MessageChannel's set-up order: getInstance refuses before setConfig is called.
 * Afterwards, sendMessage hands the message to UnityPlayer under the configured game object name,
 * and getActivity returns the activity the UnityPlayer was built on.
 */
package com.tencent.gsdk.utils.messagechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {
    @Test
    public void messagesGoToTheConfiguredUnityObjectOnceConfigured() throws Exception {
        Field config = MessageChannel.class.getDeclaredField("config");
        config.setAccessible(true);
        // config is cleared by reflection so a setConfig left by another test cannot hide the
        // refusal.
        config.set(null, null);
        try {
            MessageChannel.getInstance();
            fail("refused before setConfig");
        } catch (IllegalStateException expected) {
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(game);
        MessageChannel.setConfig(new MessageChannelConfig() {
            @Override
            public Class<?> getMessageClass() {
                return null;
            }

            @Override
            public String getGameObjectName() {
                return "GSDKObject";
            }
        });
        MessageChannel.getInstance().sendMessage(new Message2("OnLoginEvent", "stage=2", false));
        // Only the newest recorded message is checked, since the static list may still hold
        // messages from other tests.
        assertEquals("GSDKObject OnLoginEvent stage=2", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertSame(game, MessageChannel.getInstance().getActivity());
    }
}
