/*
 * Stores PlayerParams in an arguments Bundle and reads them back; the mResolveParamsArray field of
 * videoParams is carried through BundleManager rather than in the parcel.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public class PlayerParamsBundle {
    public final static Bundle putParams(Context context, Bundle arguments,
                PlayerParams params) {
        if (params != null) {
            // A new name array on each call gives each call its own cache key.
            BundleManager.getInstance().cacheFields(context, arguments, params.videoParams, new String[] {
                    "mResolveParamsArray"
                });
            arguments.putParcelable("player_params", params);
        }
        return arguments;
    }

    public static PlayerParams getParams(Context context, Bundle arguments) {
        PlayerParams params = (PlayerParams) arguments.getParcelable("player_params");
        if (params != null) {
            // If the memory entry is missing or incomplete, the disk cache is loaded and the
            // restore is tried once more; without a "player_params" parcel the result is null.
            if (!BundleManager.getInstance().restoreFields(arguments, params.videoParams)) {
                if (BundleManager.getInstance().loadFromFile(context, arguments)) {
                    BundleManager.getInstance().restoreFields(arguments, params.videoParams);
                }
            }
            return params;
        }
        return null;
    }
}
