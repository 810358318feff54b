package app.player;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos are kept.
 */
public class PlaybackLinkBuilder {

    /**
     * The download folder on primary external storage, the one DefaultStorageLocator names.
     */
    public static File getStorageDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/download");
    }
}
