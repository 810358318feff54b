package tv.danmaku.bili.ui.player.notification;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

    private static Intent button(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    @Test
    public void aReleasedMediaKeyReachesThePlayerAsItsLocalCommand() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String command : new String[]{"play.pause", "stop", "next", "prev"}) {
            filter.addAction("com.bilibili.player.music.system.lockScreen." + command);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction().substring("com.bilibili.player.music.system.lockScreen.".length()));
            }
        }, filter);

        // the manifest's receiver gets the system's media-button broadcasts
        context.sendBroadcast(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        context.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP));
        context.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper();

        // one command a press (key-up only); keys that aren't media keys are dropped
        assertEquals(3, heard.size());
        assertEquals("play.pause", heard.get(0));
        assertEquals("next", heard.get(1));
        assertEquals("stop", heard.get(2));
    }
}
