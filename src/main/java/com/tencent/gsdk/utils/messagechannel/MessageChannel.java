/*
 * Sends string messages from Java into a game engine's script layer through reflection. When the
 * class loads, a static block picks one instance: a Cocos channel if the Cocos activity class is
 * present, else Unity, else Unreal, else the base channel. setConfig must be called before
 * getInstance; the config supplies the class whose static one-String methods receive messages, and
 * for Unity the game object name. Send failures are logged rather than thrown; only a null message
 * throws.
 */
package com.tencent.gsdk.utils.messagechannel;

import android.app.Activity;

import com.tencent.gsdk.utils.log.Logger;

import java.lang.reflect.Method;

/**
 * Cocos、Unity等页游，通过java层发送消息channel
 */
public class MessageChannel {
  /**
   * Set once by the static block below and never replaced, so engine detection happens only at
   * class load.
   */
  private static MessageChannel instance;

  private MessageChannel() {}

  private static MessageChannelConfig config = null;

  /**
   * 设置全局配置
   *
   * @param messageChannelConfig 配置
   */
  public static void setConfig(MessageChannelConfig messageChannelConfig) {
    if (messageChannelConfig == null) {
      throw new IllegalArgumentException("messageChannelConfig can not be null");
    }
    config = messageChannelConfig;
  }

  /**
   * 获取消息发送器
   *
   * @return 消息发送器
   */
  public static MessageChannel getInstance() {
    if (config == null) {
      throw new IllegalStateException("MessageChannelConfig has not installed yet");
    }
    // The instance already exists; the config check only enforces call order.
    return instance;
  }

  /**
   * 发送消息
   *
   * @param msg 消息
   */
  public void sendMessage(Message2 msg) {
    if (msg == null) {
      throw new IllegalArgumentException("msg can not be null");
    }
    try {
      // Finds a public method named msg.methodName that takes one String; invoking it with a null
      // target works only if it is static, otherwise the call fails and is logged.
      Method method = config.getMessageClass()
          .getMethod(msg.methodName, String.class);
      method.invoke(null, msg.argument);
    } catch (Exception e) {
      Logger.error(e, "Send message failed");
    }
  }

  private static MessageChannel tryCreate() {
    MessageChannel channel;

    // The order sets priority: if more than one engine class is present, Cocos wins, then Unity,
    // then Unreal.
    channel = CocosMessageChannel.tryCreate();
    if (channel != null) {
      return channel;
    }

    channel = UnityMessageChannel.tryCreate();
    if (channel != null) {
      return channel;
    }
    
    channel = UnrealMessageChannel.tryCreate();
    if (channel != null) {
      return channel;
    }
    
    // Fallback when no engine class is found; its getActivity returns null.
    return new MessageChannel();
  }

  static {
    instance = tryCreate();
  }
  
  public Activity getActivity() {
    return null;
  }
  
  public static class CocosMessageChannel extends MessageChannel {
    /**
     * Cached after the first lookup that yields an Activity; until then, each call tries again.
     */
    private Activity activity = null;
    private static Class<?> cocosClass;
    private static Method runMethod;

    public CocosMessageChannel() {
      super();
    }

    static MessageChannel tryCreate() {
      if (cocosClass == null) {
        return null;
      } else {
        return new CocosMessageChannel();
      }
    }

    @Override
    public Activity getActivity() {
      if (activity != null) {
        return activity;
      }
      try {
        // Calls the engine class's static getContext and keeps the result only if it is an
        // Activity.
        Object ctx = cocosClass.getMethod("getContext").invoke(null);
        if (ctx instanceof Activity) {
          activity = (Activity) ctx;
        }
      } catch (Exception e) {
        Logger.error(e, "Get Activity failed");
      }
      return activity;
    }

    @Override
    public void sendMessage(final Message2 msg) {
      if (msg == null) {
        throw new IllegalArgumentException("msg can not be null");
      }
      try {
        final Activity activity = getActivity();
        if (activity == null) {
          Logger.warn("Send message to Cocos failed, since get Activity failed");
          return;
        }

        final Method method = config.getMessageClass()
            .getMethod(msg.methodName, String.class);

        // With runOnGlThread set, the call is queued through the activity's runOnGLThread, so the
        // message method runs later on that thread and its errors are logged inside the Runnable,
        // not by the outer catch.
        if (msg.runOnGlThread) {
          Method runOnGlThreadMethod = getRunMethod();
          if (runOnGlThreadMethod == null) {
            Logger.warn("Send message to Cocos failed, since get runOnGLThread Method failed");
          } else {
            runOnGlThreadMethod.invoke(activity, new Runnable() {
              @Override
              public void run() {
                try {
                  method.invoke(null, msg.argument);
                } catch (Exception e) {
                  Logger.error(e, "Send message to Cocos failed");
                }
              }
            });
          }
        } else {
          method.invoke(null, msg.argument);
        }
      } catch (Exception e) {
        Logger.error(e, "Send message to Cocos failed");
      }
    }

    /**
     * Looked up once and cached; a failed lookup leaves null, so each later call tries again.
     */
    private static Method getRunMethod() {
      if (runMethod != null) {
        return runMethod;
      }
      try {
        runMethod = cocosClass.getMethod("runOnGLThread", Runnable.class);
      } catch (Exception e) {
        Logger.error(e, "Get runOnGLThread Method failed");
      }
      return runMethod;
    }

    static {
      try {
        // A missing engine class leaves the field null, which makes tryCreate return null.
        cocosClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
      } catch (ClassNotFoundException e) {
        cocosClass = null;
      }
    }
  }

  public static class UnityMessageChannel extends MessageChannel {
    private static Class<?> unityClass;
    private static Method sendMethod;

    public UnityMessageChannel() {
      super();
    }

    static MessageChannel tryCreate() {
      if (unityClass == null) {
        return null;
      } else {
        return new UnityMessageChannel();
      }
    }


    @Override
    public Activity getActivity() {
      try {
        // Reads the engine's static currentActivity field on every call, with no caching.
        return (Activity) unityClass.getField("currentActivity").get(null);
      } catch (Exception e) {
        Logger.error(e, "Get Activity failed");
      }
      return null;
    }

    @Override
    public void sendMessage(final Message2 msg) {
      if (msg == null) {
        throw new IllegalArgumentException("msg can not be null");
      }
      try {
        Method unitySendMessage = getSendMethod();
        if (unitySendMessage == null) {
          Logger.warn("Send message to Unity failed, since get UnitySendMessage Method failed");
        } else {
          // Unity routes by the configured game object name plus the message's method name;
          // config.getMessageClass is not used on this path.
          unitySendMessage.invoke(null, config.getGameObjectName(), msg.methodName, msg.argument);
        }
      } catch (Exception e) {
        Logger.error(e, "Send message to Unity failed");
      }
    }

    private static Method getSendMethod() {
      if (sendMethod != null) {
        return sendMethod;
      }
      try {
        // Static method with three String parameters, called with object name, method name and
        // argument in that order.
        sendMethod = unityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
      } catch (Exception e) {
        Logger.error(e, "Get UnitySendMessage Method failed");
      }
      return sendMethod;
    }

    static {
      try {
        unityClass = Class.forName("com.unity3d.player.UnityPlayer");
      } catch (ClassNotFoundException e) {
        unityClass = null;
      }
    }
  }
  
  public static class UnrealMessageChannel extends MessageChannel {
    private static Class<?> gameClass;

    public UnrealMessageChannel() {
      super();
    }

    static MessageChannel tryCreate() {
      if (gameClass == null) {
        return null;
      } else {
        return new UnrealMessageChannel();
      }
    }
    
    @Override
    public Activity getActivity() {
      try {
        // Calls the engine activity class's static Get method and casts the result.
        return (Activity) gameClass.getMethod("Get").invoke(null);
      } catch (Exception e) {
        Logger.error(e, "Get Activity failed");
      }
      return null;
    }
    
    @Override
    public void sendMessage(Message2 msg) {
      if (msg == null) {
        throw new IllegalArgumentException("msg can not be null");
      }
      try {
        // Same dispatch as the base channel; only the log text differs.
        Method method = config.getMessageClass()
            .getMethod(msg.methodName, String.class);
        method.invoke(null, msg.argument);
      } catch (Exception e) {
        Logger.error(e, "Send message to Unreal failed");
      }
    }
    
    static {
      try {
        // Absence of the Unreal class leaves gameClass null, so tryCreate returns null.
        gameClass = Class.forName("com.epicgames.ue4.GameActivity");
      } catch (ClassNotFoundException e) {
        gameClass = null;
      }
    }
  }
  
}
