package com.tencent.gsdk.utils.messagechannel;

/**
 * 消息通道配置, given by the game to {@link MessageChannel#setConfig}.
 */
public interface MessageChannelConfig {
  /**
   * The class holding a public static method(String) per message (Cocos, Unreal, plain).
   */
  Class<?> getMessageClass();

  /**
   * The GameObject that receives the messages (Unity).
   */
  String getGameObjectName();
}
