/*
 * Public entry point for settings sync. Each call first checks that the KVO playback setting is
 * enabled, then delegates to a newly built KVOManager over the local store and the cloud source.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;

import app.player.PlayerSettings;

public class KVOCloudSync implements KVOSyncService {

    private String moduleKey = "";
    public KVOCloudSync(String moduleName) {
        this.moduleKey = moduleName;
    }

    public KVOCloudSync() {
        this("player");
    }

    /**
     * When the setting is off, nothing runs and the callback is never called.
     */
    @Override
    public void sync(Context context, SyncCallback callback) {
        if (!PlayerSettings.PlaybackSettings.isKvoEnabled(context)) {
            return;
        }
        KVOSyncService service = createService();
        service.sync(context, callback);
    }

    @Override
    public void refresh(Context context, SyncCallback callback) {
        if (!PlayerSettings.PlaybackSettings.isKvoEnabled(context)) {
            return;
        }
        KVOSyncService service = createService();
        service.refresh(context, callback);
    }

    /**
     * Because a new manager is built for each call, no state such as lastData carries over between
     * sync and refresh calls.
     */
    private KVOSyncService createService() {
        // Every module key uses the player sources
        switch (moduleKey) {
            case "player":
                break;
            default:
                break;
        }
        KVOManager sync = new KVOManager(new LocalKVOStore(), new CloudKVOSource());
        return sync;
    }
}
