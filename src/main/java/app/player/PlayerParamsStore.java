/*
 * Saves PlayerParams into a Bundle as a Parcelable and keeps the video params' mResolveParamsArray
 * field in BundleObjectStore. On restore it sets that field back, using the disk copy if memory
 * has no entry.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class PlayerParamsStore {


    public static final Bundle saveParams(Context context, Bundle outState, PlayerParams playerParams) {
        if (playerParams == null) {
            return outState;
        }
        // Only this one public field of videoParams goes through the object store.
        BundleObjectStore.getInstance().save(context, outState, playerParams.videoParams, new String[]{
                "mResolveParamsArray"});

        outState.putParcelable("player_params", playerParams);

        return outState;
    }

    public static PlayerParams restoreParams(Context context, Bundle savedInstanceState) {
        // savedInstanceState must be non-null here.
        PlayerParams result = savedInstanceState.getParcelable("player_params");
        if (result == null) {
            return null;
        }

        boolean valid = BundleObjectStore.getInstance().restore(savedInstanceState, result.videoParams);
        if (!valid) {
            // If the memory restore failed, the disk snapshot puts the key and fields back into
            // the bundle so the second restore can find them.
            valid = BundleObjectStore.getInstance().loadFromDisk(context, savedInstanceState);
            if (valid) {
                BundleObjectStore.getInstance().restore(savedInstanceState, result.videoParams);
            }
        }
        // Returned even when neither restore set the field.
        return result;
    }
}
