/*
 * The player at the device, for the start's calls file: looks at the screen, taps what is on it,
 * presses Back, and opens links from other apps into the game. It also does the Android system's
 * part that Robolectric leaves out: it starts the screens the program asks for, loads their pages
 * from the local server as the web view would (following redirects), and prints the links the
 * program opens for other apps.
 */
package user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the started screens as a stack of controllers, with the last one on top, and keeps the
 * HTML of the last loaded page in one shared field that look and tap read. Each public action
 * first calls system, which drops finished screens and starts those the program asked for, so the
 * stack matches what the program has done. Taps on links and redirects go through go and load, and
 * either may hand the navigation to the page's client.
 */
public class User {
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>");
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static String page = "";
    /** The links the program opened for other apps, in order. */
    public static final List<Uri> links = new ArrayList<>();

    /** Prints what is on top: the page of a web-view screen, or the dialog showing. */
    public static void look() throws Exception {
        system();
        WebView web = topWebView();
        if (web != null) {
            System.out.println("page " + shadowOf(web).getLastLoadedUrl() + " : " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } else if (topDialog() != null) {
            StringBuilder out = new StringBuilder("dialog :");
            for (TextView text : texts(topDialog().getWindow().getDecorView(), new ArrayList<>())) {
                String mark = text instanceof CompoundButton ? (((CompoundButton) text).isChecked() ? " [x] " : " [ ] ")
                        : text instanceof Button ? " [" : " ";
                out.append(mark).append(text.getText()).append(text instanceof Button && !(text instanceof CompoundButton) ? "]" : "");
            }
            System.out.println(out);
        } else {
            System.out.println("nothing on top of the game");
        }
    }

    /** Taps the page link or the dialog button with this text. */
    public static void tap(String label) throws Exception {
        system();
        WebView web = topWebView();
        if (web != null) {
            Matcher link = LINK.matcher(page);
            while (link.find()) {
                if (link.group(2).equals(label)) {
                    go(web, shadowOf(web).getLastLoadedUrl(), link.group(1));
                    system();
                    return;
                }
            }
        } else if (topDialog() != null) {
            for (TextView text : texts(topDialog().getWindow().getDecorView(), new ArrayList<>())) {
                if (text.getText().toString().equals(label) && text instanceof Button) {
                    if (text.isEnabled()) {
                        text.performClick();
                    } else {
                        System.out.println("'" + label + "' is not enabled");
                    }
                    system();
                    return;
                }
            }
        }
        System.out.println("no '" + label + "' on top");
    }

    /** Presses Back on what is on top. */
    public static void back() throws Exception {
        system();
        if (topWebView() != null) {
            screens.get(screens.size() - 1).get().onBackPressed();
        } else if (topDialog() != null) {
            topDialog().onBackPressed();
        }
        system();
    }

    /** Opens a link into the game, as another app or the browser does. */
    public static void openLink(String uri) throws Exception {
        Activity game = start.Start.activity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    // The system's part: ends finished screens, starts the screens asked for, prints links for other apps.
    private static void system() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().getApplication() != RuntimeEnvironment.getApplication()) {
                screens.remove(i);
            } else if (screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
                page = "";
            }
        }
        // the shadow hands out the most recent first
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                System.out.println("link for another app: " + intent.getData());
                links.add(intent.getData());
                continue;
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.add(screen);
            WebView web = topWebView();
            if (web != null) {
                load(web, shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    // A link on the page: the page's client may take it; else the web view loads it.
    private static void go(WebView web, String base, String href) throws IOException {
        String url = href.startsWith("/") ? base.substring(0, base.indexOf('/', base.indexOf("//") + 2)) + href : href;
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
            load(web, url);
        }
    }

    private static void load(WebView web, String url) throws IOException {
        try {
            // Unlike a real WebView, which renders the page and runs its scripts, this only
            // fetches the raw body text and keeps it as the page.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            if (status / 100 == 3) {
                go(web, url, connection.getHeaderField("Location"));
                return;
            }
            if (status >= 400) {
                WebResourceRequest request = new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(url); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Map.of(); }
                };
                shadowOf(web).getWebViewClient().onReceivedHttpError(web, request, new WebResourceResponse(
                        null, null, status, connection.getResponseMessage(), null, connection.getErrorStream()));
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
    }

    private static WebView topWebView() {
        if (screens.isEmpty()) {
            return null;
        }
        return find(screens.get(screens.size() - 1).get().getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
