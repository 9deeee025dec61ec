package com.tencent.gsdk.utils.messagechannel;

/**
 * 发送给引擎的消息: the engine-side method, its one string argument, and (Cocos only) whether it
 * runs on the GL thread.
 */
public class Message2 {
  public final String methodName;
  public final String argument;
  public final boolean runOnGlThread;

  public Message2(String methodName, String argument, boolean runOnGlThread) {
    this.methodName = methodName;
    this.argument = argument;
    this.runOnGlThread = runOnGlThread;
  }
}
