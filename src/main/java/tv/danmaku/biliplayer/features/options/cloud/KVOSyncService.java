/*
 * Contract for starting a settings sync, where SyncCallback receives the resulting document or
 * null.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;

public interface KVOSyncService {

    void sync(Context context, SyncCallback callback);
    void refresh(Context context, SyncCallback callback);

    interface SyncCallback {
        void onData(KVOData data);
    }
}
