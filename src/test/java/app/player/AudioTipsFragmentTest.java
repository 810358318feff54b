package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bilibili.multitypeplayer.api.MultitypeMedia;
import com.bilibili.multitypeplayer.player.MultiTypePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.AppStart;

/** The audio screen's network receiver, which its tips adapter (AudioTipsFragment) registers once the screen starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioTipsFragmentTest {

    /** A change between a metered and a free network tells the audio screen's adapters which one it is now. */
    @Test
    public void aConnectivityChangeTellsTheScreenWhetherTheNetworkIsMetered() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiTypePlayer player = new MultiTypePlayer(activity, media -> {
            Bundle bundle = new Bundle();
            bundle.putInt("key_video_container_res_id", android.R.id.content);
            return bundle;
        });
        player.restoreState(null);
        player.setItems(Collections.singletonList(audio()));
        shadowOf(Looper.getMainLooper()).idle();
        AudioPlayerFragment screen = (AudioPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player.audio.fragment");
        List<String> events = new ArrayList<>();
        ChainAdapter<?> chain = ReflectionHelpers.getField(screen, "rootAdapter");
        chain.getEventStream().subscribe(event -> events.add(event.getFirst()));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("AudioBaseEventMeteredNetworkOff"), events);

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AudioBaseEventMeteredNetworkOn", events.get(events.size() - 1));
        // the same network again is no change
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static MultitypeMedia audio() {
        MultitypeMedia media = new MultitypeMedia();
        media.id = 1001;
        media.type = 2;
        media.title = "first";
        media.totalPage = 1;
        return media;
    }
}
