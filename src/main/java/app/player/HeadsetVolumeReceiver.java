/*
 * Forwards the current music stream volume to MuteManager whenever the system volume changes or a
 * headset is plugged in or out. One static instance is registered at most once, through register.
 * Both events lead to the same reading and dispatch, and MuteManager decides whether listeners
 * receive it.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetVolumeReceiver extends BroadcastReceiver {

    private static HeadsetVolumeReceiver instance = new HeadsetVolumeReceiver();

    /**
     * Set after the first registration, so later calls to register are ignored even when they pass
     * a different context.
     */
    private static boolean registered = false;

    public static void register(Context context) {
        if (context != null && registered == false) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction(Intent.ACTION_HEADSET_PLUG);

            context.registerReceiver(instance, filter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            int volume = AudioVolumeHelper.getVolume(context, AudioManager.STREAM_MUSIC);
            MuteManager.dispatchVolume(volume);

        } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            int volume = AudioVolumeHelper.getVolume(context, AudioManager.STREAM_MUSIC);
            MuteManager.dispatchVolume(volume);
        }
    }

}
