package com.tencent.imsdk.extend.zalvovan.api;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfile;

import java.util.List;

/**
 * Each method receives the response to one request and goes to the listener that was set when that
 * request was made. On cancel or error, onConnect gets playerIDChanged as true and the Kakao
 * callbacks get empty objects instead of null. onShowTerms fires only on success.
 */
public abstract class IMSDKExtendZalvovanListener {

    /**
     * 玩家登入回调
     *
     * @param result 玩家登入结果信息
     * @param playerIDChanged 玩家游戏 ID 是否变更
     *
     */
    abstract public void onConnect(IMResult result, boolean playerIDChanged);

    /**
     * 玩家登出回调
     *
     * @param result 玩家登出结果信息
     */
    abstract public void onDisconnect(IMResult result);

    /**
     * 玩家取消 kakao 授权回调
     *
     * @param result 玩家取消 kakao 授权结果信息
     */
    abstract public void onUnregister(IMResult result);

    /**
     * 游戏条款显示回调
     *
     * @param status 游戏条款显示结果
     */
    abstract public void onShowTerms(int status);

    /**
     * 玩家的 kakao 个人信息回调
     *
     * @param result 获取 kakao 个人信息的结果
     */
    abstract public void onRequestKakaoProfile(IMResult result, IMSDKZalvovanKakaoProfile kakaoProfile);

    /**
     * 玩家的 kakao 好友信息回调
     *
     * @param result 获取 kakao 好友信息的结果
     */
    abstract public void onRequestKakaoFriends(IMResult result, List<IMSDKZalvovanKakaoFriendProfile> registeredFriendList, List<IMSDKZalvovanKakaoFriendProfile> invitableFriendList);

    /**
     * 消息拦截对话框回调
     *
     * @param result 消息拦截对话框结果信息
     */
    abstract public void onMessageBlock(IMResult result);
}
