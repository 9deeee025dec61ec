package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's consent to the three kinds of push notification (event, advertisement, system),
 * kept by the push-settings server for the signed-in player.
 */
public class Push {
    private static final String TAG = Push.class.getName();
    public static final String PUSH_SETTING = "/push/setting";

    public enum AllowPushNotification {
        ON,
        OFF
    }

    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification event, AllowPushNotification advertise, AllowPushNotification system);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        Log.APICalled("void Push.getAllowPushNotification()", "Parameters\nlistener : " + listener);

        SessionImpl session = SessionImpl.getInstance();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(session.getUrl("pushUrl") + PUSH_SETTING, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> parameter = new HashMap<>();
        parameter.put("playerId", session.getPlayerID());
        parameter.put("gameToken", session.getGameToken());
        parameter.put("gameCode", ConfigurationImpl.getInstance().getGameCode());

        httpAsyncTask.execute(parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                AllowPushNotification event = null;
                AllowPushNotification advertise = null;
                AllowPushNotification system = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            event = AllowPushNotification.valueOf(resultData.getString("event"));
                            advertise = AllowPushNotification.valueOf(resultData.getString("advertise"));
                            system = AllowPushNotification.valueOf(resultData.getString("system"));
                        } else {
                            result = new Result(65538, resultCode, "Push server resultCode : " + resultCode);
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        result = new Result(196613, e.getMessage());
                    }
                }
                Log.APICallback("void Push.GetAllowPushNotificationListener.onGet()", "result : " + result + ", event : " + event + ", advertise : " + advertise + ", system : " + system);
                listener.onGet(result, event, advertise, system);
            }
        });
    }

    public static void setAllowPushNotification(AllowPushNotification event, AllowPushNotification advertise, AllowPushNotification system, final SetAllowPushNotificationListener listener) {
        Log.APICalled("void Push.setAllowPushNotification()", "Parameters\nevent : " + event + ", advertise : " + advertise + ", system : " + system);

        SessionImpl session = SessionImpl.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playerId", session.getPlayerID());
            jsonObject.put("gameToken", session.getGameToken());
            jsonObject.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            jsonObject.put("event", event.name());
            jsonObject.put("advertise", advertise.name());
            jsonObject.put("system", system.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(session.getUrl("pushUrl") + PUSH_SETTING, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(jsonObject, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    try {
                        int resultCode = new JSONObject(body).getInt("resultCode");
                        if (resultCode != 200) {
                            result = new Result(65538, resultCode, "Push server resultCode : " + resultCode);
                        }
                    } catch (JSONException e) {
                        result = new Result(196613, e.getMessage());
                    }
                }
                Log.APICallback("void Push.SetAllowPushNotificationListener.onSet()", "result : " + result);
                listener.onSet(result);
            }
        });
    }
}
