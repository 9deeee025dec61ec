/*
 * Shows agreement screens for the signed-in player and answers the host app's queries about them.
 * There are four screens: terms of service, location-info consent, a child-privacy age check with
 * a follow-up guardian email page, and a purchase-limit page. The static show call maps a location
 * number to one private flow, and each flow reports OPENED, CLOSED or FAILED through a
 * TermsOfServiceEventListener. Flows read endpoint URLs and switches from SessionImpl and keep
 * per-player state through TosDataManager, and they refresh that state from the server. When the
 * session is not ready, a flow queues a retry of itself on the session queue, and it builds
 * dialogs and web views on a main-looper handler. Session callbacks refresh the cached
 * child-privacy and purchase-limit values, while onDeepLink and execute expose the same checks to
 * links and to a listener-based API.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosDeepLinkManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosNetwork;
import com.zalvovan.uiview.tos.buylimit.BuyLimitContents;
import com.zalvovan.uiview.tos.coppa.ChildrenPrivacyProtectionAge;
import com.zalvovan.uiview.tos.coppa.CoppaEmailContents;
import com.zalvovan.uiview.tos.tos.TermsOfServiceContents;
import com.zalvovan.uiview.tos.tos.TermsOfServiceKrDialog;
import com.zalvovan.util.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plug-in entry point and singleton. The private constructor plus TermsOfServiceHolder make
 * getInstance the only way to reach the shared instance, so the dialog references and progress
 * flags below are shared by every caller.
 */
public class TermsOfService implements IUIView, IDeepLink {

    /**
     * Logged at construction and compared by isNewVersion with the value stored on the device, so
     * changing it makes the next signed session report a new version once.
     */
    public static final String VERSION = "4.7.0.1.8";
    private static final String TAG = TermsOfService.class.getName();
    /**
     * Location ids compared by show and by the deep-link handler; setLocation assigns them as four
     * consecutive numbers. Until setLocation runs they are all 0, so a location of 0 matches
     * TERMS_OF_SERVICE first in the dispatch chain.
     */
    public static int TERMS_OF_SERVICE;
    public static int LOCATION_INFO;
    public static int COPPA;
    public static int BUY_LIMIT;

    /**
     * Starts true and is set to false by reportPlatformLogAtCrashReport the first time the
     * reflective lookup or call throws; callers check it before reporting, so after one failure no
     * further reflection is attempted. Nothing shown sets it back to true. It is volatile so a
     * write made on one thread is visible to callbacks running on another.
     */
    private static volatile boolean containsCrashReportSDK = true;

    /**
     * Bound to the main looper so every Runnable posted here (dialog creation, web view display,
     * listener delivery in responseExecute) runs on the UI thread, whatever thread the caller or
     * network callback was on.
     */
    private final Handler handler;

    /**
     * Kept so close, onDestroy and onConfigurationChanged can reach a dialog that is on screen,
     * and so a second show call can detect that one is already showing and fail instead of
     * stacking another.
     */
    private TermsOfServiceKrDialog termsOfServiceKrDialog;
    /**
     * Cleared by the dialog's own dismiss listener and set to null when the activity is finishing,
     * so a non-null value that is showing means the age check is on screen.
     */
    private ChildrenPrivacyProtectionAge childrenPrivacyProtectionAge;

    /**
     * Set to true while a show request waits in the session queue for initialization and reset
     * when the flow proceeds or fails. A direct call (isAfterInit false) that finds it true fails
     * at once, which keeps a waiting request from being joined by a duplicate.
     */
    private boolean isAddedCOPPAView = false;
    private boolean isAddedTermsOfServiceView = false;

    /**
     * Receiver for results of execute; responseExecute drops results silently while this is null.
     */
    private TermsOfServiceListener termsOfServiceListener;

    /**
     * Only TermsOfServiceHolder calls this, so the handler is created once, on whatever thread
     * first calls getInstance, but always tied to the main looper.
     */
    private TermsOfService() {
        handler = new Handler(Looper.getMainLooper());
        Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
    }

    public String getCallback() {
        return null;
    }

    @Override
    public void setLocation(int terms, int coppa) {
        TERMS_OF_SERVICE = terms;
        LOCATION_INFO = terms + 1;
        COPPA = terms + 2;
        BUY_LIMIT = terms + 3;
    }

    /**
     * 지정한 location 의 약관 관련 화면을 표시합니다.
     *
     * @see TermsOfServiceEventListener
     * @see TermsOfServiceState
     */
    public static void show(int location, TermsOfServiceEventListener listener) {
        // A missing foreground activity fails the call before any flow starts, because every flow
        // needs an activity to host its dialog or web view.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        // The ids are compared in a fixed order, so if two ids were equal the earlier branch would
        // win. TERMS_OF_SERVICE and COPPA go through flows that may wait for session
        // initialization; the other two do not.
        TermsOfService instance = TermsOfService.getInstance();
        if (location == TERMS_OF_SERVICE) {
            instance.show(location, listener, false);
        } else if (location == LOCATION_INFO) {
            instance.showLocationInfo(location, listener);
        } else if (location == COPPA) {
            instance.showCoppa(listener, false);
        } else if (location == BUY_LIMIT) {
            instance.showBuyLimit(listener);
        } else {
            com.zalvovan.Log.e(TAG, "Location is not defined.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }
        }
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        TermsOfServiceEventListener eventListener = new TermsOfServiceEventListener() {
            @Override
            public void onEvent(TermsOfServiceState state) {
                if (listener == null) {
                    return;
                }
                switch (state) {
                    case OPENED:
                        listener.onOpened();
                        break;
                    case CLOSED:
                        listener.onClosed();
                        break;
                    case FAILED:
                        listener.onFailed();
                        break;
                }
            }
        };
        show(location, eventListener);
    }

    /**
     * Sends a log line to an optional crash-report library found by reflection at call time, so
     * this class runs whether or not that library is packaged. An empty reason or a code of 0 is
     * ignored. Any exception, including ClassNotFoundException or NoSuchMethodException, marks the
     * library absent for the rest of the process.
     */
    private static void reportPlatformLogAtCrashReport(String reason, int code) {
        if (TextUtils.isEmpty(reason) || code == 0) {
            return;
        }
        try {
            Class cls = Class.forName("net.zalvovan.crash.CrashReporter");
            Method method = cls.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
            // The first argument is null because the target method is static; the fixed strings
            // and the caller's code and reason fill the four parameters looked up above.
            method.invoke(null, "show", "NETMARBLES_DOMAIN", code, reason);
        } catch (Exception e) {
            containsCrashReportSDK = false;
        }
    }

    /**
     * Forwards a caught exception to the same optional library. Failures are swallowed without
     * touching containsCrashReportSDK, so this method keeps trying reflection on every call.
     */
    private static void reportHandledException(Exception exception) {
        try {
            Class cls = Class.forName("net.zalvovan.crash.CrashReporter");
            Method method = cls.getDeclaredMethod("logHandledException", Throwable.class);
            method.invoke(null, exception);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the session's "useCoppa" value. Only a case-insensitive "true" turns the check on;
     * empty, null, "false" or any other text such as "yes" leaves it false.
     */
    boolean coppaEnable() {
        String useCoppaString = SessionImpl.getInstance().getUrl("useCoppa");
        com.zalvovan.Log.v(TAG, "useCoppa : " + useCoppaString);
        boolean useCoppa = false;
        if (TextUtils.isEmpty(useCoppaString)) {
            useCoppa = false;
        } else if (useCoppaString.equalsIgnoreCase("true")) {
            useCoppa = true;
        } else if (useCoppaString.equalsIgnoreCase("false")) {
            useCoppa = false;
        }
        return useCoppa;
    }

    /**
     * Same parsing as coppaEnable for "integrateLBS": only a case-insensitive "true" gives true.
     * When true, a KR player must also have given the location agreement for the terms check in
     * show to count as agreed.
     */
    private boolean isIntegrateLBS() {
        String integrateLBSString = SessionImpl.getInstance().getUrl("integrateLBS");
        com.zalvovan.Log.v(TAG, "integrateLBS : " + integrateLBSString);
        boolean integrateLBS = false;
        if (TextUtils.isEmpty(integrateLBSString)) {
            integrateLBS = false;
        } else if (integrateLBSString.equalsIgnoreCase("true")) {
            integrateLBS = true;
        } else if (integrateLBSString.equalsIgnoreCase("false")) {
            integrateLBS = false;
        }
        return integrateLBS;
    }

    /**
     * "coppaCountries" is parsed as a JSON object that maps a country code to an age limit. The
     * result is 16 when the value is empty or the player's country key is absent, because getInt
     * throws and the default stays. Example: {"US":13} with country US gives 13; with country FR
     * it gives 16 and reports the exception.
     */
    private int getAgeFromCountry() {
        String coppaCountriesString = SessionImpl.getInstance().getUrl("coppaCountries");
        int age = 16;
        if (TextUtils.isEmpty(coppaCountriesString)) {
            return age;
        }

        try {
            JSONObject coppaCountries = new JSONObject(coppaCountriesString);
            age = coppaCountries.getInt(SessionImpl.getInstance().getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
            reportHandledException(e);
        }
        return age;
    }

    /**
     * True only when the same JSON object has a key equal to the session country code; an empty
     * value or unparseable JSON gives false, so the age check is skipped.
     */
    boolean isCoppaTargetCountry() {
        String coppaCountriesString = SessionImpl.getInstance().getUrl("coppaCountries");
        com.zalvovan.Log.v(TAG, "coppaCountries : " + coppaCountriesString);
        boolean isTarget = false;
        if (TextUtils.isEmpty(coppaCountriesString)) {
            return isTarget;
        }
        try {
            JSONObject coppaCountries = new JSONObject(coppaCountriesString);
            isTarget = coppaCountries.has(SessionImpl.getInstance().getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
            reportHandledException(e);
        }
        return isTarget;
    }

    /**
     * The four wrappers below read and write child-privacy values keyed by the current player ID,
     * so switching players gives each player separate stored state.
     */
    private int getCoppaStatus() {
        return TosDataManager.getCoppaStatus(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID());
    }

    private boolean saveCoppaStatus(int coppaStatus) {
        return TosDataManager.setCoppaStatus(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID(), coppaStatus);
    }

    private int getCoppaAge() {
        return TosDataManager.getCoppaAge(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID());
    }

    private boolean saveCoppaAge(int age) {
        return TosDataManager.setCoppaAge(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID(), age);
    }

    /**
     * Shows the age-check dialog. Choosing "below" stores CHILD_AGE_SELECTED and the age, then
     * opens the guardian email page; choosing "above" stores ADULT_AND_AGREED and reports CLOSED.
     * The activity is captured before posting, so the dialog attaches to the activity that was
     * current at call time.
     */
    private void showCppAge(final TermsOfServiceEventListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The age limit is computed inside the posted Runnable, so it reflects the session
                // country when the dialog is built, not when the call was made.
                final int age = getAgeFromCountry();
                // Material full-screen theme on API 21 and up, otherwise a translucent no-title
                // theme, so the dialog covers the screen on both kinds of device. The same choice
                // is made in show.
                int theme = 0;
                if (Build.VERSION.SDK_INT >= 21) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                } else {
                    theme = android.R.style.Theme_Translucent_NoTitleBar;
                }


                childrenPrivacyProtectionAge = new ChildrenPrivacyProtectionAge(activity, age, theme, new ChildrenPrivacyProtectionAge.Listener() {
                    @Override
                    public void onClosed(boolean isAboveAge) {
                        // Both stored values are written before the email page opens, so if the
                        // app stops now, the next doCoppa call finds CHILD_AGE_SELECTED and asks
                        // the server instead of asking the age again.
                        if (!isAboveAge) {
                            // 기준 연령 미만
                            saveCoppaStatus(COPPA_STATUS.CHILD_AGE_SELECTED);
                            saveCoppaAge(age);

                            Map<String, Object> params = new HashMap<>();
                            params.put("serviceGroupCode", "COPPA");
                            params.put("serviceCode", "TermsOfServiceKit");
                            params.put("eventType", "SELECT_BELOW_AGE");
                            TosLog.send(401, 1, params);

                            // isFromShowCppAge is true because this dialog has already reported
                            // OPENED; the email page then reports only its final CLOSED or FAILED,
                            // so the listener sees a single OPENED for the whole age-then-email
                            // sequence.
                            showCppEmail(listener, age, true);
                        } else {
                            // 기준 연령 이상
                            saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);

                            Map<String, Object> params = new HashMap<>();
                            params.put("serviceGroupCode", "COPPA");
                            params.put("serviceCode", "TermsOfServiceKit");
                            params.put("eventType", "SELECT_ABOVE_AGE");
                            TosLog.send(401, 1, params);

                            if (listener != null) {
                                listener.onEvent(TermsOfServiceState.CLOSED);
                            }
                        }
                    }
                });
                // Cancelling the dialog (for example with the back key) counts as failure, and
                // nothing is stored, so the status stays as it was and the check will run again
                // later.
                childrenPrivacyProtectionAge.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                    }
                });
                // Clearing the field on dismiss lets showCoppa and onConfigurationChanged tell
                // that no age dialog is on screen any more.
                childrenPrivacyProtectionAge.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        childrenPrivacyProtectionAge = null;
                    }
                });
                // Showing a dialog for a finishing activity is not possible, so that case reports
                // FAILED and drops the dialog object without showing it.
                if (!activity.isFinishing()) {

                    // The window is made not focusable while show adds it and focusable again
                    // right after, so the dialog appears without taking focus at the moment it is
                    // added and then accepts input normally.
                    childrenPrivacyProtectionAge.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    childrenPrivacyProtectionAge.show();
                    childrenPrivacyProtectionAge.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    Map<String, Object> params = new HashMap<>();
                    params.put("serviceGroupCode", "COPPA");
                    params.put("serviceCode", "TermsOfServiceKit");
                    params.put("eventType", "IMPRESS_AGE_CONFIRM_DIALOG");
                    TosLog.send(401, 1, params);

                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.OPENED);
                    }
                } else {
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                    childrenPrivacyProtectionAge = null;
                }
            }
        });
    }

    /**
     * Opens the guardian email web page. coppaAge is sent to the server as a query value. When
     * isFromShowCppAge is true, OPENED and FAILED from the web view are not forwarded, because the
     * age dialog already reported OPENED.
     */
    private void showCppEmail(final TermsOfServiceEventListener listener, final int coppaAge, final boolean isFromShowCppAge) {
        String baseUrl = getCoppaUrl();

        if (TextUtils.isEmpty(baseUrl)) {
            com.zalvovan.Log.e(TAG, "coppaUrl is null or empty");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        String gameCode = Configuration.getGameCode();
        String playerId = SessionImpl.getInstance().getPlayerID();
        String language = Locale.getDefault().toString();
        String countryCode = SessionImpl.getInstance().getCountryCode();

        // Values are formatted in Locale.US and placed into the query as they are. Example: base
        // "B", game "g", player "p", language "en_US", country "US", age 13 gives
        // "B/coppa?gameCode=g&playerId=p&language=en_US&countryCode=US&coppaAge=13".
        final String url = String.format(Locale.US, "%s/coppa?gameCode=%s&playerId=%s&language=%s&countryCode=%s&coppaAge=%d", baseUrl, gameCode, playerId, language, countryCode, coppaAge);
        com.zalvovan.Log.v(TAG, " url : " + url);

        handler.post(new Runnable() {
            @Override
            public void run() {
                CoppaEmailContents.Listener contentsListener = new CoppaEmailContents.Listener() {
                    @Override
                    public void onReportPlatformLog(String reason, int code) {
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport(reason, code);
                        }
                    }

                    @Override
                    public void onReportHandledException(Exception exception) {
                        reportHandledException(exception);
                    }
                };
                WebView.contents(new CoppaEmailContents(url, contentsListener)).listener(new OnWebViewEventListener() {
                    @Override
                    public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                        // Result code 1 on close means the page completed, so CHILD_AND_AGREED is
                        // stored before the null-listener check; the status is saved even when
                        // nobody is listening.
                        if (webViewState == WebViewState.CLOSED && webViewResult.getResultCode() == 1) {
                            saveCoppaStatus(COPPA_STATUS.CHILD_AND_AGREED);
                        }
                        if (listener == null) {
                            return;
                        }

                        switch (webViewState) {
                            case OPENED:
                                if (!isFromShowCppAge) {
                                    listener.onEvent(TermsOfServiceState.OPENED);
                                }
                                break;
                            case FAILED:
                                if (!isFromShowCppAge) {
                                    listener.onEvent(TermsOfServiceState.FAILED);
                                }
                                break;
                            case CLOSED:
                                // Any close result other than 1 is reported as FAILED, so closing
                                // the page early does not count as completing it.
                                if (webViewResult.getResultCode() == 1) {
                                    listener.onEvent(TermsOfServiceState.CLOSED);
                                } else {
                                    listener.onEvent(TermsOfServiceState.FAILED);
                                }
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Shows a plain alert telling the player that the guardian cancelled consent. Its texts are
     * looked up by resource name through the activity's base context. Confirming reports CLOSED
     * and then opens the parent-canceled deep link; cancelling reports FAILED.
     */
    private void showCppParentCanceled(final TermsOfServiceEventListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final Context baseContext = activity.getBaseContext();

                final String title = baseContext.getString(Utils.getResourceId(baseContext, "string", "nm_tos_cpp_6"));
                final String message = baseContext.getString(Utils.getResourceId(baseContext, "string", "nm_tos_cpp_7"));
                final String confirm = baseContext.getString(Utils.getResourceId(baseContext, "string", "nm_tos_cpp_8"));
                builder.setTitle(title);
                builder.setMessage(message);
                // The listener is told CLOSED before the deep link starts, so the caller's handler
                // runs before whatever the deep link opens.
                builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.CLOSED);
                        }

                        TosDeepLinkManager.startDeepLink(TosDeepLinkManager.getParentCanceledUri());
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                // The label's case change is turned off once the dialog exists, because getButton
                // returns the button only after the dialog has been created and shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        if (positiveButton != null) {
                            positiveButton.setAllCaps(false);
                        }
                    }
                });

                // OPENED is reported only after show succeeds; a finishing activity reports FAILED
                // and the dialog is never shown.
                if (!activity.isFinishing()) {
                    dialog.show();

                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.OPENED);
                    }
                } else {
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                }
            }
        });
    }

    private String getCoppaUrl() {
        return SessionImpl.getInstance().getUrl("coppaUrl");
    }

    /**
     * Asks the server for the player's child-privacy status and converts the reply into (result,
     * status). A resultCode of 200 gives resultData.state, and 1000 gives ADULT_AND_AGREED. Any
     * other code, a JSON error or a transport failure gives a failed Result with status -1.
     * Callers use the status only when result.isSuccess() is true, and requestStatusListener must
     * not be null.
     */
    private void requestCoppaStatus(final RequestStatusListener requestStatusListener) {

        TosNetwork.requestCoppaStatus(getCoppaUrl(), SessionImpl.getInstance().getPlayerID(), Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseBody) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            int status = jsonObject.getJSONObject("resultData").getInt("state");
                            requestStatusListener.onReceived(result, status);
                        } else if (resultCode == 1000) {
                            requestStatusListener.onReceived(result, COPPA_STATUS.ADULT_AND_AGREED);
                        } else {
                            String message = "[COPPA] Request status fail : " + resultCode;
                            com.zalvovan.Log.w(TAG, message);
                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5103003);
                            }
                            // A service-level error is wrapped in a new failed Result, so callers'
                            // isSuccess check treats it like a network failure even though the
                            // HTTP call itself succeeded.
                            Result requestFailResult = new Result(Result.SERVICE, resultCode, message);
                            requestStatusListener.onReceived(requestFailResult, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportHandledException(e);
                        Result jsonErrorResult = new Result(Result.JSON_PARSING_FAIL, "");
                        requestStatusListener.onReceived(jsonErrorResult, -1);
                    }
                } else {
                    String message = "[COPPA] Request status fail : " + result;
                    com.zalvovan.Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5103003);
                    }
                    requestStatusListener.onReceived(result, -1);
                }
            }
        });
    }

    /**
     * Child-privacy flow driven by the status stored for this player. Each case either finishes
     * with a listener event, shows one of the three screens, or asks the server and then
     * re-dispatches. Cases that ask the server report CLOSED when the request fails, so a network
     * problem does not block the player.
     */
    private void doCoppa(final TermsOfServiceEventListener listener) {
        int status = getCoppaStatus();
        com.zalvovan.Log.v(TAG, "coppaStatus : " + status);
        switch (status) {
            // First run for this player: if the check is off, or the country is not listed,
            // ADULT_AND_AGREED is stored so later calls finish at once; only a listed country
            // shows the age dialog.
            case COPPA_STATUS.NONE:
                boolean coppaEnable = coppaEnable();

                if (coppaEnable) {
                    boolean inCoppaTargetCountry = isCoppaTargetCountry();

                    if (inCoppaTargetCountry) {
                        showCppAge(listener);
                    } else {
                        // Not target country
                        saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport("[COPPA] Not target country : " + SessionImpl.getInstance().getCountryCode(), -5103002);
                        }
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.CLOSED);
                        }
                    }
                } else {
                    // Disable
                    saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport("[COPPA] Disabled.", -5103001);
                    }
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                }
                break;
            // The player chose "below age" but the guardian step was never finished, so the email
            // page reopens with the stored age; isFromShowCppAge is false here, so its OPENED and
            // FAILED reach the listener.
            case COPPA_STATUS.CHILD_AND_NOT_CONFIRM:
                showCppEmail(listener, getCoppaAge(), false);
                break;
            case COPPA_STATUS.CHILD_AND_PARENT_CANCELED:
                showCppParentCanceled(listener);
                break;
            // A stored agreement is re-checked with the server each time. A guardian cancellation
            // is stored and shown; any other returned status is stored and reported CLOSED.
            case COPPA_STATUS.CHILD_AND_AGREED:
                requestCoppaStatus(new RequestStatusListener() {
                    @Override
                    public void onReceived(Result result, int returnStatus) {
                        if (result.isSuccess()) {
                            if (returnStatus == COPPA_STATUS.CHILD_AND_PARENT_CANCELED) {
                                saveCoppaStatus(COPPA_STATUS.CHILD_AND_PARENT_CANCELED);

                                showCppParentCanceled(listener);
                            } else {
                                saveCoppaStatus(returnStatus);

                                if (listener != null) {
                                    listener.onEvent(TermsOfServiceState.CLOSED);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onEvent(TermsOfServiceState.CLOSED);
                            }
                        }
                    }
                });
                break;
            case COPPA_STATUS.ADULT_AND_AGREED:
                if (listener != null) {
                    listener.onEvent(TermsOfServiceState.CLOSED);
                }
                break;
            // Set by onUpdatedSession before its server request finishes. A successful reply
            // replaces it and doCoppa runs again on the new value; a failed reply leaves it
            // stored, so the next call asks again.
            case COPPA_STATUS.CHANNEL_LOAD_COMPLETED:
                requestCoppaStatus(new RequestStatusListener() {
                    @Override
                    public void onReceived(Result result, int returnStatus) {
                        if (result.isSuccess()) {
                            saveCoppaStatus(returnStatus);
                            doCoppa(listener);
                        } else {
                            if (listener != null) {
                                listener.onEvent(TermsOfServiceState.CLOSED);
                            }
                        }
                    }
                });
                break;
            // A server ADULT_AND_AGREED reply (for example resultCode 1000) is stored as NONE, not
            // ADULT_AND_AGREED. Example: stored 7, reply status 2, so NONE is saved and the
            // recursive doCoppa re-runs the first-time check, showing the age dialog again in a
            // listed country.
            case COPPA_STATUS.CHILD_AGE_SELECTED:
                requestCoppaStatus(new RequestStatusListener() {
                    @Override
                    public void onReceived(Result result, int returnStatus) {
                        if (result.isSuccess()) {
                            if (returnStatus == COPPA_STATUS.ADULT_AND_AGREED) {
                                saveCoppaStatus(COPPA_STATUS.NONE);
                            } else {
                                saveCoppaStatus(returnStatus);
                            }
                            doCoppa(listener);
                        } else {
                            if (listener != null) {
                                listener.onEvent(TermsOfServiceState.CLOSED);
                            }
                        }
                    }
                });
                break;
            // Any stored value outside the known statuses is reset to NONE and reported FAILED, so
            // the next call starts the flow from the beginning.
            default:
                saveCoppaStatus(COPPA_STATUS.NONE);
                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport("[COPPA] Status is invalid : " + status, -5103004);
                }
                if (listener != null) {
                    listener.onEvent(TermsOfServiceState.FAILED);
                }
                break;
        }
    }

    /**
     * Reads "useBuyLimit" the same way as coppaEnable: only a case-insensitive "true" enables the
     * purchase-limit feature.
     */
    boolean buyLimitEnable() {
        String useBuyLimit = SessionImpl.getInstance().getUrl("useBuyLimit");
        com.zalvovan.Log.d(TAG, "useBuyLimit : " + useBuyLimit);
        boolean enable = false;
        if (TextUtils.isEmpty(useBuyLimit)) {
            enable = false;
        } else if (useBuyLimit.equalsIgnoreCase("true")) {
            enable = true;
        } else if (useBuyLimit.equalsIgnoreCase("false")) {
            enable = false;
        }
        return enable;
    }

    private String getBuyLimitUrl() {
        return SessionImpl.getInstance().getUrl("buyLimitUrl");
    }

    /**
     * "buyLimitCountries" is a comma-separated list matched exactly against the joined country
     * code. Entries are not trimmed: "KR,US" matches "US", but in "KR, US" the second entry is "
     * US".
     */
    boolean isBuyLimitTargetCountry() {
        String buyLimitCountries = SessionImpl.getInstance().getUrl("buyLimitCountries");
        if (TextUtils.isEmpty(buyLimitCountries)) {
            return false;
        }

        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        String[] datas = buyLimitCountries.split(",");
        List<String> countries = Arrays.asList(datas);
        return countries.contains(joinedCountryCode);

    }

    /**
     * Asks the server for the purchase-limit level. On 200 the level and its expiry are stored and
     * returned. On 1000 SHOW_BUY_LIMIT is stored with expiry -1. On any other outcome, it falls
     * through to the cached value below. The listener gets exactly one onReceived in every path.
     */
    private void requestBuyLimitLevelFormServer(final RequestBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();

        TosNetwork.requestBuyLimitLevel(getBuyLimitUrl(), playerId, Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseBody) {

                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            int level = resultData.getInt("userLevel");
                            long expire = resultData.getLong("expiration");
                            TosDataManager.setBuyLimitLevel(context, playerId, level);
                            TosDataManager.setBuyLimitExpire(context, playerId, expire);
                            listener.onReceived(level);
                            // Returning here keeps the success paths from running the cached-value
                            // fallback after the listener has already been called.
                            return;
                        } else if (resultCode == 1000) {
                            TosDataManager.setBuyLimitLevel(context, playerId, BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                            TosDataManager.setBuyLimitExpire(context, playerId, -1L);
                            listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                            return;
                        } else {
                            String message = "[BUYLIMIT] Request level fail : " + resultCode;
                            com.zalvovan.Log.w(TAG, message);
                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5104008);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportHandledException(e);
                    }
                } else {
                    String message = "[BUYLIMIT] Request level fail : " + result;
                    com.zalvovan.Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5104008);
                    }
                }

                // Fallback when the server gave no usable level. A negative expiry means nothing
                // valid is stored, and a past expiry means the stored level has lapsed; both reset
                // to SHOW_BUY_LIMIT. Example: an expiry 60000 ms ahead of
                // Utils.getCurrentTimeMillis() returns the saved level unchanged.
                long expire = TosDataManager.getBuyLimitExpire(context, playerId);
                if (expire < 0) {
                    // 없거나 들어온데이터가 이상한 경우
                    com.zalvovan.Log.d(TAG, "Expired : " + expire);
                    TosDataManager.setBuyLimitLevel(context, playerId, BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                    TosDataManager.setBuyLimitExpire(context, playerId, -1L);
                    listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                } else if (expire >= Utils.getCurrentTimeMillis()) {
                    // 저장되있는 데이터의 만료시간이 아직 지나지 않은 경우
                    int savedLevel = TosDataManager.getBuyLimitLevel(context, playerId);
                    com.zalvovan.Log.d(TAG, "Not Expired : " + savedLevel);
                    listener.onReceived(savedLevel);
                } else {
                    com.zalvovan.Log.d(TAG, "Expired : " + expire);
                    TosDataManager.setBuyLimitLevel(context, playerId, BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                    TosDataManager.setBuyLimitExpire(context, playerId, -1L);
                    listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                }
            }
        });
    }

    /**
     * Decides the purchase-limit level for the current player. The feature switched off or a
     * country not listed gives TWENTY_YEARS_OLD_OR_OLDER, so no page is needed. Otherwise the
     * stored level decides whether a server request is made.
     */
    private void requestBuyLimitLevel(final RequestBuyLimitLevelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();

        boolean enable = buyLimitEnable();
        if (!enable) {
            com.zalvovan.Log.w(TAG, "[BUYLIMIT] Disabled");
            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport("[BUYLIMIT] Disabled", -5104002);
            }
            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        }

        boolean inTarget = isBuyLimitTargetCountry();
        if (!inTarget) {
            String message = "[BUYLIMIT] Not target country : " +
                    SessionImpl.getInstance().getJoinedCountryCode();
            com.zalvovan.Log.w(TAG, message);
            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(message, -5104003);
            }
            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        }

        // Example routing: stored -10 asks the server; stored -1 returns SHOW_BUY_LIMIT without a
        // request; stored 0 returns 0; stored 1 or 2 asks the server again to refresh the level.
        int level = TosDataManager.getBuyLimitLevel(context, playerId);
        com.zalvovan.Log.d(TAG, "saved BuyLimitLevel : " + level);

        // -10 : 세션 갱신 후 아직 서버에서 레벨을 받아오지 않은 상태
        if (level == -10) {
            requestBuyLimitLevelFormServer(listener);
        } else if (level < 0) {
            listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
        } else if (level == BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER) {
            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
        } else {
            requestBuyLimitLevelFormServer(listener);
        }
    }

    /**
     * Shows the purchase-limit page when the level requires it. A player without a game token
     * fails before any request. Any level other than SHOW_BUY_LIMIT reports CLOSED without showing
     * anything.
     */
    private void showBuyLimit(final TermsOfServiceEventListener listener) {
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            String reason = "[BUYLIMIT] Not be signIn";
            com.zalvovan.Log.w(TAG, reason);
            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(reason, -5104001);
            }
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        requestBuyLimitLevel(new RequestBuyLimitLevelListener() {
            @Override
            public void onReceived(int level) {
                if (level == BUY_LIMIT_STATUS.SHOW_BUY_LIMIT) {
                    final String baseUrl = getBuyLimitUrl();

                    if (TextUtils.isEmpty(baseUrl)) {
                        com.zalvovan.Log.e(TAG, "buyLimitUrl is null or empty");
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                        return;
                    }

                    String gameCode = Configuration.getGameCode();
                    String playerId = SessionImpl.getInstance().getPlayerID();
                    String language = Locale.getDefault().toString();

                    // The game token is part of the page URL, so the page can act for the
                    // signed-in player; the same Locale.US formatting as the email page applies.
                    final String url = String.format(Locale.US, "%s/buylimit?gameCode=%s&playerId=%s&language=%s&gameToken=%s", baseUrl, gameCode, playerId, language, gameToken);
                    com.zalvovan.Log.v(TAG, " url : " + url);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The page reports the level and expiry the player confirmed, and
                            // these overwrite the stored values, so later requestBuyLimitLevel
                            // calls see them without asking the server.
                            BuyLimitContents.Listener contentsListener = new BuyLimitContents.Listener() {
                                @Override
                                public void onReceived(int level, long expire) {
                                    Context context = ActivityManager.getInstance().getApplicationContext();
                                    String playerId = SessionImpl.getInstance().getPlayerID();
                                    TosDataManager.setBuyLimitLevel(context, playerId, level);
                                    TosDataManager.setBuyLimitExpire(context, playerId, expire);
                                }

                                @Override
                                public void onReportPlatformLog(String reason, int code) {
                                    if (containsCrashReportSDK) {
                                        reportPlatformLogAtCrashReport(reason, code);
                                    }
                                }

                                @Override
                                public void onReportHandledException(Exception exception) {
                                    reportHandledException(exception);
                                }
                            };

                            WebView.contents(new BuyLimitContents(url, contentsListener)).listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                                    // The impression log is sent on OPENED before the
                                    // null-listener check, so it is recorded even when the caller
                                    // passed no listener.
                                    if (webViewState == WebViewState.OPENED) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("serviceGroupCode", "BUYLIMIT");
                                        params.put("serviceCode", "TermsOfServiceKit");
                                        params.put("eventType", "IMPRESS_AGE_CONFIRM_DIALOG");
                                        TosLog.send(401, 1, params);
                                    }
                                    if (listener == null) {
                                        return;
                                    }
                                    switch (webViewState) {
                                        case OPENED:
                                            listener.onEvent(TermsOfServiceState.OPENED);
                                            break;
                                        case FAILED:
                                            listener.onEvent(TermsOfServiceState.FAILED);
                                            break;
                                        case CLOSED:
                                            // Only result code 1 on close counts as completed; any
                                            // other code reports FAILED, as in the other web-view
                                            // flows.
                                            if (webViewResult.getResultCode() == 1) {
                                                listener.onEvent(TermsOfServiceState.CLOSED);
                                            } else {
                                                listener.onEvent(TermsOfServiceState.FAILED);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                        }
                    });
                } else {
                    com.zalvovan.Log.d(TAG, "Level exist : " + level);
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                }
            }
        });
    }

    /**
     * Location-info consent for KR players only; any other country reports CLOSED at once. With a
     * local agreement the call finishes CLOSED. A server-only agreement is copied to local
     * storage. With neither, the server is asked and the consent screen opens when it reports no
     * agreement yet.
     */
    private void showLocationInfo(final int location, final TermsOfServiceEventListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (!"KR".equals(SessionImpl.getInstance().getCountryCode())) {
            com.zalvovan.Log.d(TAG, "countryCode != KR");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }
            return;
        }

        // Both flags are read per player. The local flag is the one the other checks rely on, and
        // the server flag records that the agreement was registered remotely.
        boolean localAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        boolean serverAgree = TosDataManager.getServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());

        if (localAgree) {
            com.zalvovan.Log.d(TAG, "local agree is true");
            if (serverAgree) {
                com.zalvovan.Log.d(TAG, "server agree is true");
                com.zalvovan.Log.d(TAG, "The user has already agreed");
            } else {
                com.zalvovan.Log.d(TAG, "server agree is false");
            }
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }

        } else {
            com.zalvovan.Log.d(TAG, "local agree is false");
            if (serverAgree) {
                TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                if (listener != null) {
                    listener.onEvent(TermsOfServiceState.CLOSED);
                }
            } else {
                final String url = SessionImpl.getInstance().getUrl("agreementUrl");
                // Only null is rejected here; an empty URL is passed on to the request.
                if (url == null) {
                    com.zalvovan.Log.w(TAG, "agreementUrl is null");
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                    return;
                }
                String playerId = SessionImpl.getInstance().getPlayerID();
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                String gameToken = SessionImpl.getInstance().getGameToken();

                if (TextUtils.isEmpty(gameToken)) {
                    com.zalvovan.Log.d(TAG, "gameToken is null or empty");
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                    return;
                }

                if (playerId != null && gameCode != null) {
                    TosNetwork.requestLBSAgreement(url, playerId, gameCode, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(Result result, String body) {
                            com.zalvovan.Log.v(TAG, "requestLBSAgreement response : " + body);
                            if (result.isSuccess()) {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // A missing errorCode reads as -1 and falls into the error
                                    // branch. 0 stores both flags, and 30001 opens the consent
                                    // screen through the private show with this same location.
                                    int errorCode = json.optInt("errorCode", -1);
                                    if (errorCode == 0) {
                                        com.zalvovan.Log.d(TAG, "The user has already agreed");
                                        TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                                        TosDataManager.setServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                                        if (listener != null) {
                                            listener.onEvent(TermsOfServiceState.CLOSED);
                                        }
                                    } else if (30001 == errorCode) {
                                        // 아직 동의하지 않은 경우 약관 화면을 표시
                                        show(location, listener, false);
                                    } else {
                                        String message = "ZalvovanS.Tag Server error(" + errorCode + ") : " + json.optString("errorMessage");
                                        com.zalvovan.Log.w(TAG, message);
                                        if (listener != null) {
                                            listener.onEvent(TermsOfServiceState.FAILED);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onEvent(TermsOfServiceState.FAILED);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onEvent(TermsOfServiceState.FAILED);
                                }
                            }
                        }
                    });
                } else {
                    com.zalvovan.Log.w(TAG, "playerId or gameCode null");
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                }
            }
        }
    }

    @Override
    public void close() {

        WebViewBroadcast.requestClose(null);

        if (termsOfServiceKrDialog != null) {
            termsOfServiceKrDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Same steps as close, so leaving the activity does not leave the web view or dialog open.
        WebViewBroadcast.requestClose(null);

        if (termsOfServiceKrDialog != null) {
            termsOfServiceKrDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (termsOfServiceKrDialog != null && termsOfServiceKrDialog.isShowing()) {
            termsOfServiceKrDialog.onConfigurationChanged();
        }
        if (childrenPrivacyProtectionAge != null && childrenPrivacyProtectionAge.isShowing()) {
            childrenPrivacyProtectionAge.onConfigurationChanged();
        }
    }

    @Override
    public void onSignedSession() {
        com.zalvovan.Log.d(TAG, "TermsOfService onSignedSession");

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            TosLog.sendNewVersion("TermsOfService", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        boolean localAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        boolean serverAgree = TosDataManager.getServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        if (localAgree) {
            if (!serverAgree) {
                final String url = SessionImpl.getInstance().getUrl("agreementUrl");
                if (url != null) {
                    com.zalvovan.Log.i(TAG, "get agreement, Url : " + url);
                    String playerId = SessionImpl.getInstance().getPlayerID();
                    String gameCode = ConfigurationImpl.getInstance().getGameCode();
                    String gameToken = SessionImpl.getInstance().getGameToken();
                    if (playerId != null && gameCode != null && gameToken != null) {
                        TosNetwork.registerLBSAgreement(url, playerId, gameCode, gameToken);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdatedSession(int reason) {
        // Only reason 4 triggers the refresh. Both cached values are set before their requests, so
        // a failed or slow request leaves a state that makes the next flow ask the server again.
        if (reason == 4) {
            // Storing CHANNEL_LOAD_COMPLETED first means doCoppa re-requests the status if the
            // reply below never arrives or fails; a success replaces it with the server value.
            saveCoppaStatus(COPPA_STATUS.CHANNEL_LOAD_COMPLETED);
            requestCoppaStatus(new RequestStatusListener() {
                @Override
                public void onReceived(Result result, int returnStatus) {
                    if (result.isSuccess()) {
                        saveCoppaStatus(returnStatus);
                    }
                }
            });
            Context context = ActivityManager.getInstance().getApplicationContext();
            String playerId = SessionImpl.getInstance().getPlayerID();
            // -10 is the value requestBuyLimitLevel treats as "not yet fetched since the session
            // update"; the expiry -1 also makes the cached fallback return SHOW_BUY_LIMIT if the
            // request fails.
            TosDataManager.setBuyLimitLevel(context, playerId, -10);
            TosDataManager.setBuyLimitExpire(context, playerId, -1L);
            // The result is ignored here; the request runs only to refresh the stored level and
            // expiry.
            requestBuyLimitLevelFormServer(new RequestBuyLimitLevelListener() {
                @Override
                public void onReceived(int limitLevel) {
                    // Do nothing
                }
            });
        }
    }

    /**
     * Entry for the child-privacy check. It guards against a missing activity, an age dialog
     * already on screen and a duplicate waiting request. When the session is not initialized, it
     * queues itself to re-run with isAfterInit true; otherwise it runs doCoppa.
     */
    private void showCoppa(final TermsOfServiceEventListener listener, final boolean isAfterInit) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Activity is null
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }
        // Already opened.
        if (childrenPrivacyProtectionAge != null && childrenPrivacyProtectionAge.isShowing()) {
            com.zalvovan.Log.w(TAG, "Terms of service view is progress.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        SessionStatus sessionStatus = session.getStatus();

        // On the queued retry the session must have reached INITIALIZED; if it is still earlier,
        // initialization did not complete, so the flow reports FAILED on the UI thread and clears
        // the waiting flag.
        if (isAfterInit && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                }
            });
            isAddedCOPPAView = false;
            return;
        } else if (!isAfterInit && isAddedCOPPAView) {
            com.zalvovan.Log.e(TAG, "Terms of service is progress.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            isAddedCOPPAView = false;
            return;
        }

        // NONE starts initialization after queuing the retry; INITIALIZING only queues, since
        // initialization is already running and will drain the same queue.
        if (SessionStatus.NONE == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
            isAddedCOPPAView = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showCoppa(listener, true);
                }
            };
            session.getQueue().add(r);
            session.initialize();
            return;

        } else if (SessionStatus.INITIALIZING == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
            isAddedCOPPAView = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showCoppa(listener, true);
                }
            };
            session.getQueue().add(r);
            return;
        }

        // The session is ready, so the flag is cleared before the flow starts; later direct calls
        // are then not blocked.
        isAddedCOPPAView = false;

        doCoppa(listener);
    }

    /**
     * Terms-of-service and location-info screens. The steps are a missing-activity check, a check
     * for a dialog already open, a "show only once" check on stored agreements, waiting for
     * session initialization as in showCoppa, and finally building the screen on the main thread.
     */
    private void show(final int location, final TermsOfServiceEventListener listener, final boolean isAfterInit) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Activity is null
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }
        // Already opened.
        if (termsOfServiceKrDialog != null && termsOfServiceKrDialog.isShowing()) {
            com.zalvovan.Log.w(TAG, "Terms of service view is progress.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }
        // Check whether the user has already agreed. (LBS agreement is included only for KR)
        boolean checkAgree;
        // Terms count as agreed when SessionDataManager says so. For a KR player with integrateLBS
        // on, the local location agreement is also required. Example: KR, terms agreed, location
        // not agreed gives false, so the screen shows again.
        if (TERMS_OF_SERVICE == location) {
            if (isIntegrateLBS()) {
                String countryCode = SessionImpl.getInstance().getCountryCode();
                if (countryCode == null || !countryCode.equals("KR")) {
                    checkAgree = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
                } else {
                    checkAgree = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID()) && TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                }

            } else {
                checkAgree = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
            }
        } else if (LOCATION_INFO == location) {
            checkAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        } else {
            com.zalvovan.Log.e(TAG, "Location is not defined.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }
            return;
        }
        // An existing agreement ends the call with CLOSED, so the screen is shown at most once per
        // player until the stored agreement is cleared.
        if (checkAgree) {
            com.zalvovan.Log.e(TAG, "TermsOfService View is show only once.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        SessionStatus sessionStatus = session.getStatus();
        // Same waiting rules as showCoppa but with isAddedTermsOfServiceView: a retry after failed
        // initialization reports FAILED, and a duplicate direct call fails and clears the flag.
        if (isAfterInit && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.FAILED);
                    }
                }
            });
            this.isAddedTermsOfServiceView = false;
            return;
        } else if (!isAfterInit && isAddedTermsOfServiceView) {
            com.zalvovan.Log.e(TAG, "Terms of service is progress.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            this.isAddedTermsOfServiceView = false;
            return;
        }

        // 초기화를 한번도 진행하지 않은 상태
        if (SessionStatus.NONE == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
            this.isAddedTermsOfServiceView = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            session.getQueue().add(r);
            session.initialize();
            return;

            // 초기화 진행 중이거나 초기화중에 다시 호출됨
        } else if (SessionStatus.INITIALIZING == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
            this.isAddedTermsOfServiceView = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            session.getQueue().add(r);
            return;
        }

        // URLs are read inside the posted Runnable, so they come from the session as it is once
        // initialization has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionImpl session = SessionImpl.getInstance();
                String url = session.getUrl("termsOfServiceURL");
                String privacyUrl = session.getUrl("privacyPolicyURL");
                String locationInfoUrl = session.getUrl("termsOfLBSURL");
                // Terms need at least one of the two URLs; both empty ends with CLOSED. Location
                // info needs its own URL. Both early exits clear the waiting flag.
                if (TERMS_OF_SERVICE == location && TextUtils.isEmpty(url) && TextUtils.isEmpty(privacyUrl)) {
                    com.zalvovan.Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                    isAddedTermsOfServiceView = false;
                    return;
                } else if (LOCATION_INFO == location && TextUtils.isEmpty(locationInfoUrl)) {
                    com.zalvovan.Log.e(TAG, "termsOfServiceLBSURL is null");
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                    isAddedTermsOfServiceView = false;
                    return;
                }

                int theme = 0;
                if (Build.VERSION.SDK_INT >= 21) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                } else {
                    theme = android.R.style.Theme_Translucent_NoTitleBar;
                }
                String countryCode = SessionImpl.getInstance().getCountryCode();
                // KR terms use a native dialog that shows terms, privacy and location texts
                // together. Null URLs become "" because the dialog receives all three strings.
                if (location == TERMS_OF_SERVICE && countryCode != null && countryCode.equals("KR")) {

                    if (url == null) {
                        url = "";
                    }

                    if (privacyUrl == null) {
                        privacyUrl = "";
                    }

                    if (locationInfoUrl == null) {
                        locationInfoUrl = "";
                    }

                    termsOfServiceKrDialog = new TermsOfServiceKrDialog(activity, url, privacyUrl, locationInfoUrl, theme);
                    // The outcome is decided when the dialog goes away: CLOSED if the player
                    // agreed inside it, FAILED otherwise. The waiting flag is cleared in both
                    // cases.
                    termsOfServiceKrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (termsOfServiceKrDialog.isAgree()) {
                                if (listener != null) {
                                    listener.onEvent(TermsOfServiceState.CLOSED);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onEvent(TermsOfServiceState.FAILED);
                                }
                            }
                            isAddedTermsOfServiceView = false;
                        }
                    });
                    if (!activity.isFinishing()) {
                        termsOfServiceKrDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        termsOfServiceKrDialog.show();
                        termsOfServiceKrDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        com.zalvovan.Log.i(TAG, "termsOfService kr location : " + location);
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.OPENED);
                        }
                    } else {
                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                        isAddedTermsOfServiceView = false;
                    }
                    return;
                } else if (LOCATION_INFO == location) {
                    url = locationInfoUrl;
                    privacyUrl = null;
                } else if (TERMS_OF_SERVICE != location) {
                    url = null;
                    privacyUrl = null;
                }

                // The flag is cleared before the web view opens, so the page's own events, not
                // this flag, report its progress from here on.
                isAddedTermsOfServiceView = false;
                WebView.contents(new TermsOfServiceContents(location, url, privacyUrl)).listener(new OnWebViewEventListener() {
                    @Override
                    public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                        if (listener == null) {
                            return;
                        }
                        switch (webViewState) {
                            case OPENED:
                                listener.onEvent(TermsOfServiceState.OPENED);
                                break;
                            case FAILED:
                                listener.onEvent(TermsOfServiceState.FAILED);
                                break;
                            case CLOSED:
                                if (webViewResult.getResultCode() == 1) {
                                    listener.onEvent(TermsOfServiceState.CLOSED);
                                } else {
                                    listener.onEvent(TermsOfServiceState.FAILED);
                                }
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Returns true only on the first call after VERSION differs from the stored value, and stores
     * the new value at that moment. Example: stored "4.7.0.1.7" returns true once, and every later
     * call returns false.
     */
    boolean isNewVersion(Context context) {
        boolean isNew = false;

        if (!TosDataManager.getVersion(context).equals(VERSION)) {
            TosDataManager.setVersion(context, VERSION);
            isNew = true;
        }

        return isNew;
    }

    @Override
    public void onDeepLink(Uri data) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + data);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
            return;
        }

        Context context = activity.getApplicationContext();

        // A null link cannot be routed, so it gets the same alert as other failures; no callback
        // can be sent because there are no query parameters to read.
        if (data == null) {
            String reason = "[DeepLink] DeepLink URL is null or empty";
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(reason, -5110100);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String unexpectedError = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String check = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));

            builder.setMessage(unexpectedError + " [-5110100]");
            builder.setNegativeButton(check, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
            return;
        }

        String path = data.getPath();

        if (TextUtils.isEmpty(path)) {
            String reason = "[DeepLink] Path is null or empty";
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(reason, -5110101);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String unexpectedError = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String check = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));

            builder.setMessage(unexpectedError + " [-5110101]");
            builder.setNegativeButton(check, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
            return;
        }

        // Each path reads its own query parameters; any unmatched path falls to the default alert.
        switch (path) {
            case "/show": {
                final String locationString = data.getQueryParameter("location");
                int location = -1;
                final String showResult = data.getQueryParameter("showResult");

                // All query parameters are copied so they can be passed back unchanged in the
                // callback links, alongside an added errorCode on failures.
                Set<String> parameterNames = data.getQueryParameterNames();
                final Map<String, String> params = new HashMap<>();

                if (parameterNames != null && parameterNames.size() > 0) {
                    for (String key : parameterNames) {
                        params.put(key, data.getQueryParameter(key));
                    }
                }

                com.zalvovan.Log.d(TAG, "/show location: " + locationString + ", showResult: " + showResult + ", params : " + params);

                // parseInt throws NumberFormatException for a missing or non-numeric location,
                // which the catch below turns into an alert.
                try {
                    location = Integer.parseInt(locationString);
                    // Only the purchase-limit location can be opened by link; every other location
                    // number gets an alert and no callback.
                    if (location != TermsOfService.BUY_LIMIT) {
                        String message = "NotSupported location : " + location;
                        com.zalvovan.Log.w(TAG, message);
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport(message, -5111102);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                        String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                        builder.setMessage(unexpectedError + " [-5111102]");
                        builder.setNegativeButton(check, null);
                        if (!activity.isFinishing()) {
                            builder.create().show();
                        }
                        return;
                    }

                    // Without a game token showBuyLimit would fail, so this path shows the alert
                    // and, when showResult is given, returns a result "2" callback carrying the
                    // errorCode.
                    String gameToken = SessionImpl.getInstance().getGameToken();
                    if (TextUtils.isEmpty(gameToken)) {
                        com.zalvovan.Log.w(TAG, "[DeepLink] Not Authenticated");
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport("[DeepLink] Not Authenticated", -5111001);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                        String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                        builder.setMessage(unexpectedError + " [-5111001]");

                        builder.setNegativeButton(check, null);
                        if (!activity.isFinishing()) {
                            builder.create().show();
                        }

                        if (!TextUtils.isEmpty(showResult)) {
                            com.zalvovan.Log.d(TAG, "start showResult deepLink.");
                            params.put("errorCode", String.valueOf(-5111001));
                            Uri callbackUri = TosDeepLinkManager.getShowResultCallbackUri(showResult,
                                    "2", null, params);
                            TosDeepLinkManager.startDeepLink(callbackUri);
                        }

                        return;
                    }

                    // The switch and country checks repeat those in requestBuyLimitLevel. Here
                    // they give a distinct error alert and callback instead of a silent "no page
                    // needed" level.
                    boolean enable = buyLimitEnable();
                    if (!enable) {
                        com.zalvovan.Log.w(TAG, "[BUYLIMIT] Disabled");
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport("[BUYLIMIT] Disabled", -5104002);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                        String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                        builder.setMessage(unexpectedError + " [-5104002]");

                        builder.setNegativeButton(check, null);
                        if (!activity.isFinishing()) {
                            builder.create().show();
                        }

                        if (!TextUtils.isEmpty(showResult)) {
                            com.zalvovan.Log.d(TAG, "start showResult deepLink.");
                            params.put("errorCode", String.valueOf(-5104002));
                            Uri callbackUri = TosDeepLinkManager.getShowResultCallbackUri(showResult,
                                    "2", null, params);
                            TosDeepLinkManager.startDeepLink(callbackUri);
                        }

                        return;
                    }

                    boolean inTargetCountry = isBuyLimitTargetCountry();
                    if (!inTargetCountry) {
                        String message = "[BUYLIMIT] Not target country : " +
                                SessionImpl.getInstance().getJoinedCountryCode();
                        com.zalvovan.Log.w(TAG, message);
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport(message, -5104003);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                        String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                        builder.setMessage(unexpectedError + " [-5104003]");

                        builder.setNegativeButton(check, null);
                        if (!activity.isFinishing()) {
                            builder.create().show();
                        }

                        if (!TextUtils.isEmpty(showResult)) {
                            com.zalvovan.Log.d(TAG, "start showResult deepLink.");
                            params.put("errorCode", String.valueOf(-5104003));
                            Uri callbackUri = TosDeepLinkManager.getShowResultCallbackUri(showResult,
                                    "2", null, params);
                            TosDeepLinkManager.startDeepLink(callbackUri);
                        }

                        return;
                    }

                    // The page outcome becomes a callback link when showResult is set. CLOSED
                    // sends "1" with the level then stored for the player, and FAILED sends "2"
                    // with no level. OPENED only logs.
                    showBuyLimit(new TermsOfServiceEventListener() {
                        @Override
                        public void onEvent(TermsOfServiceState termsOfServiceState) {
                            switch (termsOfServiceState) {
                                case OPENED:
                                    com.zalvovan.Log.d(TAG, "onDeepLink BuyLimit Opened");
                                    break;
                                case CLOSED: {
                                    com.zalvovan.Log.d(TAG, "onDeepLink BuyLimit Closed");
                                    if (!TextUtils.isEmpty(showResult)) {
                                        com.zalvovan.Log.d(TAG, "start showResult deepLink.");
                                        Context context = ActivityManager.getInstance().getApplicationContext();
                                        int level = TosDataManager.getBuyLimitLevel(context, SessionImpl.getInstance().getPlayerID());
                                        Uri callbackUri = TosDeepLinkManager.getShowResultCallbackUri(showResult,
                                                "1", String.valueOf(level), params);
                                        TosDeepLinkManager.startDeepLink(callbackUri);
                                    }
                                    break;
                                }
                                case FAILED: {
                                    com.zalvovan.Log.d(TAG, "onDeepLink BuyLimit Failed");
                                    if (!TextUtils.isEmpty(showResult)) {
                                        com.zalvovan.Log.d(TAG, "start showResult deepLink.");
                                        Uri callbackUri = TosDeepLinkManager.getShowResultCallbackUri(showResult,
                                                "2", null, params);
                                        TosDeepLinkManager.startDeepLink(callbackUri);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    String message = "Location is not number : " + locationString;
                    com.zalvovan.Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5111101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                    String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                    builder.setMessage(unexpectedError + " [-5111101]");
                    builder.setNegativeButton(check, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                }

                break;
            }
            // Returns the player's purchase-limit level to the host named in the link.
            // requestBuyLimitLevel may answer asynchronously after a server request, so the link
            // starts from that callback.
            case "/buylimit/level": {
                final String host = data.getQueryParameter("host");
                com.zalvovan.Log.d(TAG, "/buylimit/level host: " + host);
                if (TextUtils.isEmpty(host)) {
                    String reason = "[DeepLink] Not Found Host";
                    com.zalvovan.Log.w(TAG, "host is null or empty.");
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(reason, -5112101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                    String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                    builder.setMessage(unexpectedError + " [-5112101]");

                    builder.setNegativeButton(check, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return;
                }

                Set<String> parameterNames = data.getQueryParameterNames();
                final Map<String, String> params = new HashMap<>();

                if (parameterNames != null && parameterNames.size() > 0) {
                    for (String key : parameterNames) {
                        params.put(key, data.getQueryParameter(key));
                    }
                }

                requestBuyLimitLevel(new RequestBuyLimitLevelListener() {
                    @Override
                    public void onReceived(int level) {
                        Uri uri = TosDeepLinkManager.getLimitLevelUri(host, level, params);
                        TosDeepLinkManager.startDeepLink(uri);
                    }
                });
                break;
            }
            // Answers at once without a server request: the page applies only when the feature is
            // on and the joined country is listed.
            case "/buylimit/isshow": {
                String host = data.getQueryParameter("host");
                com.zalvovan.Log.d(TAG, "/buylimit/isshow host: " + host);
                if (TextUtils.isEmpty(host)) {
                    String reason = "[DeepLink] Not Found Host";
                    com.zalvovan.Log.w(TAG, "host is null or empty.");
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(reason, -5113101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                    String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                    builder.setMessage(unexpectedError + " [-5113101]");

                    builder.setNegativeButton(check, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return;
                }

                boolean isShow = buyLimitEnable() && isBuyLimitTargetCountry();

                Set<String> parameterNames = data.getQueryParameterNames();
                Map<String, String> params = new HashMap<>();

                if (parameterNames != null && parameterNames.size() > 0) {
                    for (String key : parameterNames) {
                        params.put(key, data.getQueryParameter(key));
                    }
                }

                Uri uri = TosDeepLinkManager.getIsShowUri(host, isShow, params);
                TosDeepLinkManager.startDeepLink(uri);

                break;
            }
            // Any other path logs the path and shows an alert with no callback.
            default: {
                String message = "undefined path.";
                com.zalvovan.Log.w(TAG, message);
                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport("[DeepLink] Undefined path : " + path, -5110102);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String unexpectedError = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                String check = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));

                builder.setMessage(unexpectedError + " [-5110102]");

                builder.setNegativeButton(check, null);
                if (!activity.isFinishing()) {
                    builder.create().show();
                }
                break;
            }
        }
    }


    /**
     * Public API for receiving execute results. A null listener is rejected with false and leaves
     * any current listener in place; a non-null one replaces the previous one and returns true.
     */
    public static boolean setTermsOfServiceListener(TermsOfServiceListener termsOfServiceListener) {
        com.zalvovan.Log.APICalled("boolean TermsOfService.setTermsOfServiceListener()", "Parameters\nlistener : " + termsOfServiceListener);

        boolean result = TermsOfService.getInstance().setTermsOfServiceListenerInternal(termsOfServiceListener);

        com.zalvovan.Log.d(TAG, "result : " + result);
        com.zalvovan.Log.APIReturn("boolean TermsOfService.setTermsOfServiceListener()", "result : " + result);
        return result;
    }

    /**
     * Returns false when no listener was set, true after clearing one; later execute results are
     * then dropped.
     */
    public static boolean removeTermsOfServiceListener() {
        com.zalvovan.Log.APICalled("boolean TermsOfService.removeTermsOfServiceListener()", null);

        boolean result = TermsOfService.getInstance().removeTermsOfServiceListenerInternal();

        com.zalvovan.Log.d(TAG, "result : " + result);
        com.zalvovan.Log.APIReturn("boolean TermsOfService.removeTermsOfServiceListener()", "result : " + result);
        return result;
    }

    /**
     * Public API. It logs the call, runs executeInternal, and returns its immediate code; the data
     * itself arrives later through the TermsOfServiceListener.
     */
    public static int execute(final int action, final Map<String, Object> map) {
        String log = "Parameters\naction : " + action + ", map : " + map;
        com.zalvovan.Log.APICalled("int Profile.execute", log);
        com.zalvovan.Log.d(TAG, log);

        int result = TermsOfService.getInstance().executeInternal(action, map);

        String returnee = "result : " + result;
        com.zalvovan.Log.d(TAG, returnee);
        com.zalvovan.Log.APIReturn("int Profile.execute", returnee);
        return result;
    }

    private boolean setTermsOfServiceListenerInternal(TermsOfServiceListener listener) {
        if (listener == null) {
            return false;
        }
        this.termsOfServiceListener = listener;
        com.zalvovan.Log.v(TAG, "TermsOfServiceListener was set : " + listener);
        return true;
    }

    private boolean removeTermsOfServiceListenerInternal() {
        if (this.termsOfServiceListener == null) {
            return false;
        }
        this.termsOfServiceListener = null;
        com.zalvovan.Log.v(TAG, "TermsOfServiceListener removed");
        return true;
    }

    /**
     * Delivers a result on the main thread. With no listener the result is dropped before posting.
     * The field is read again when the Runnable runs, so the listener set at that time receives
     * it.
     */
    private void responseExecute(final int action, final Map<String, Object> map) {
        if (this.termsOfServiceListener == null) {
            com.zalvovan.Log.v(TAG, "'termsOfServiceListener' is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String log = "action : " + action + ", map " + String.valueOf(map);
                com.zalvovan.Log.d(TAG, "onReceived_callback " + log);
                com.zalvovan.Log.APICallback("void TermsOfService.TermsOfServiceListener.onReceived()", log);
                termsOfServiceListener.onReceived(action, map);
            }
        });
    }

    /**
     * Returns -999 for an unknown action, -1 when BUY_LIMIT_LEVEL is asked without a game token,
     * and 1 when the work is posted. A 1 means only that the request started; the value comes
     * through responseExecute.
     */
    private int executeInternal(final int action, final Map<String, Object> map) {
        int result = -999;
        switch (action) {
            case Action.BUY_LIMIT_LEVEL: {
                String gameToken = SessionImpl.getInstance().getGameToken();
                if (TextUtils.isEmpty(gameToken)) {
                    String reason = "[BUY_LIMIT_LEVEL] Not be signIn";
                    com.zalvovan.Log.w(TAG, reason);
                    result = -1;
                    break;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // requestBuyLimitLevel may complete later on a network callback;
                        // responseExecute posts to the main thread again, so the listener still
                        // runs on the UI thread.
                        requestBuyLimitLevel(new RequestBuyLimitLevelListener() {
                            @Override
                            public void onReceived(int level) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("buyLimitLevel", level);
                                responseExecute(TermsOfServiceListener.BUY_LIMIT_LEVEL, map);
                            }
                        });
                    }
                });
                result = 1;
                break;
            }
            case Action.GET_COPPA_STATUS: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads only the stored status and does not contact the server, so the
                        // value may be the pending CHANNEL_LOAD_COMPLETED set by onUpdatedSession.
                        int status = getCoppaStatus();
                        Map<String, Object> map = new HashMap<>();
                        map.put("coppaStatus", status);
                        responseExecute(TermsOfServiceListener.GET_COPPA_STATUS, map);
                    }
                });
                result = 1;
                break;
            }
        }
        return result;
    }

    /**
     * Action codes for execute; they equal the TermsOfServiceListener codes, so a result's action
     * number matches the request's.
     */
    public interface Action {
        int BUY_LIMIT_LEVEL = 1;
        int GET_COPPA_STATUS = 2;
    }

    public interface TermsOfServiceListener {
        int BUY_LIMIT_LEVEL = 1;
        int GET_COPPA_STATUS = 2;

        /**
         * execute method 콜백
         * map에 담긴 파라미터의 키, 값 정보
         * BUY_LIMIT_LEVEL -> "buyLimitLevel", 레벨(Integer)
         * GET_COPPA_STATUS -> "coppaStatus", status(Integer) : COPPA_STATUS 의 값 참조
         */
        void onReceived(int action, Map<String, Object> map);
    }

    /**
     * Child-privacy states stored per player and returned by GET_COPPA_STATUS. doCoppa handles
     * values 1 to 7; any other stored value hits its default case and is reset to NONE.
     */
    interface COPPA_STATUS {
        int NONE = 1;
        int ADULT_AND_AGREED = 2;
        int CHILD_AND_NOT_CONFIRM = 3;
        int CHILD_AND_AGREED = 4;
        int CHILD_AND_PARENT_CANCELED = 5;
        int CHANNEL_LOAD_COMPLETED = 6;
        int CHILD_AGE_SELECTED = 7;
    }

    /**
     * Purchase-limit levels: -1 means the page must be shown, and 0 means no page is needed.
     * Stored values may also be -10, set by onUpdatedSession to mean "not yet fetched"; that value
     * is not listed here.
     */
    interface BUY_LIMIT_STATUS {
        int SHOW_BUY_LIMIT = -1;
        int TWENTY_YEARS_OLD_OR_OLDER = 0;
        int UNDER_SIXTEEN_YEARS = 1;
        int SIXTEEN_YEARS_TO_TWENTY_YEARS = 2;
    }

    /**
     * Receives the converted status reply from requestCoppaStatus; returnStatus is -1 whenever
     * result is not successful.
     */
    interface RequestStatusListener {
        void onReceived(Result result, int returnStatus);
    }

    /**
     * Receives exactly one level per request from requestBuyLimitLevel or
     * requestBuyLimitLevelFormServer.
     */
    interface RequestBuyLimitLevelListener {
        void onReceived(int limitLevel);
    }

    /**
     * The instance is created when getInstance first touches this holder class; JVM class
     * initialization runs once, so every caller shares one instance.
     */
    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }

    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onCreatedSession() {

    }
}
