package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.lib.mod.ModResourceProvider;

/**
 * What happened to a requested mod update (type_preparing, type_progress, type_success,
 * type_fail...), sent from the mod provider's process to every client as the Uri of a change
 * notification under {@link #buildUri}.
 */
public class ModNotifyEvent implements UriBinder {

    public String type;
    public ModUpdateInfo task;
    public int errorCode;
    public float progress;
    public String message;

    private ModNotifyEvent() {
    }

    public ModNotifyEvent(@NonNull ModUpdateInfo task, @NonNull String type) {
        this.task = task;
        this.type = type;
    }

    public String getPoolName() {
        return task.getPoolName();
    }

    public String getModName() {
        return task.getModName();
    }

    /** content://AUTHORITY/notify: the clients observe it and its descendants. */
    public static Uri buildUri(Context context) {
        return ModResourceProvider.getAuthorityUri(context).buildUpon().appendPath("notify").build();
    }

    /** buildUri/POOL/MOD with the request's flags and this event's values in the query. */
    public Uri toUri(Context context) {
        Uri.Builder builder = task.appendTo(buildUri(context).buildUpon())
                .appendQueryParameter("type", type)
                .appendQueryParameter("code", String.valueOf(errorCode))
                .appendQueryParameter("progress", String.valueOf(progress));
        if (message != null) {
            builder.appendQueryParameter("message", message);
        }
        return builder.build();
    }

    @Override
    public void bindUri(Uri uri) {
        task = new ModUpdateInfo.Builder("", "").build();
        task.bindUri(uri);
        type = uri.getQueryParameter("type");
        errorCode = Integer.parseInt(uri.getQueryParameter("code"));
        progress = Float.parseFloat(uri.getQueryParameter("progress"));
        message = uri.getQueryParameter("message");
    }

    @Override
    public String toString() {
        return "ModNotifyEvent{type=" + type + ", task=" + task + ", code=" + errorCode + ", progress=" + progress + "}";
    }
}
