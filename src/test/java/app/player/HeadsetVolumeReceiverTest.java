package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetVolumeReceiverTest {
    private final List<Integer> volumes = new ArrayList<>();
    private final MuteListener listener = new MuteListener() {
        @Override
        public void onVolumeChanged(int volume) {
            volumes.add(volume);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
        }
    };

    @After
    public void tearDown() {
        MuteManager.removeListener(listener);
        MuteManager.setEnabled(true);
    }

    @Test
    public void volumeAndHeadsetBroadcastsReachTheMuteListenersOnlyWhileUnmuted() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MuteManager.addListener(listener);
        HeadsetVolumeReceiver.register(context);

        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertTrue("muted: no volume is passed on", volumes.isEmpty());

        MuteManager.setEnabled(false);
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        ShadowLooper.idleMainLooper();
        assertEquals(2, volumes.size());
        assertEquals(7, (int) volumes.get(0));
        assertEquals(3, (int) volumes.get(1));
    }
}
