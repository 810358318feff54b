/*
 * Resolves storage paths through a locator chosen once by API level, and returns a path only when
 * its volume reports mounted. The static block picks ExternalStorageLocator or BaseStorageLocator.
 * getPrimaryPath and getAppRootPath pass the locator's answer through checkMounted, which asks
 * getVolumeState for the state.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.lang.reflect.Method;

/**
 * SD卡与PhoneStorage工具类
 */

public class StorageUtils2
{
    /**
     * The locator is fixed for the life of the class by the static block below.
     */
    private static StorageLocator2 locator;

    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            locator = new ExternalStorageLocator();
        } else
        {
            locator = new BaseStorageLocator();
        }
    }

    @Nullable
    public static String getPrimaryPath(Context context)
    {
        String path = locator.getPrimaryPath(context);
        return checkMounted(context, path);
    }

    @Nullable
    public static String getAppRootPath(Context context)
    {
        String path = locator.getAppRootPath(context);
        return checkMounted(context, path);
    }

    @Nullable
    private static String checkMounted(Context context, String path)
    {
        // A null path yields MEDIA_UNKNOWN and a read-only volume yields MEDIA_MOUNTED_READ_ONLY,
        // so both make this method return null. Only MEDIA_MOUNTED keeps the path.
        final String volumeState = getVolumeState(context, path);
        if (!volumeState.equals(Environment.MEDIA_MOUNTED))
        {
            return null;
        }
        return path;
    }

    public static String getVolumeState(Context context, String path)
    {
        String state;
        if (path == null)
        {
            state = Environment.MEDIA_UNKNOWN;
        } else
        {
            File file = new File(path);
            // From API 19 the support library reports the state of the volume holding the file.
            // Older levels call StorageManager.getVolumeState by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                state = EnvironmentCompat.getStorageState(file);
            } else
            {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                try
                {
                    Method method = StorageManager.class.getDeclaredMethod("getVolumeState", String.class);
                    state = (String) method.invoke(sm, path);
                } catch (Exception e)
                {
                    ErrorReporter2.report(e);

                    try
                    {
                        // If the reflective call fails and the primary external storage directory
                        // lies at or under path, the platform's external storage state is returned
                        // directly.
                        if (Environment.getExternalStorageDirectory().getCanonicalPath().startsWith(path))
                        {
                            return Environment.getExternalStorageState();
                        }
                    } catch (Exception ex)
                    {
                        ErrorReporter2.report(ex);
                    }
                    // Otherwise the state is inferred from file access. Readable and writable
                    // gives MEDIA_MOUNTED, and readable only gives MEDIA_MOUNTED_READ_ONLY.
                    // Anything else, including an IllegalStateException, leaves MEDIA_UNMOUNTED.
                    state = Environment.MEDIA_UNMOUNTED;
                    try
                    {
                        state = file.canRead() ? file.canWrite() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_MOUNTED_READ_ONLY : Environment.MEDIA_UNMOUNTED;
                    } catch (IllegalStateException e2)
                    {
                    }
                }
            }
        }
        return state;
    }
}
