/*
 * Reads and changes the volume of an audio stream through AudioManager, which is looked up again
 * on every call. When the service lookup returns null, the getters report 0 and setVolume does
 * nothing.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;

public class AudioVolumeHelper {
    public static int getMaxVolume(Context context, int stream) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0: am.getStreamMaxVolume(stream);
    }

    public static int getVolume(Context context, int stream) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0: am.getStreamVolume(stream);
    }

    public static void setVolume(Context context, int stream, int index, int flag) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(stream, index, flag);
        }
    }

    public static void setVolume(Context context, int stream, int index) {
        // A flag of 0 passes no AudioManager flags, so the change is made without extra UI or
        // sound.
        setVolume(context, stream, index, 0);
    }

    public static float getVolumeRatio(Context context, int stream) {
        int vol = getVolume(context, stream);
        int maxVol = getMaxVolume(context, stream);
        float ratio = (float)vol / (float) maxVol;
        // Clamps the ratio into the range 0 to 1. For example, a volume of 7 with a maximum of 15
        // gives about 0.467.
        return Math.min(Math.max(ratio, 0f), 1f);
    }
}
