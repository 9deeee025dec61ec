/*
 * Forwards the SDK's statistics calls to the Adjust SDK. `init` first turns each channel-name
 * array from the platform interface into a static list of matching `Channel` values. It then reads
 * the app token, environment and debug flag from application meta-data, starts Adjust, and, when
 * given an `Activity`, drives Adjust's resume and pause from the app's lifecycle. Each report
 * method first checks that its list contains the Adjust channel. Event and purchase calls then
 * build an `AdjustEvent` for `Adjust.trackEvent`, while the remaining features only log a warning.
 * The lists are static and never cleared, so they are shared by all instances and keep entries
 * from earlier `init` calls, and every report is a no-op until `init` has filled them.
 */
package com.tencent.imsdk.statics.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.tencent.imsdk.config.Channel;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.api.IMStatPlatInterface;
import com.tencent.imsdk.stat.base.IMStatBase;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Statistics backend whose report methods gate on the static channel lists and hand supported
 * events to Adjust.
 */
public class AdjustStatHelper extends IMStatBase {
	/**
	 * Returned by `getChannel`, which `getStatID` lowercases, giving the id "stat_adjust" for the
	 * initialize report.
	 */
	private static final String CHANNEL = "Adjust";
	private static final String VERSION = "1.11.1";
	/**
	 * Application meta-data keys read in `init`. The debug key defaults to false when absent, and
	 * the token and environment are passed to `AdjustConfig` exactly as read.
	 */
	private static final String ADJUST_APP_TOKEN_META = "APPKEY_ADJUST";
	private static final String ADJUST_APP_ENVIRONMENT_META = "ENV_ADJUST";
	private static final String ADJUST_DEBUG_META = "IS_DEBUG";
	/**
	 * Login succeeds for `getStatOpenId` when either `retCode` or `imsdkRetCode` equals this
	 * value.
	 */
	private static final int IMSDK_SUCCESS_CODE = 1;

	/**
	 * Created on the first `init` that has a context; the null check keeps a repeated `init` from
	 * sending a second "initialize" report.
	 */
	protected IMInnerStat mInnerStat;
	/**
	 * Filled only by `init`. Each `Channel` appears at most once per list, because `add` is
	 * guarded by `contains`.
	 */
	private static LinkedList<Channel> eventReportChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> purchaseReportChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> trackEventReportChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> trackPagChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> testSpeedReportChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> exceptionReportChannels = new LinkedList<Channel>();
	private static LinkedList<Channel> crashReportChannels = new LinkedList<Channel>();

	@Override
	public void init(Context context, IMStatPlatInterface statPlatInterface) {
		// For each configured name, every `Channel` whose `val()` matches it ignoring case is
		// added. Names matching no channel are skipped, and duplicates differing only in case,
		// such as {"A", "a"}, yield one entry. A null or empty array leaves the list unchanged.
		if (statPlatInterface.setEventReportChannels() != null
				&& statPlatInterface.setEventReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface.setEventReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setEventReportChannels()[i])
							&& !eventReportChannels.contains(temp)) {
						eventReportChannels.add(temp);
					}
				}
			}
		}

		// Same matching as above, for purchase reporting.
		if (statPlatInterface.setPurchaseReportChannels() != null
				&& statPlatInterface.setPurchaseReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface.setPurchaseReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setPurchaseReportChannels()[i])
							&& !purchaseReportChannels.contains(temp)) {
						purchaseReportChannels.add(temp);
					}
				}
			}
		}

		// Same matching, for timed custom events.
		if (statPlatInterface.setTrackEventReportChannels() != null
				&& statPlatInterface.setTrackEventReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface.setTrackEventReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setTrackEventReportChannels()[i])
							&& !trackEventReportChannels.contains(temp)) {
						trackEventReportChannels.add(temp);
					}
				}
			}
		}

		// Same matching, for page tracking.
		if (statPlatInterface.setTrackPageChannels() != null
				&& statPlatInterface.setTrackPageChannels().length != 0) {
			for (int i = 0; i < statPlatInterface.setTrackPageChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setTrackPageChannels()[i])
							&& !trackPagChannels.contains(temp)) {
						trackPagChannels.add(temp);
					}
				}
			}
		}

		// Same matching, for speed tests.
		if (statPlatInterface.setTestSpeedReportChannels() != null
				&& statPlatInterface.setTestSpeedReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface
					.setTestSpeedReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setTestSpeedReportChannels()[i])
							&& !testSpeedReportChannels.contains(temp)) {
						testSpeedReportChannels.add(temp);
					}
				}
			}
		}

		// Same matching, for exception reporting and the auto-exception switch.
		if (statPlatInterface.setExceptionReportChannels() != null
				&& statPlatInterface.setExceptionReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface
					.setExceptionReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setExceptionReportChannels()[i])
							&& !exceptionReportChannels.contains(temp)) {
						exceptionReportChannels.add(temp);
					}
				}
			}
		}

		// Same matching, for crash reporting.
		if (statPlatInterface.setCrashReportChannels() != null
				&& statPlatInterface.setCrashReportChannels().length != 0) {
			for (int i = 0; i < statPlatInterface.setCrashReportChannels().length; i++) {
				for (Channel temp : Channel.values()) {
					if (temp.val().equalsIgnoreCase(
							statPlatInterface.setCrashReportChannels()[i])
							&& !crashReportChannels.contains(temp)) {
						crashReportChannels.add(temp);
					}
				}
			}
		}

		// With a null context the channel lists are still filled, but Adjust is never started and
		// no inner stat object is created.
		if (context != null) {
			IMLogger.d("Adjust initialize begin");
			boolean isDebug = MetaDataUtil.readMetaDataFromApplication(context,
					ADJUST_DEBUG_META, false);
			String appToken = MetaDataUtil.readMetaDataFromApplication(context,
					ADJUST_APP_TOKEN_META);
			String environment = MetaDataUtil.readMetaDataFromApplication(
					context, ADJUST_APP_ENVIRONMENT_META);
			AdjustConfig config = new AdjustConfig(context, appToken,
					environment);
			// The debug flag selects VERBOSE logging; otherwise only errors are logged.
			config.setLogLevel(isDebug ? LogLevel.VERBOSE : LogLevel.ERROR);
			IMLogger.d("Adjust appToken : " + appToken + " and Environment : "
					+ environment + " debug mod : " + isDebug);
			// Adjust is started before the lifecycle callbacks are registered, so the first
			// `onResume` they trigger reaches an initialized SDK.
			Adjust.onCreate(config);

			// Only an `Activity` context registers callbacks; with any other `Context` this class
			// never calls `Adjust.onResume` or `onPause`.
			if (context instanceof Activity) {
				// `registerActivityLifecycleCallbacks` exists from API level 14; below it only a
				// warning is logged.
				if (Build.VERSION.SDK_INT >= 14) {
					((Activity) context)
							.getApplication()
							.registerActivityLifecycleCallbacks(
									new Application.ActivityLifecycleCallbacks() {

										// The callbacks are registered on the `Application`, so
										// every activity of the app triggers them, not just the
										// one passed in.
										public void onActivityStopped(
												Activity activity) {
										}

										public void onActivityStarted(
												Activity activity) {
										}

										public void onActivitySaveInstanceState(
												Activity activity,
												Bundle outState) {
										}

										// Each resumed activity tells Adjust the app is in the
										// foreground.
										public void onActivityResumed(
												Activity activity) {
											IMLogger.d("Adjust onResume");
											Adjust.onResume();
										}

										// Each paused activity tells Adjust the app has left the
										// foreground.
										public void onActivityPaused(
												Activity activity) {
											IMLogger.d("Adjust onPaused");
											Adjust.onPause();
										}

										public void onActivityDestroyed(
												Activity activity) {
										}

										public void onActivityCreated(
												Activity activity,
												Bundle savedInstanceState) {
										}
									});
				} else {
					IMLogger.w("your android sdk version is below level 14, maybe you need monitor activityResumed and activityPaused manually");
				}
			}

			if (mInnerStat == null) {
				// The open id is null when no successful login result exists yet, and the event is
				// reported with it anyway.
				mInnerStat = new IMInnerStat(context, getStatVersion());
				mInnerStat.reportEvent(getStatID(), true,
						"initialize", "create", "success", getStatOpenId(),
						IMInnerStat.convertProperties(context));
			}

		}
	}

	/**
	 * Sends a bare Adjust event using `eventName` as its token; `buildInEvent` is not used.
	 */
	@Override
	public void reportEvent(String eventName, boolean buildInEvent) {
		// Only `contains` decides: an empty list fails it on its own, so the other checks never
		// change the outcome.
		if (eventReportChannels != null && eventReportChannels.size() != 0
				&& eventReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.d("Adjust reportEvent  name : " + eventName
					+ "; body is null");
			// Exceptions from Adjust are logged rather than thrown to the caller.
			try {
				Adjust.trackEvent(new AdjustEvent(eventName));
			} catch (Exception e) {
				IMLogger.e("catch exception : " + e.getMessage());
			}
		}
	}

	@Override
	public void reportEvent(String eventName, boolean buildInEvent, String body) {
		if (eventReportChannels != null && eventReportChannels.size() != 0
				&& eventReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.d("Adjust reportEvent  name : " + eventName + "; body : "
					+ body);
			try {
				AdjustEvent event = new AdjustEvent(eventName);
				// The body is stored under the event name as its key, so ("login", "ok") adds the
				// callback parameter login=ok.
				event.addCallbackParameter(eventName, body);
				Adjust.trackEvent(event);
			} catch (Exception e) {
				IMLogger.e("catch exception : " + e.getMessage());
			}
		}
	}

	@Override
	public void reportEvent(String eventName,
			HashMap<String, String> properties, boolean buildInEvent) {
		// `properties` must be non-null, because the log line reads it before the try block.
		if (eventReportChannels != null && eventReportChannels.size() != 0
				&& eventReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.d("Adjust reportEvent  name : " + eventName + "; body : "
					+ properties.toString());
			try {
				AdjustEvent event = new AdjustEvent(eventName);
				Iterator<Map.Entry<String, String>> iter = properties.entrySet()
						.iterator();
				// Each map entry becomes one callback parameter; an empty map sends the event with
				// none.
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					event.addCallbackParameter(entry.getKey(), entry.getValue());
				}
				Adjust.trackEvent(event);
			} catch (Exception e) {
				IMLogger.e("catch exception : " + e.getMessage());
			}
		}
	}

	/**
	 * The order id is used as the Adjust event token and the price string as revenue in the given
	 * currency.
	 */
	@Override
	public void reportPurchase(String orderID, String currencyType,
			String price, boolean isSuccess) {
		if (purchaseReportChannels != null
				&& purchaseReportChannels.size() != 0
				&& purchaseReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.d("Adjust reportPurchase  name : " + orderID
					+ " and the price is : " + price
					+ " and the currencyCode is : " + currencyType);

			try {
				AdjustEvent event = new AdjustEvent(orderID);
				// "6.00" parses to 6.0, while "abc" throws a `NumberFormatException` that is
				// caught and logged, so no event is sent. Other exceptions propagate.
				event.setRevenue(Double.parseDouble(price), currencyType);
				Adjust.trackEvent(event);
			} catch (NumberFormatException e) {
				IMLogger.e("the expense formation what you input is  error, please cheak!");
			}

		}
	}

	/**
	 * Adjust has no timed events, so this only logs a warning when the Adjust channel is
	 * configured.
	 */
	@Override
	public void trackEventBegin(String eventId, String label) {
		if (trackEventReportChannels != null
				&& trackEventReportChannels.size() != 0
				&& trackEventReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust trackEventBegin  name:" + eventId
					+ ", But Adjust does not support this trackEventEnd feature, please try MTA");
		}

	}

	/**
	 * Counterpart of `trackEventBegin`; it also only warns.
	 */
	@Override
	public void trackEventEnd(String eventId, String label) {
		if (trackEventReportChannels != null
				&& trackEventReportChannels.size() != 0
				&& trackEventReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust trackEventEnd  name:" + eventId
					+ ", But Adjust does not support this trackEventEnd feature, please try MTA");
		}

	}

	/**
	 * Page tracking is not forwarded; both page methods only warn, and only when their list
	 * contains Adjust.
	 */
	@Override
	public void trackPageBegin(String pageName) {
		if (trackPagChannels != null
				&& trackPagChannels.size() != 0
				&& trackPagChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust trackPageBegin  name:" + pageName
					+ ", But Adjust does not support this trackPageBegin feature, please try MTA");
		}

	}

	@Override
	public void trackPageEnd(String pageName) {
		if (trackPagChannels != null
				&& trackPagChannels.size() != 0
				&& trackPagChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust trackPageEnd  name:" + pageName
					+ ", But Adjust does not support this trackPageEnd feature, please try MTA");
		}

	}

	/**
	 * Speed results are only echoed in a warning, and a null map throws when it is logged.
	 */
	@Override
	public void speedTest(HashMap<String, Integer> speedTestResult) {
		if (testSpeedReportChannels != null
				&& testSpeedReportChannels.size() != 0
				&& testSpeedReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust speedTest: "
					+ speedTestResult.toString()
					+ ", But Adjust does not support this speedTest feature, please try MTA or Beacon");
		}

	}

	/**
	 * The host list is only echoed in a warning.
	 */
	@Override
	public void speedTest(ArrayList<String> hostList) {
		if (testSpeedReportChannels != null
				&& testSpeedReportChannels.size() != 0
				&& testSpeedReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust speedTest: "
					+ hostList.toString()
					+ ", But Adjust does not support this speedTest feature, please try MTA or Beacon");
		}

	}

	/**
	 * Gated on the crash list, while `reportAutoExceptionReport` below uses the exception list;
	 * neither reports anything to Adjust.
	 */
	@Override
	public void reportCrash(boolean autoReport) {
		if (crashReportChannels != null
				&& crashReportChannels.size() != 0
				&& crashReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust reportCrash switch is: "
					+ (autoReport ? "open" : "close")
					+ "But Adjust does not support this reportException feature, please try other channel");
		}

	}

	/**
	 * Checks the exception list and only logs the switch state.
	 */
	@Override
	public void reportAutoExceptionReport(boolean autoReport) {
		if (exceptionReportChannels != null
				&& exceptionReportChannels.size() != 0
				&& exceptionReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust reportCrash switch is: "
					+ (autoReport ? "open" : "close")
					+ "But Adjust does not support this reportException feature, please try other channel");
		}

	}

	/**
	 * The throwable is only written to the log.
	 */
	@Override
	public void reportException(Throwable throwable) {
		if (exceptionReportChannels != null
				&& exceptionReportChannels.size() != 0
				&& exceptionReportChannels.contains(Channel.eChannel_Adjust)) {
			IMLogger.w("IMAdjust reportException :" + throwable
					+ ", But Adjust does not support this  feature!");
		}

	}

	/**
	 * Returns the open id of the current login result when either return code signals success, and
	 * null otherwise, including before any login.
	 */
	private String getStatOpenId() {
		IMLoginResult loginResult = IMLogin.getLoginResult();
		if (loginResult != null
				&& (loginResult.retCode == IMSDK_SUCCESS_CODE || loginResult.imsdkRetCode == IMSDK_SUCCESS_CODE)) {
			return loginResult.openId;
		} else {
			return null;
		}
	}

	/**
	 * The id is built from the channel name, giving "stat_adjust".
	 */
	private String getStatID() {
		return "stat_" + this.getChannel().toLowerCase();
	}

	/**
	 * This backend supplies no device identifier, so the call always returns null.
	 */
	@Override
	public String getStatIMEI() {
		return null;
	}

	/**
	 * No MID is available from Adjust here, so the call always returns null.
	 */
	@Override
	public String getStatMID() {
		return null;
	}

	private String getChannel() {
		return CHANNEL;
	}

	/**
	 * Passed to `IMInnerStat` when it is created in `init`.
	 */
	private String getStatVersion() {
		return VERSION;
	}

}
