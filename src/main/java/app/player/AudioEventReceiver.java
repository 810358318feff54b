/*
 * Uses a single shared receiver instance to listen for system volume changes and headset plug
 * events. On either event it reads the music stream volume and passes it to
 * SoundStateManager.applyVolume, which forwards it to the registered listeners.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class AudioEventReceiver extends BroadcastReceiver {

    private static AudioEventReceiver instance = new AudioEventReceiver();

    private static boolean registered = false;

    public static void register(Context context) {
        // The static flag stops the shared instance from being registered twice. A null context is
        // ignored and leaves the receiver unregistered, so a later call can still register it.
        if (context != null && !registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(instance, filter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                SoundStateManager.applyVolume(AudioVolumeHelper.getVolume(context, AudioManager.STREAM_MUSIC));
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                SoundStateManager.applyVolume(AudioVolumeHelper.getVolume(context, AudioManager.STREAM_MUSIC));
            }
        }
    }
}
