package app.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bilibili.studio.videoeditor.editor.imagemake.views.OverlayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The sticker crop screen's save (EditImageCropFragment): the picture is cut to the overlay's
 * frame, scaled back by the zoom, and written as the sticker's file.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtils6Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCropSavedWithoutZoomIsWritten() {
        Bitmap captured = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication());
        overlay.layout(0, 0, 400, 300);

        Bitmap crop = BitmapUtils6.cropBitmap(captured, overlay);
        Bitmap scaled = BitmapUtils6.scaleBitmap(crop, 1.0F);

        assertFalse(scaled.isRecycled());
        String dir = folder.getRoot().getPath();
        assertTrue(BitmapUtils3.saveBitmap(scaled, dir, "edit.png", BitmapUtils3.QUALITY, true));
        assertTrue(new File(dir, "edit.png").length() > 0);
    }
}
