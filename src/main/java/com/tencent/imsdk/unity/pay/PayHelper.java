/*
 * Bridges Unity scripts to the IMPay payment layer. Static entry points take JSON strings from
 * Unity, turn them into request objects and post the real work to either PayHandler's handler or
 * IMPayManager's main handler. Results go back through listeners that build a JSON string and call
 * UnityPlayer.UnitySendMessage on the object named by unityGameObject, using either a fixed method
 * name per event or a method name the caller supplies. initialize has to run before the others
 * because it stores the activity in currentactivity, which unitySetChannel, prepareExtend and
 * every newUnityPayListener callback dereference. The last chosen channel is kept in
 * SharedPreferences, and the extended calls prefix each reply with their numeric pay type and a
 * pipe.
 */
package com.tencent.imsdk.unity.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPay;
import com.tencent.imsdk.pay.api.IMPayChannelsInterface;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.api.IMPayManager;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending IMPay lets these static methods call its helpers (setChannel, setEnv, setPayListener,
 * realGetProductExtend and others) and read its shared static state (currentactivity,
 * payInstanceList, currentPayInstance) without qualification, since none of these are declared in
 * this class.
 */
public class PayHelper extends IMPay {

    /**
     * Name of the private SharedPreferences file that unitySetChannel writes and initialize reads
     * back.
     */
    private static final String CHANNEL_PREF = "IMPay";
    /**
     * Key inside that file holding the last channel passed to unitySetChannel.
     */
    private static final String CHANNEL_PREF_KEY = "LastPayChannel";
    /**
     * Name of the Unity game object that receives every callback message. It is volatile because
     * it is read from the UI thread, from handler threads and from the test timer thread.
     */
    private static volatile String unityGameObject = "Tencent.iMSDK.IMPay";

    /**
     * Reads an asset from the current Unity activity and returns its lines joined together.
     * readLine strips line terminators, so an asset holding "a\nb" comes back as "ab". On
     * IOException the error is logged and the text read so far is returned, possibly an empty
     * string, instead of an exception being thrown. UnityPlayer.currentActivity must be non-null
     * when this is called.
     */
    public static String readAllText(String fileName) {
        AssetManager am = UnityPlayer.currentActivity.getAssets();
        StringBuffer buffer = new StringBuffer();
        // try-with-resources closes the reader and then the stream, including when a read throws
        // partway through.
        try (InputStream is = am.open(fileName);
             BufferedReader br = new BufferedReader(
                    new InputStreamReader(is))) {
            String str = null;
            while ((str = br.readLine()) != null) {
                buffer.append(str);
            }
        } catch (IOException e) {
            IMLogger.e("read stat config file " + fileName + " error : " + e.getMessage());
        }

        return buffer.toString();
    }

    /**
     * Runs the activity and SDK setup synchronously, checks that channelList parses as a JSON
     * array such as ["a","b"], then posts the real IMPay initialization to PayHandler's handler.
     * It returns false only when parsing fails. A return of true only means the work was queued,
     * because failures inside the posted runnable are logged and never reported back.
     */
    public static boolean initialize(String channelList, final String GooglePublicKey) {
        // Stored first because the posted runnable, unitySetChannel and every listener callback
        // read currentactivity.
        currentactivity = UnityPlayer.currentActivity;
        IMConfig.initialize(currentactivity);
        IMSDKApi.onCreate(currentactivity);

        final JSONArray payChannelArray;
        // The JSONException branch and the generic Exception branch both log and return false, so
        // no error from parsing reaches the Unity caller.
        try {
            payChannelArray = new JSONArray(channelList);
        } catch (JSONException e) {
            IMLogger.e("pay channels json params error : " + e.getMessage());
            return false;
        } catch (Exception e) {
            IMLogger.e("pay channels json params error : " + e.getMessage());
            return false;
        }

        // The array is sized from the parsed length but filled only when IMPay calls
        // setPayChannels. An index whose getString throws keeps its default null.
        final String[] channels = new String[payChannelArray.length()];

        // Callback through which IMPay pulls the channel names. Each call refills the same
        // captured channels array and returns that same array object.
        final IMPayChannelsInterface channelsInterface = new IMPayChannelsInterface() {
            @Override
            public String[] setPayChannels() {
                for (int i = 0; i < payChannelArray.length(); i++) {
                    try {
                        channels[i] = payChannelArray.getString(i);
                    } catch (JSONException e) {
                        IMLogger.e("pay channels json params error : " + e.getMessage());
                    } catch (Exception e) {
                        IMLogger.e("pay channels json params error : " + e.getMessage());
                    }

                }
                return channels;
            }
        };

        IMLogger.d("google public key is : " + GooglePublicKey);
        // Read on the calling thread, before anything is posted. The empty-string default stands
        // for no saved channel.
        SharedPreferences prefs = currentactivity.getSharedPreferences(CHANNEL_PREF, Context.MODE_PRIVATE);
        final String prefChannel = prefs.getString(CHANNEL_PREF_KEY, "");

        // Initialization runs later on the handler's thread, so this method returns before
        // IMPay.initialize has executed.
        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    IMPay.initialize(channelsInterface, currentactivity, GooglePublicKey);
                    IMLogger.d("after initialize pay ...");

                    // The saved channel is only logged here. setChannel is not called with it.
                    if (prefChannel != null && prefChannel.length() > 0) {
                        IMLogger.d("use saved channel : " + prefChannel);
                    }
                } catch (Exception e) {
                    IMLogger.e("call initialize failed : " + e.getMessage());
                }

            }
        });
        return true;
    }

    //set channel
    public static boolean unitySetChannel(final String channel) {
        // Persists the channel first, then posts setChannel to the handler. currentactivity must
        // already be set by initialize, or getSharedPreferences is called on a null reference.
        SharedPreferences prefs = currentactivity.getSharedPreferences(CHANNEL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CHANNEL_PREF_KEY, channel);
        // commit writes synchronously and returns whether it succeeded. Only success is logged,
        // and the posted setChannel runs either way.
        if (editor.commit()) {
            IMLogger.d("save user preferenced channel : " + channel);
        }

        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                IMLogger.d("set channel " + channel + " ...");
                setChannel(channel);
            }
        });

        // This is evaluated at once, before the posted setChannel has run. It reports whether
        // payInstanceList already has a key equal to channel when this method is called.
        return payInstanceList.containsKey(channel);
    }

    //set pay env
    public static void unitySetEnv(final String env) {
        // Forwards env unchanged to setEnv on the handler thread and returns immediately. Nothing
        // is validated here.
        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setEnv(env);
            }
        });
    }

    /**
     * Forwards idc to setReleaseIDC on the handler thread and returns without waiting.
     */
    public static void unitySetIDC(final String idc) {
        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setReleaseIDC(idc);
            }
        });
    }

    //set log switch
    public static void unitySetDebugLog(final boolean isEnable) {
        // Forwards the log switch to setDebugLog on the handler thread. Because of that, debug
        // logging from code that runs before the post executes is not affected by this call.
        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setDebugLog(isEnable);
            }
        });
    }

    /**
     * Builds a new IMPayListener for each request. Each callback logs, then hops to the UI thread
     * with runOnUiThread before calling UnitySendMessage. Setup goes to OnRegister, order to
     * OnOrder, deliver to OnDistribute and purchase to OnPurchase. Raw responses go to OnPay, OnMP
     * and OnSku. Restore failure, login expiry, product query failure and network errors go to
     * OnError. Success sets retCode to IMErrorDef.SUCCESS. Failures set SYSTEM, NOLOGIN or NETWORK
     * and append the SDK's own code and message.
     */
    private static IMPayListener newUnityPayListener() {
        return new IMPayListener() {
            @Override
            public void onSetUpFinishSuccess() {
                IMLogger.d("android pay set up ok");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A setup success has no request attached, so an empty IMPayContent
                            // carries only retCode and retMsg.
                            IMPayContent payContent = new IMPayContent();
                            payContent.retCode = IMErrorDef.SUCCESS;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);

                            IMLogger.d("setup success callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", payContent.toUnityString());
                        } catch (JSONException e) {
                            // This hand-built JSON is sent when toUnityString throws, so Unity
                            // still gets a reply on the same method name.
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onSetUpFinishFailure(final IMPayRequestInfo requestInfo, final String resultMsg, final int resultCode) {
                // Logged with the error logger on the calling thread, before the hop to the UI
                // thread.
                IMLogger.e("android pay set up error : " + resultCode + ", " + resultMsg);
                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply starts from the request's own Unity JSON so the Unity side
                            // sees the request fields alongside the result; retCode and retMsg are
                            // then overwritten.
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SYSTEM;
                            // For example, resultCode 1001 and resultMsg "timeout" give retMsg =
                            // the SYSTEM error string + ":1001|timeout".
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + resultCode + "|" + resultMsg;

                            IMLogger.d("setup failed callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onOrderFinishSuccess(final IMPayRequestInfo requestInfo) {
                IMLogger.d("android pay order ok");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same shape as the setup failure reply: request fields plus a SUCCESS
                            // result, sent to OnOrder.
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SUCCESS;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);

                            IMLogger.d("order success callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onOrderFinishFailuer(final IMPayRequestInfo requestInfo, final String resultMsg, final int resultCode) {
                IMLogger.e("android pay order error : " + resultCode + ", " + resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SYSTEM;
                            // The order failure message adds ": order error, " before "code|msg".
                            // For example, 5 and "denied" become ": order error, 5|denied" after
                            // the SYSTEM string.
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + resultCode + "|" + resultMsg;

                            IMLogger.d("order failed callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onDeliverFinishSuccess(final IMPayRequestInfo requestInfo) {
                IMLogger.d("android pay deliver ok");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A delivery result goes to OnDistribute, a different Unity method
                            // from the order and purchase events.
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SUCCESS;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);

                            IMLogger.d("deliver success callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onDeliverFinishFailuer(final IMPayRequestInfo requestInfo, final String resultMsg, final int resultCode) {
                IMLogger.e("android pay deliver error : " + resultCode + ", " + resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SYSTEM;
                            // Uses the same ": order error, code|msg" text as the order failure
                            // branch, and sends it to OnDistribute.
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + resultCode + "|" + resultMsg;

                            IMLogger.d("deliver failed callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onPurchaseFinishSuccess(final IMPayRequestInfo requestInfo) {
                IMLogger.d("android pay purchase ok");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Purchase results go to OnPurchase with the request fields echoed
                            // back.
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SUCCESS;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);

                            IMLogger.d("purchase success callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onPurchaseFinishFailuer(final IMPayRequestInfo requestInfo, final String resultMsg, final int resultCode) {
                IMLogger.e("android pay purchase error : " + resultCode + ", " + resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SYSTEM;
                            // Purchase failure uses the same retMsg layout as the order and
                            // deliver failures.
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + resultCode + "|" + resultMsg;

                            IMLogger.d("purchase failed callback send unity message : " + payContent.toUnityString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onPayCallBack(final IMPayResponseInfo responseInfo) {
                // Unlike the callbacks above, the SDK's IMPayResponseInfo is forwarded as its own
                // JSON rather than wrapped in IMPayContent. Its fields reach Unity unchanged.
                IMLogger.d("android pay callback : " + responseInfo.resultCode + ", " + responseInfo.resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMLogger.d("pay callback send unity message : " + responseInfo.toJSONString());
                            // toJSONString is called twice, once for the log and once for the
                            // message. The catch takes any Exception, not only JSONException.
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPay", responseInfo.toJSONString());
                        } catch (Exception e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnPay",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }
            @Override
            public void onGetMpCallBack(final IMPayResponseInfo responseInfo) {
                // Same forwarding as onPayCallBack, but the Unity method is OnMP.
                IMLogger.d("android mp callback : " + responseInfo.resultCode + ", " + responseInfo.resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMLogger.d("pay callback send unity message : " + responseInfo.toJSONString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnMP", responseInfo.toJSONString());
                        } catch (Exception e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnMP",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }
            @Override
            public void onGetSkuCallBack(final IMPayResponseInfo responseInfo) {
                // Same forwarding again, with OnSku as the target method.
                IMLogger.d("android sku callback : " + responseInfo.resultCode + ", " + responseInfo.resultMsg);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMLogger.d("pay callback send unity message : " + responseInfo.toJSONString());
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnSku", responseInfo.toJSONString());
                        } catch (Exception e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnSku",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onRestoreFinishFailue(final String resultMsg, final int resultCode) {

                // A restore failure has no request info, so an empty IMPayContent is used. The
                // reply goes to OnError with ": restore finish error, code|msg" appended.
                IMLogger.d("android pay restore error : " + resultCode + ", " + resultMsg);
                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent();
                            payContent.retCode = IMErrorDef.SYSTEM;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": restore finish error, " + resultCode + "|" + resultMsg;

                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onLoginExpiry() {
                // No JSON encoding is involved, so the fixed NOLOGIN string is sent without a try
                // block.
                IMLogger.e("android pay error : login expiry");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMLogger.e("login status error !!! ");
                        UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                                "{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
                    }
                });
            }

            @Override
            public void onQueryProductInfoFailure(final IMPayRequestInfo requestInfo) {
                // The failed request is echoed back with a SYSTEM code and sent to OnError, not to
                // a product-specific method.
                IMLogger.e("android pay error : get product info failed");

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.SYSTEM;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": query product info error";

                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }

            @Override
            public void onNetWorkError(final IMPayRequestInfo requestInfo, final int errorCode) {
                // Network failures use the NETWORK code. For example, errorCode 7 gives retMsg =
                // the NETWORK error string + ": 7".
                IMLogger.e("android pay error : network error " + errorCode);

                currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
                            payContent.retCode = IMErrorDef.NETWORK;
                            payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.NETWORK) + ": " + errorCode;

                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError", payContent.toUnityString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                        }
                    }
                });
            }
        };
    }

    //unity send json params to pay
    public static void pay(String data) {
        // The request is parsed on the calling thread, and a parse failure is reported to OnError
        // at once. On success a fresh listener is created here and installed inside the posted
        // runnable just before IMPay.pay. The listener active when this pay starts is therefore
        // the one built for this call.
        IMLogger.d("pay json data : " + data);
        try {
            final IMPayRequestInfo requestInfo = new IMPayRequestInfo(data);
            IMLogger.d("pay info : " + requestInfo.payProductType + "|" + requestInfo.toUnityString());

            final IMPayListener payListener = newUnityPayListener();
            PayHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    IMLogger.d("set listener pay ...");
                    setPayListener(payListener);
                    IMLogger.d("start pay ...");
                    IMPay.pay(requestInfo);

                }
            });
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
        }
    }

    /**
     * Same flow as pay, but ends in IMPay.prepare. A parse failure here is only logged, and Unity
     * receives no message.
     */
    public static void unityPrepare(String data) {
        IMLogger.d("pay prepare data : " + data);
        try {
            final IMPayRequestInfo requestInfo = new IMPayRequestInfo(data);
            IMLogger.d("pay prepare info : " + requestInfo.payProductType + "|" + requestInfo.toUnityString());
            final IMPayListener payListener = newUnityPayListener();
            PayHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setPayListener(payListener);
                    IMLogger.d("start prepare pay ...");
                    IMPay.prepare(requestInfo);
                }
            });
        } catch (JSONException e) {
            IMLogger.e("pay prepare get error : " + e.getMessage());
        }
    }

    /**
     * Unlike pay and unityPrepare, the listener is installed directly on the calling thread before
     * posting. The token is passed to restorePay without parsing.
     */
    public static void restore(final String token) {
        setPayListener(newUnityPayListener());
        PayHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                IMLogger.d("restore pay : " + token);
                IMPay.restorePay(token);
            }
        });
    }

    /**
     * Parses the request and posts getSkuDetails. Unlike pay, no listener is installed before the
     * call.
     */
    public static  void getSku(String data) {
        IMLogger.d("pay json data : " + data);
        try
        {
            final IMPayRequestInfo requestInfo = new IMPayRequestInfo(data);
            PayHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    IMPay.getSkuDetails(requestInfo);

                }
            });
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(unityGameObject, "OnError",
                    "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
        }
    }

    /**
     * Posts to IMPayManager's main handler rather than PayHandler. The JSON string goes unparsed
     * to currentPayInstance.realPrepareExtend. When currentPayInstance is null at run time, the
     * request is dropped with only a debug log and Unity is not told.
     */
    public static void prepareExtend(String data) {
        IMLogger.d("in prepareExtend : " + data);
        try {
            // Copied into a final local so the anonymous Runnable can capture it, since the
            // parameter is not final.
            final String jsonDataString = data;

            IMLogger.d("java prepareExtend");

            IMPayManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (currentPayInstance != null)
                        currentPayInstance.realPrepareExtend(jsonDataString);
                    else {
                        IMLogger.d("java pay currentPayInstance is null");
                    }
                }
            });
        } catch (Exception e) {
            IMLogger.e("pay prepare get error : " + e.getMessage());
        }

    }

    /**
     * Installs an IMPayListener2 on the calling thread that forwards update results to the Unity
     * method named by callBackFunc. It then posts realPrepare2Extend with the isRetry flag to
     * IMPayManager's main handler. As in the one-argument version, a null currentPayInstance only
     * logs.
     */
    public static void prepareExtend(String data, final boolean isRetry, final String callBackFunc) {
        IMLogger.d("in prepareExtend with callback : " + data + ", " + isRetry);

        final IMPayListener2 payListener2 = new IMPayListener2() {
            @Override
            public void onPayUpdateCallBack(int retCode, String retMsg) {
                IMLogger.d("in onPayUpdateCallBack " + retCode + ", " + retMsg);
                // The retCode is passed to IMPayUpdateResult's constructor, retMsg is stored as
                // info, and toUnityString produces the message text.
                IMPayUpdateResult updateResult = new IMPayUpdateResult(retCode);
                updateResult.info = retMsg;

                try {
                    // This is sent straight from whatever thread invokes the listener. Unlike
                    // newUnityPayListener, there is no runOnUiThread hop.
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, updateResult.toUnityString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc,
                            "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                }
            }
        };
        setPayListener2(payListener2);

        try {
            final String jsonDataString = data;

            IMLogger.d("java prepareExtend");

            IMPayManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (currentPayInstance != null)
                        currentPayInstance.realPrepare2Extend(jsonDataString, isRetry);
                    else {
                        IMLogger.d("java pay currentPayInstance is null");
                    }
                }
            });
        } catch (Exception e) {
            IMLogger.e("pay prepare get error : " + e.getMessage());
        }

        // a configured meta-data value triggers a simulated update callback after 3 seconds
        String testConfig = MetaDataUtil.readMetaDataFromApplication(currentactivity, "com.tencent.imsdk.MidasPayUpdateTestData");
        // Any non-empty meta-data value counts as test mode. That value is delivered as info with
        // a SUCCESS code in addition to the real prepare request, and it runs on the timer's
        // thread.
        if (testConfig != null && testConfig.length() > 0) {
            IMLogger.d("in test mode");
            final String testData = testConfig;
            // true makes the timer thread a daemon, so it does not keep the process alive. Each
            // call in test mode creates its own Timer.
            Timer timer = new Timer(true);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    IMLogger.d("in start call test");
                    payListener2.onPayUpdateCallBack(IMErrorDef.SUCCESS, testData);
                }
            }, 3000);
        } else {
            IMLogger.d("prepare call finish");
        }

    }

    /**
     * Replies use the format "type|json". For example, payType 2 with SDK data {"a":1} sends
     * "2|{"a":1}" to callBackFunc. The listener is installed synchronously, and realPayExtend is
     * posted to IMPayManager's main handler. If currentPayInstance is null when that runs, Unity
     * gets a NOPACKAGE reply saying initialization is needed.
     */
    public static void payExtend(int payType, String jsonData, final String callBackFunc) {
        IMLogger.d("in payExtend : " + payType + "," + jsonData);
        final int type = payType;

        setPayExtendListener(new IMPayExtendListener() {
            @Override
            public void onPayCallBack(Object data) {
                IMLogger.d("native payExtend callback, onPayCallBack");
                try {
                    // The SDK's data must implement JsonSerializable. A ClassCastException lands
                    // in the same catch as an encoding failure, and both produce the SYSTEM
                    // fallback.
                    JsonSerializable js = (JsonSerializable) data;

                    IMLogger.d("native send unity message : " + js.toJSONString());

                    // These extend listeners call UnitySendMessage on the SDK's callback thread,
                    // without the UI-thread hop used in newUnityPayListener.
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + js.toJSONString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                            IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                }
            }

            @Override
            public void onLoginExpiry() {
                IMLogger.d("native payExtend callback, onLoginExpiry");
                // Login expiry keeps the "type|" prefix so the Unity side can route it like any
                // other reply for this pay type.
                UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                        IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
            }
        });

        try {

            final String jsonDataString = jsonData;
            IMLogger.d("java pay");

            IMPayManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (currentPayInstance != null)
                        currentPayInstance.realPayExtend(jsonDataString);
                    else {
                        IMLogger.d("java pay currentPayInstance is null");
                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                                IMErrorDef.NOPACKAGE + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE) + ":need initialize first\"}");
                    }
                }
            });
        } catch (Exception e) {
            // Only obtaining the handler and posting to it can throw here. The exception message
            // is placed in retMsg after the SYSTEM error string.
            IMLogger.e(e.getMessage());
            UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                    IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
        }
    }

    /**
     * Same structure as payExtend: the listener is set first, then realGetMpExtend is posted to
     * IMPayManager's main handler. Both onPayCallBack and onGetMpCallBack forward their data as
     * "type|json".
     */
    public static void getMpExtend(int payType, String jsonData, final String callBackFunc) {
        IMLogger.d("in getMpExtend : " + payType + "," + jsonData);
        final int type = payType;

        setPayExtendListener(new IMPayExtendListener() {
            @Override
            public void onPayCallBack(Object data) {
                IMLogger.d("native getMpExtend callback, onPayCallBack");
                try {
                    JsonSerializable js = (JsonSerializable) data;

                    IMLogger.d("native send unity message : " + js.toJSONString());

                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + js.toJSONString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                            IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                }
            }

            @Override
            public void onLoginExpiry() {
                IMLogger.d("native getMpExtend callback, onLoginExpiry");
                UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                        IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
            }
            @Override
            public void onGetMpCallBack(Object data) {
                // This is the callback specific to this request, and it is handled exactly like
                // onPayCallBack above.
                IMLogger.d("native getMpExtend callback, onGetMpCallBack");
                try {
                    JsonSerializable js = (JsonSerializable) data;

                    IMLogger.d("native send unity message : " + js.toJSONString());

                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + js.toJSONString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                            IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                }
            }
        });
        try {
            final String jsonDataString = jsonData;

            IMLogger.d("java get mp");

            IMPayManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A null currentPayInstance at run time produces the NOPACKAGE "need
                    // initialize first" reply instead of a silent drop.
                    if (currentPayInstance != null)
                        currentPayInstance.realGetMpExtend(jsonDataString);
                    else {
                        IMLogger.d("java pay currentPayInstance is null");
                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                                IMErrorDef.NOPACKAGE + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE) + ":need initialize first\"}");
                    }
                }
            });
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
            UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                    IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
        }

    }

    /**
     * Unlike the other extend calls, everything here runs on the calling thread. The listener is
     * set, jsonData is parsed and realGetProductExtend is called directly, without posting to a
     * handler. Any failure along the way, including invalid JSON, is caught once and reported as a
     * SYSTEM reply carrying the exception message.
     */
    public static void getProductExtend(int payType, String jsonData, final String callBackFunc) {
        IMLogger.d("in getProductExtend : " + payType + "," + jsonData);
        final int type = payType;

        try {
            setPayExtendListener(new IMPayExtendListener() {
                @Override
                public void onPayCallBack(Object data) {
                    IMLogger.d("native getProductExtend callback, onPayCallBack");
                    try {
                        JsonSerializable js = (JsonSerializable) data;

                        // The log uses toUnityString while the message sent uses toJSONString.
                        IMLogger.d("native send unity message : " + js.toUnityString());

                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + js.toJSONString());
                    } catch (Exception e) {
                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                                IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                    }
                }

                @Override
                public void onLoginExpiry() {
                    IMLogger.d("native getProductExtend callback, onLoginExpiry");
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                            IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
                }

                @Override
                public void onGetProductCallBack(int retCode, String retMsg, List<Object> productList) {
                    IMLogger.d("native getProductExtend callback, onGetProductCallBack");

                    // Builds {"retCode":..,"retMsg":..,"productList":[...]}. Each product must be
                    // JsonSerializable. An empty list gives "productList":[], and a null list
                    // throws inside the loop and is reported through the catch.
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("retCode", retCode);
                        jo.put("retMsg", retMsg);

                        JSONArray ja = new JSONArray();
                        for (Object p : productList) {
                            IMLogger.d(((JsonSerializable)p).toJSONString());
                            ja.put(((JsonSerializable)p).toJSONObject());
                        }
                        jo.put("productList", ja);

                        IMLogger.d("send unity message : " + jo.toString());
                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + jo.toString());
                    } catch (Exception e) {
                        IMLogger.e(e.getMessage());
                        UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                                IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
                    }

                }
            });

            // jsonData must be a JSON array of objects, for example [{"id":"p1"},{"id":"p2"}].
            JSONArray ja = new JSONArray(jsonData);

            ArrayList<String> productIDs = new ArrayList<String>();
            for (int i = 0; i < ja.length(); i++) {
                IMLogger.d("add product : " + ja.getJSONObject(i).toString());
                // Each entry added is the element's full JSON text, such as {"id":"p1"}, not a
                // bare ID. getJSONObject throws on a non-object element, and control jumps to the
                // catch before realGetProductExtend is called.
                productIDs.add(ja.getJSONObject(i).toString());
            }

            // Called directly on the current thread, after the listener above has been installed.
            realGetProductExtend(productIDs);
        } catch (Exception e) {
            IMLogger.d("getProductExtend catch exception : " + e.getMessage());
            UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                    IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
        }

    }

    /**
     * Installs a listener in which only onGetProductCallBack produces a normal reply, then starts
     * the request through the one-argument getProductExtend. Replies use the same "type|json"
     * format as the other extend calls.
     */
    public static void ujoySkuExtend(int payType, String jsonData, final String callBackFunc) {
        IMLogger.d("in skuExtend : " + payType + "," + jsonData);
        final int type = payType;

        setPayExtendListener(new IMPayExtendListener() {
            @Override
            public void onPayCallBack(Object data) {
                // A pay callback is not an expected result for this request, so it is answered
                // with a SYSTEM "wrong callback logic" reply.
                IMLogger.e("in skuExtend onPayCallBack, should not go here");
                UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                        IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":wrong callback logic\"}");
            }

            @Override
            public void onLoginExpiry() {
                IMLogger.d("native skuExtend callback, onLoginExpiry");
                UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                        IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
            }

            @Override
            public void onGetProductCallBack(int retCode, String retMsg, List<Object> productList) {
                IMLogger.e("in ujoySkuExtend onPayCallBack, onGetProductCallBack");

                // Builds the same retCode, retMsg and productList JSON as getProductExtend's
                // product callback, but without logging each product.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("retCode", retCode);
                    jo.put("retMsg", retMsg);

                    JSONArray ja = new JSONArray();
                    for (Object p : productList) {
                        ja.put(((JsonSerializable)p).toJSONObject());
                    }
                    jo.put("productList", ja);

                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|" + jo.toString());
                } catch (Exception e) {
                    IMLogger.e(e.getMessage());
                    UnityPlayer.UnitySendMessage(unityGameObject, callBackFunc, type + "|{\"retCode\" : " +
                            IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
                }

            }
        });

        // No product IDs are passed. This single-argument overload comes from the parent class,
        // not from the three-argument getProductExtend defined above.
        getProductExtend(new ArrayList<String>());
    }


}
