package app.player;

import android.content.Context;

/**
 * The service config's module of the application context that the other modules run in.
 */
public final class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context.getApplicationContext();
    }
}
