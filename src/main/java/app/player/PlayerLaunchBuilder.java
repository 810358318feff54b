/*
 * Collects a context and launch extras, then on start builds PlayerParams through createParams and
 * opens PlayerActivity with them. The context must be set before start; extras are optional here.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.demand.PlayerActivity;

public abstract class PlayerLaunchBuilder {
    protected Context context;
    protected Bundle extras;
    protected PlayerParams params;

    protected abstract @NonNull
    PlayerParams createParams();

    public PlayerLaunchBuilder setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public PlayerLaunchBuilder setExtras(@NonNull Bundle extras) {
        this.extras = extras;
        return this;
    }

    public PlayerLaunchBuilder start() {
        this.params = createParams();
        Intent intent = PlayerActivity.createIntent(context, params);
        if (context instanceof Activity) {
            // From an Activity, the request code comes from extras and defaults to -1; on Android
            // a negative code starts the activity without returning a result.
            final int requestCode = extras != null ? extras.getInt("key_request_code", -1) : -1;
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        return this;
    }
}
