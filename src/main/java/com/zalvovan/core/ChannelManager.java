package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.kakao.KakaoImplVer2;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * The channel plug-ins of the session, by name, and the auth-server step that ties a channel
 * account to a player.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getName();

    private final Map<String, IChannel> channels = new LinkedHashMap<>();

    private ChannelManager() {
    }

    /**
     * Keeps each plug-in whose configuration is complete, after printing and initializing it.
     */
    public void registerChannels() {
        IChannel[] plugins = {KakaoImplVer2.getInstance()};
        for (IChannel channel : plugins) {
            if (!channels.containsKey(channel.getName()) && channel.checkConfiguration()) {
                channel.print();
                channel.initialize();
                channels.put(channel.getName(), channel);
                Log.i(TAG, "channel registered : " + channel.getName() + " (" + channel.getCode() + ")");
            }
        }
    }

    public Set<String> getChannelKeys() {
        return channels.keySet();
    }

    public IChannel getChannel(String channelName) {
        return channels.get(channelName);
    }

    Collection<IChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    /**
     * Asks the auth server which player owns the channel ID. A channel ID of the session's own
     * player is connected already; a free one is bound to the session's player; one owned by
     * another player is kept by that player, and the session loads that player.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = getChannel(channelName);
        final SessionImpl session = SessionImpl.getInstance();
        final String playerID = session.getPlayerID();
        final String gameToken = session.getGameToken();
        ChannelNetwork.player(session.getUrl("authUrl"), ConfigurationImpl.getInstance().getGameCode(), channel.getCode(), channelID, playerID, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                final String owner;
                if (result.isSuccess()) {
                    try {
                        owner = SessionImpl.resultData(response).optString("playerId");
                    } catch (JSONException e) {
                        listener.onConnect(new Result(Result.JSON_PARSING_FAIL, e.getMessage()), new ArrayList<Session.ChannelConnectOption>());
                        return;
                    } catch (SessionImpl.ServerException e) {
                        listener.onConnect(e.result, new ArrayList<Session.ChannelConnectOption>());
                        return;
                    }
                } else {
                    listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                    return;
                }
                Log.d(TAG, channelName + " " + channelID + " belongs to : " + owner);
                if (TextUtils.equals(owner, playerID)) {
                    listener.onConnect(new Result(Result.SUCCESS, "Success"), new ArrayList<Session.ChannelConnectOption>());
                } else if (TextUtils.isEmpty(owner)) {
                    channel.setChannel(playerID, playerID, gameToken, listener);
                } else {
                    channel.setChannel(playerID, owner, gameToken, new Session.ConnectToChannelListener() {
                        @Override
                        public void onConnect(Result result, java.util.List<Session.ChannelConnectOption> options) {
                            if (!result.isSuccess()) {
                                listener.onConnect(result, options);
                                return;
                            }
                            session.signIn(owner, new Session.SignInListener() {
                                @Override
                                public void onSignIn(Result result) {
                                    listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }
}
