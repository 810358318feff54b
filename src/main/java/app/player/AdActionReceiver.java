/*
 * Relays ad action broadcasts to one AdActionCallback. AdUriHelper.openAdPage registers it for
 * both action strings on the caller's context after opening an ad page. A callbackAction broadcast
 * runs the callback, and a callbackRemoveAction broadcast unregisters the receiver. Both action
 * strings carry the mobi app value as a prefix, so different app configurations listen on
 * different actions.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdActionReceiver extends BroadcastReceiver {
    /**
     * The prefix is read once, when the class initializes, from DeviceInfo2.getMobiApp(); an empty
     * mobi app leaves only the fixed suffix.
     */
    public static final String callbackAction = DeviceInfo2.getMobiApp() + "bili_ad_action_handle_callback";
    public static final String callbackRemoveAction = DeviceInfo2.getMobiApp() + "bili_ad_action_handle_callback_remove";
    private AdActionCallback callback;

    public AdActionReceiver(AdActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback there is nothing to relay, so the first broadcast of any action
        // unregisters the receiver.
        if (this.callback == null) {
            unregister(context);
        } else if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (callbackAction.equals(action)) {
                this.callback.onAction();
            } else if (callbackRemoveAction.equals(action)) {
                unregister(context);
            }
        }
    }

    /**
     * A null context makes this a no-op, and the receiver then stays registered.
     */
    private void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
