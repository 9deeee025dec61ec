/*
 * Stand-in for android.app.NativeActivity's native start under Robolectric: the real onCreate
 * loads the engine's native library through a dex class loader, which the host has not. This
 * shadow runs Activity.onCreate alone; NativeActivity's other native calls are no-ops here.
 */
package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity real;

    @Implementation
    protected void onCreate(Bundle bundle) {
        reflector(ActivityReflector.class, real).onCreate(bundle);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle bundle);
    }
}
