package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The EXIF facts of a picture that the publisher reads: whether it carries a place (the location
 * guess), and its orientation, turned into the pixels before upload.
 */
public final class ExifImages {
    private ExifImages() {
    }

    public static boolean hasGpsInfo(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        try {
            return new ExifInterface(path).getLatLong(new float[2]);
        } catch (IOException e) {
            return false;
        }
    }

    /** Rotates a JPEG whose EXIF orientation is turned, and writes it back upright. */
    public static void fixRotation(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream out = new FileOutputStream(file)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface written = new ExifInterface(file.getPath());
            written.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            written.saveAttributes();
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
    }
}
