/*
 * Loads the player with a context, params and callback, reporting success as a boolean.
 */
package app.player;

import android.content.Context;

public interface PlayerLoader {
    boolean load(Context context, LoadParams params, PlayerCallback2 callback);
}
