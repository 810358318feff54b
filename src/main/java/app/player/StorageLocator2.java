/*
 * Contract for finding the primary storage path and the app's root storage path; either result may
 * be null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

public interface StorageLocator2
{
    @Nullable
    String getPrimaryPath(Context context);

    @Nullable
    String getAppRootPath(Context context);
}
