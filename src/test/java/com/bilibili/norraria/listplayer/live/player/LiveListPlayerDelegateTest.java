package com.bilibili.norraria.listplayer.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.HandlerFactory;
import app.player.HttpClientHolder;
import app.player.LivePlayerParamsFactory;
import app.player.NetworkMonitor;
import app.player.NetworkStatePlayerAdapter;
import app.player.PlayerActivityDelegate;
import app.player.PlayerFragmentDelegate;
import app.player.R;
import app.player.RootPlayerAdapter;

/**
 * The list player's live delegate, as the feed's live card fragment drives it: it builds its
 * adapter chain, resolves the room's stream from the API stand-in and plays it on the engine
 * stand-in; a stream that fails to resolve shows the error view, whose retry resolves it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListPlayerDelegateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Activity activity;
    private FrameLayout container;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder("data");
        write(new File(data, "room/v1/room/status.json"), "{\"code\":0,\"data\":{\"1001\":{\"live_status\":1}}}");
        write(new File(data, "api/playurl.json"), "{\"code\":0,\"data\":{\"current_quality\":4,\"accept_quality\":[4],"
                + "\"durl\":[{\"url\":\"http://live.invalid/1001.flv\"}]}}");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        // the image pipeline, as the app's start sets it up (its loader wants the native library folder)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // the engine's main-thread handler is kept in a static: make it on this test's main looper
        Field handlers = HandlerFactory.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        ((Handler[]) handlers.get(null))[HandlerFactory.THREAD_UI] = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // on Wi-Fi: the list plays without asking first
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the app's start watches the network
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        for (Class<?> singleton : new Class<?>[]{InfoEyesManager.class, NetworkMonitor.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the mobile-data choice is kept for the whole process
        Field choice = NetworkStatePlayerAdapter.class.getDeclaredField("playState");
        choice.setAccessible(true);
        choice.set(null, 0);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the delegate the way the feed's live card fragment does, for room 1001. */
    private LiveListPlayerDelegate start() {
        LiveListPlayerDelegate delegate = new LiveListPlayerDelegate(true, new LiveListPlayerFactory(activity));
        delegate.setPlayerParams(LivePlayerParamsFactory.createLiveParamsWithList(1001, "", "", 0));
        View view = delegate.createView(LayoutInflater.from(activity), container, null);
        container.addView(view);
        delegate.onViewCreated(view, null);
        delegate.onCreate(null);
        delegate.onStart();
        delegate.onResume();
        return delegate;
    }

    /** Runs the main thread while the stream resolves off it, until the condition holds or 20 s pass. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void theFirstStartPlaysTheRoomsStream() throws Exception {
        // on a texture without a surface the player prepares 200 ms later; the start asked for
        // while it prepared then plays it
        LiveListPlayerDelegate delegate = start();
        await(delegate::isPlaying);
        assertTrue(delegate.isPlaying());
    }

    @Test
    public void aStreamThatFailsToResolveShowsTheErrorViewAndItsRetryPlays() throws Exception {
        File playUrl = new File(data, "api/playurl.json");
        String stream = new String(Files.readAllBytes(playUrl.toPath()), StandardCharsets.UTF_8);
        playUrl.delete();
        LiveListPlayerDelegate delegate = start();
        // the engine's resolve failure reaches the chain as a load failure
        await(() -> container.findViewById(R.id.error_action_container) != null);
        View retry = container.findViewById(R.id.error_action_container);
        assertNotNull(retry);
        View error = (View) retry.getParent();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(delegate.isPlaying());

        write(playUrl, stream);
        retry.performClick();
        assertEquals(View.GONE, error.getVisibility());
        await(delegate::isPlaying);
        assertTrue(delegate.isPlaying());
    }

    @Test
    public void onMobileDataItAsksFirstAndPlaysOnContinue() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        LiveListPlayerDelegate delegate = start();
        await(() -> {
            View alert = container.findViewById(R.id.tips_continue_play);
            return alert != null && alert.isShown();
        });
        TextView title = container.findViewById(R.id.alert_tips_title);
        assertEquals(activity.getString(R.string.dialog_warning_data_flow), title.getText().toString());
        // the stream resolves and prepares behind the prompt, and waits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(delegate.isPlaying());

        container.findViewById(R.id.tips_continue_play).performClick();
        await(delegate::isPlaying);
        assertTrue(delegate.isPlaying());
    }

    @Test
    public void aStreamCommandAfterMobileDataWasRefusedDoesNotHangItsCaller() throws Exception {
        LiveListPlayerDelegate delegate = start();
        await(delegate::isPlaying);
        Field presenter = PlayerActivityDelegate.class.getDeclaredField("rootPresenter");
        Field root = PlayerFragmentDelegate.class.getDeclaredField("rootPresenter");
        Field choice = NetworkStatePlayerAdapter.class.getDeclaredField("playState");
        Field lock = NetworkStatePlayerAdapter.class.getDeclaredField("lock");
        for (Field field : new Field[]{presenter, root, choice, lock}) field.setAccessible(true);
        RootPlayerAdapter chain = (RootPlayerAdapter) root.get(presenter.get(delegate));
        // the user refused mobile data, and is on mobile data now
        choice.set(null, 2);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // the engine's thread sends the command; the main thread gets to the posted retry first
        Thread engine = new Thread(() -> chain.onCommand(131075, null));
        engine.setDaemon(true);
        synchronized (lock.get(null)) {
            engine.start();
            while (engine.isAlive() && engine.getState() != Thread.State.BLOCKED) Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> !engine.isAlive());
        assertFalse(engine.isAlive());
    }
}
