/*
 * Locates storage paths on devices where the app can have files directories on several volumes.
 * getAppRootPath takes the first app files directory outside primary storage, as found by
 * findExternalFilesDir. It keeps the path segments before the first segment named android,
 * ignoring case. It falls back to the superclass result when there is no such directory or
 * segment.
 */
package app.player;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

class ExternalStorageLocator extends BaseStorageLocator
{
    @Override
    @Nullable
    public String getPrimaryPath(Context context)
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    @Nullable
    public String getAppRootPath(Context context)
    {
        String externalFilesDir = findExternalFilesDir(context);
        if (externalFilesDir != null)
        {
            // e.g. /storage/CD72-3F17/Android/data/com.app/files
            String[] split = externalFilesDir.split("/");
            StringBuilder appRootPath = new StringBuilder();
            for (String item : split)
            {
                // For /storage/vol/Android/data/pkg/files, the leading empty segment adds nothing,
                // then /storage and /vol are appended. The Android segment then returns
                // /storage/vol.
                if (item.toLowerCase(Locale.getDefault()).equals("android"))
                {
                    return appRootPath.toString();
                } else if (item.length() != 0 && item.charAt(0) != '/')
                {
                    appRootPath.append("/").append(item);
                } else
                {
                    appRootPath.append(item);
                }
            }
        }

        return super.getAppRootPath(context);
    }

    private String findExternalFilesDir(Context context)
    {
        String secondaryStorage = null;
        // The platform may return null entries here for volumes that are currently unavailable, so
        // they are skipped below.
        File[] dirs = context.getExternalFilesDirs(null);
        String primaryStorage = getPrimaryPath(context);
        if (TextUtils.isEmpty(primaryStorage))
        {
            return null;
        }
        if (dirs != null && dirs.length > 0)
        {
            for (File dir : dirs)
            {
                if (dir == null)
                {
                    continue;
                }
                String path = dir.getAbsolutePath();
                if (TextUtils.isEmpty(path))
                {
                    continue;
                }
                // The first entry whose path does not start with the primary storage path is taken
                // as secondary storage. If every entry is on primary storage, the result stays
                // null.
                if (!path.startsWith(primaryStorage))
                {
                    secondaryStorage = path;
                    break;
                }
            }
        }

        return secondaryStorage;
    }

}
