/*
 * Callback contract for enter and exit notifications, each taking a context and, in the tagged
 * variants, a string tag.
 */
package app.player;

import android.content.Context;

public interface ReportListener {
    void onEnter(Context context);
    void onExit(Context context);

    void onEnterWithTag(Context context, String tag);
    void onExitWithTag(Context context, String tag);
}
