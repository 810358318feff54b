/*
 * A MessageSink whose methods do nothing, so messages shown through it are dropped.
 */
package app.player;

import android.content.Context;

public class EmptyNotificationSink implements MessageSink {
    @Override
    public void showMessageWithTitle(Context context, String title, String message) {}

    @Override
    public void showMessage(Context context, String text) {}
}
