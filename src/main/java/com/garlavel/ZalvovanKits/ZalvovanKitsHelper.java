package com.garlavel.ZalvovanKits;

import android.util.Log;

import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Bridges calls from Unity to the Zalvovan UIView and Push APIs and reports each result back
 * through UnitySendMessage.
 */
public final class ZalvovanKitsHelper
{
	private static final String TAG = ZalvovanKitsHelper.class.getName();
	/**
	 * UnitySendMessage finds the receiver by GameObject name, so these must match the scene
	 * objects exactly.
	 */
	private static final String UNITY_OBJECT_NAME_UIVIEW = "NGame.ZalvovanKits.UIView";
	private static final String UNITY_OBJECT_NAME_PUSH = "NGame.ZalvovanKits.Push";

	/**
	 * These numbers are sent to Unity as the last field, so the Unity side must use the same
	 * values.
	 */
	private static final int STATE_OPEN = 0;
	private static final int STATE_CLOSED = 1;
	private static final int STATE_FAILED = 2;
	private static final int STATE_REWARDED = 3;

	/**
	 * Zalvovan UI를 팝업한다.
	 * @param curTag 호출자 태그
	 * @param unityCallback 핸들러에서 호출될 Unity MonoBehaviour Method
	 * @param curLocation UI 표시 위치
	 */
	public static void unityShowUIView(final int curTag, final String unityCallback, final int curLocation)
	{
		Log.d(TAG, "unityShowUIView:" + curTag + ", " + unityCallback + ", " + curLocation);

		// curTag is echoed in every reply so Unity can tell which call a reply answers.
		UIView.show(curLocation, new UIView.UIViewListener() {
			@Override
			public void onOpened() {
				OnUnityShowUIView(unityCallback, curTag, curLocation, STATE_OPEN);
			}

			@Override
			public void onClosed() {
				OnUnityShowUIView(unityCallback, curTag, curLocation, STATE_CLOSED);
			}

			@Override
			public void onFailed() {
				OnUnityShowUIView(unityCallback, curTag, curLocation, STATE_FAILED);
			}

			@Override
			public void onRewarded() {
				OnUnityShowUIView(unityCallback, curTag, curLocation, STATE_REWARDED);
			}
		});
	}

	private static void OnUnityShowUIView(String unityCallback, int curTag, int curLocation, int state)
	{
		// Every state except STATE_FAILED counts as open, so closed and rewarded also send 1.
		int isOpen = state == STATE_FAILED ? 0 : 1;

		// The message is "tag|isOpen,location,state"; tag 5 at location 2 when closed gives
		// "5|1,2,1".
		String params = String.format(Locale.US, "%d|%d,%d,%d", curTag, isOpen, curLocation, state);
		Log.d(TAG, "params:" + params);
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME_UIVIEW, unityCallback, params);
	}

	/**
	 * 네멀 철회 설정 상태를 조회함
	 * @param curTag 호출자 태그
	 * @param unityCallback 핸들러에서 호출될 Unity MonoBehaviour Method
	 */
	public static void unityGetPushStatus(final int curTag, final String unityCallback)
	{
		Log.d(TAG, "unityGetPushStatus:" + curTag + ", " + unityCallback);

		Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
			@Override
			public void onGet(Result result, Push.AllowPushNotification allowEvent, Push.AllowPushNotification allowAdvertise, Push.AllowPushNotification allowSystem) {
				int isSuccess = result.isSuccess() ? 1 : 0;
				int isEvent = (allowEvent == Push.AllowPushNotification.ON) ? 1 : 0;
				int isAdvertise = (allowAdvertise == Push.AllowPushNotification.ON) ? 1 : 0;
				int isSystem = (allowSystem == Push.AllowPushNotification.ON) ? 1 : 0;
				// The message is "tag|success,event,advertise,system". Anything but ON, including
				// null, sends 0, e.g. "7|1,1,0,1".
				String params = String.format(Locale.US, "%d|%d,%d,%d,%d", curTag, isSuccess, isEvent, isAdvertise, isSystem);
				Log.d(TAG, "unityGetPushStatus onGet params:" + params);

				UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME_PUSH, unityCallback, params);
			}
		});
	}

	/**
	 * 네멀 철회 설정 상태를 저장함
	 * @param curTag 호출자 태그
	 * @param unityCallback 핸들러에서 호출될 Unity MonoBehaviour Method
	 * @param isEvent 이벤트 메세지 철회 상태 true:수신 false:철회
	 * @param isAdvertise 광고 메세지 철회 상태 true:수신 false:철회
	 * @param isSystem 시스템 메세지 철회 상태 true:수신 false:철회
	 */
	public static void unitySetPushStatus(final int curTag, final String unityCallback, boolean isEvent, boolean isAdvertise, boolean isSystem)
	{
		Log.d(TAG, "unitySetPushStatus:" + curTag + ", " + unityCallback + ", " + isEvent + ", " + isAdvertise + ", " + isSystem);

		final Push.AllowPushNotification allowEvent = isEvent ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;
		final Push.AllowPushNotification allowAdvertise = isAdvertise ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;
		final Push.AllowPushNotification allowSystem = isSystem ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;

		Push.setAllowPushNotification(allowEvent, allowAdvertise, allowSystem, new Push.SetAllowPushNotificationListener() {
			@Override
			public void onSet(Result result) {
				int isSuccess = result.isSuccess() ? 1 : 0;
				// The message is "tag|success", e.g. "3|0" when saving failed.
				String params = String.format(Locale.US, "%d|%d", curTag, isSuccess);
				Log.d(TAG, "unitySetPushStatus onSet params:" + params);

				UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME_PUSH, unityCallback, params);
			}
		});
	}
}
