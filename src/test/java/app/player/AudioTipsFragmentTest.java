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
import com.bilibili.multitypeplayer.player.audio.AudioPlayer;
import com.bilibili.multitypeplayer.player.audio.PlayerControl;
import com.bilibili.multitypeplayer.player.audio.PlayerEvents;
import com.bilibili.multitypeplayer.player.audio.PlayerException;

import java.util.ArrayList;
import java.util.Collection;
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
        MultiTypePlayer player = openAudioScreen(activity);
        List<String> events = new ArrayList<>();
        ChainAdapter<?> chain = chainOf(activity);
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

    /** The metered-data tip waits for the user while the network is metered; playback starts again by itself once it is free. */
    @Test
    public void theMeteredDataTipStartsPlaybackOnlyOnAFreeNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiTypePlayer player = openAudioScreen(activity);
        List<?> adapters = new ArrayList<>(ReflectionHelpers.<Collection<?>>getField(chainOf(activity), "childAdapters"));
        AudioTipsFragment tips = (AudioTipsFragment) adapters.stream().filter(a -> a instanceof AudioTipsFragment).findFirst().get();
        ReflectionHelpers.callInstanceMethod(tips, "showError",
                ReflectionHelpers.ClassParameter.from(PlayerException.class, new PlayerException(9, null, null, 0)));
        AudioPlayer audio = ReflectionHelpers.getField(tips, "player");
        List<Integer> states = new ArrayList<>();
        audio.getPlayerStateObservable().skip(1).subscribe(event -> states.add(PlayerEvents.INSTANCE.getIntArg(event)));

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), states);

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // a start resolves the source again from the idle state
        assertEquals(Integer.valueOf(PlayerControl.PlayerStates.getIdleState()), states.get(0));
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MultiTypePlayer openAudioScreen(FragmentActivity activity) {
        MultiTypePlayer player = new MultiTypePlayer(activity, media -> {
            Bundle bundle = new Bundle();
            bundle.putInt("key_video_container_res_id", android.R.id.content);
            return bundle;
        });
        player.restoreState(null);
        player.setItems(Collections.singletonList(audio()));
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static ChainAdapter<?> chainOf(FragmentActivity activity) {
        AudioPlayerFragment screen = (AudioPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player.audio.fragment");
        return ReflectionHelpers.getField(screen, "rootAdapter");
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
