/*
 * Turns system media-button broadcasts into app-local ones. It reads the KeyEvent extra from a
 * media-button intent and, on key-up, maps the key code to one of several lock-screen action
 * strings, which it sends through LocalBroadcastManager so that only receivers inside the process
 * get it. A different action, missing extras, a missing event or an unlisted key code sends
 * nothing.
 */
package tv.danmaku.bili.ui.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // equalsIgnoreCase is called on the constant, so a null action simply yields false.
        if (Intent.ACTION_MEDIA_BUTTON.equalsIgnoreCase(intent.getAction()) && intent.getExtras() != null) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-up reacts, so one press sends one broadcast rather than two.
            if (event != null && KeyEvent.ACTION_UP == event.getAction()) {
                LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                // Key codes 79 and 85 share the play/pause toggle, and 86 and 129 share stop. Each
                // case returns right after sending, so at most one broadcast goes out per press.
                switch (event.getKeyCode()) {
                    case 79:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.play.pause"));
                        return;
                    case 85:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.play.pause"));
                        return;
                    case 86:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.stop"));
                        return;
                    case 87:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.next"));
                        return;
                    case 88:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.prev"));
                        return;
                    // Play and pause each get their own action, apart from the toggle above.
                    case KeyEvent.KEYCODE_MEDIA_PLAY /* 126 */:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.play"));
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE /* 127 */:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.pause"));
                        return;
                    case 129:
                        bm.sendBroadcast(new Intent("com.bilibili.player.music.system.lockScreen.stop"));
                        return;
                    // Unlisted key codes are ignored.
                    default:
                        return;
                }
            }
        }
    }
}
