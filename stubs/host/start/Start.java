/*
 * The start: under Robolectric (the Android host) it starts the local server stand-in, creates
 * the main activity (create, start, resume), then runs the calls file named by -Dcalls. Each
 * line "Class.method arg ..." calls that static method the way the game's C# scripts do through
 * JNI (private ones too), then waits until its replies have come. At the end the activity is
 * paused, stopped and destroyed.
 *
 * Calls-file format: one call a line; '#' starts a comment line; the class is a simple name (or
 * a full name where two classes share one); arguments are split at blanks, 'single quotes' keep
 * blanks in one argument, null passes null.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String MAIN_ACTIVITY = "com.tencent.imsdk.unity.zalvovan.UnityPlayerNativeActivity";
    private static ActivityController<? extends Activity> controller;

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        server.LocalServer.start();
        grantNormalPermissions();
        controller = Robolectric.buildActivity(Class.forName(MAIN_ACTIVITY).asSubclass(Activity.class)).setup();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "calls/example.txt")), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object ret = call(line);
                if (ret != null) {
                    System.out.println("=> " + ret);
                }
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle();
        }
        controller.pause().stop().destroy();
        settle();
    }

    /** The main activity, for the examples that act as another host. */
    public static Activity activity() {
        return controller.get();
    }

    /** Lets the given milliseconds pass on the main looper's clock, so delayed work runs. */
    public static void sleep(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Settles, waits the given real milliseconds, and moves the main looper's clock by the real time that passed (timers on real time and delayed work on the main looper keep pace). */
    public static void pass(long millis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        settle();
        Thread.sleep(millis);
        sleep(System.currentTimeMillis() - begin);
    }

    /** Grants the manifest's permissions that the framework's manifest declares normal, as Android does at install. */
    public static void grantNormalPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> requested = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String android = "http://schemas.android.com/apk/res/android";
        XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int event; (event = framework.next()) != XmlResourceParser.END_DOCUMENT; ) {
            String name = event == XmlResourceParser.START_TAG && framework.getName().equals("permission")
                    ? framework.getAttributeValue(android, "name") : null;
            if (requested.contains(name) && (framework.getAttributeIntValue(android, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
            }
        }
    }

    /** Calls one line "Class.method arg ..." and returns what the method returns. */
    public static Object call(String line) throws Exception {
        List<String> words = split(line);
        String target = words.remove(0);
        int dot = target.lastIndexOf('.');
        Class<?> type = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == words.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(words.get(i), types[i]);
                }
                method.setAccessible(true);
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + words.size() + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (word.equals("null") && !type.isPrimitive()) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == String[].class) return word.isEmpty() ? new String[0] : word.split(",");
        return word;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                if (end < 0) end = line.length();
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    private static Class<?> findClass(String name) throws Exception {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.getFileName().toString().equals(name + ".class"))
                        .forEach(p -> found.add(root.relativize(p).toString().replace(File.separatorChar, '.')
                                .replaceAll("\\.class$", "")));
            }
        }
        if (found.size() != 1) {
            throw new ClassNotFoundException(name + (found.isEmpty() ? "" : ": give the full name of one of " + found));
        }
        return Class.forName(found.get(0));
    }

    /** Runs the main looper until nothing is left to do and no other thread of the program is busy. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread() || thread.isDaemon() && !thread.getName().startsWith("AsyncTask") && !thread.getName().startsWith("Adjust-")) continue;
            String name = thread.getName();
            if (name.startsWith("local-server") || name.startsWith("HTTP-Dispatcher") || name.equals("main")) continue;
            if (thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }
}
