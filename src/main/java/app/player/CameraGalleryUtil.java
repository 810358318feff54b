/*
 * Launches the system gallery picker or the camera from an Activity, with request codes 202 and
 * 301 returning to that Activity's onActivityResult. When storage is mounted, the camera is told
 * to write temp_photo.jpg in the external storage root, and getTempPhotoFile returns that same
 * path so the result handler can read it.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraGalleryUtil {

    public static void startPickImage(Activity act) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        act.startActivityForResult(intent, 202);
    }

    public static void startCaptureImage(Activity act) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageMounted()) {
            try {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")));
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
        // Without mounted storage, or if building the uri fails, no EXTRA_OUTPUT is set and the
        // capture comes back only in the result intent.
        act.startActivityForResult(intent, 301);
    }

    public static File getTempPhotoFile() {
        if (isExternalStorageMounted()) {
            return new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        }
        return null;
    }

    public static boolean isExternalStorageMounted() {
        // The literal "mounted" equals Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }
}
