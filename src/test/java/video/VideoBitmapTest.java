/*
 * Checks INTLVideoFileStorage.saveBitmapToLocal on a real native bitmap. An immutable 90x60 photo
 * is saved once with the resize flag off and once with it on, and each save must return a
 * non-empty string. The photo must be recycled once both saves are done.
 */
package video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenvitix.video.INTLVideoFileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The video module's photo saves on the device's own bitmaps (unscaled, a bitmap comes back as itself). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoBitmapTest {
    @Test
    public void aPhotoWithinTheEdgeIsSavedTwice() throws Exception {
        INTLVideoFileStorage storage = new INTLVideoFileStorage();
        storage.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        // copy with mutable set to false gives an immutable bitmap, so the saves work on a bitmap
        // they cannot draw into.
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(storage.saveBitmapToLocal(photo, true, "upload_image", 150, 1024, false).length() > 0);
        assertTrue(storage.saveBitmapToLocal(photo, true, "upload_image_resized", 150, 130, true).length() > 0);
        assertTrue(photo.isRecycled());
    }
}
