package app.player;

import android.content.Context;

/**
 * The service config's storage module, for the application context (AppInitializer adds it).
 */
public final class StorageModule {
    private final Context context;

    public StorageModule(Context context) {
        this.context = context.getApplicationContext();
    }
}
