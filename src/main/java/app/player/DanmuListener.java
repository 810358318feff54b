/*
 * Base for handlers of incoming danmaku messages, run on a worker thread; each reports whether it
 * consumed the message.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import org.json.JSONObject;

public abstract class DanmuListener {

    @WorkerThread
    public abstract boolean onMessageReceived(String cmd, JSONObject data, @Nullable int[] bizList);
}
