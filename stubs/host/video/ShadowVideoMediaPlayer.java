/*
 * Stand-in for the device's video decoder output: Robolectric's MediaPlayer shadow, plus the
 * Surface a player renders to. When a player starts with a Surface made from a SurfaceTexture,
 * its first decoded frame is posted to that SurfaceTexture (as the native buffer queue does), so
 * the texture's frame listener hears of it.
 */
package video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

@Implements(MediaPlayer.class)
public class ShadowVideoMediaPlayer extends ShadowMediaPlayer {
    private Surface surface;

    @Implementation
    protected void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        SurfaceTexture texture = surface == null ? null : ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }
}
