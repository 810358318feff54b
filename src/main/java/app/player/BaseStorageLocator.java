package app.player;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

/**
 * Locator before KITKAT, and ExternalStorageLocator's fallback: the app's files live on primary
 * external storage, so both paths are its root.
 */
class BaseStorageLocator implements StorageLocator2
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
        return getPrimaryPath(context);
    }
}
