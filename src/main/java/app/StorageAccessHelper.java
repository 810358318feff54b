package app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

/**
 * Write access to a download folder. A folder that the app can create and write is granted at
 * once; for any other the user picks it in the system's folder picker, whose answer comes back
 * to the activity's onActivityResult under the request code.
 */
public class StorageAccessHelper {

    public interface AccessCallback {
        void onGranted();

        void onDenied();

        void onError();
    }

    public static void requestAccess(Activity activity, String path, int requestCode, AccessCallback callback) {
        if (TextUtils.isEmpty(path)) {
            callback.onError();
            return;
        }
        if (isWritable(new File(path))) {
            callback.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
                return;
            } catch (ActivityNotFoundException e) {
                // no folder picker on this device
            }
        }
        callback.onDenied();
    }

    /**
     * The folder's path when the app can write in it, else null.
     */
    @Nullable
    public static String getAccessiblePath(Context context, File dir) {
        return isWritable(dir) ? dir.getAbsolutePath() : null;
    }

    private static boolean isWritable(File dir) {
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
