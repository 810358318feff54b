/*
 * Front for the AgoraPluginManager singleton. load calls onResult(true) itself only when the
 * manager finishes synchronously; otherwise plugin events drive the callback.
 */
package app.player;

import android.content.Context;

public class AgoraLoader {

    private AgoraPluginManager manager;

    public AgoraLoader() {
        manager = AgoraPluginManager.getInstance();
    }

    public void load(Context context, LoadCallback callback) {
        if (manager.load(context, callback)) {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    public void release() {
        manager.release();
    }

}
