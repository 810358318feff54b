package tv.danmaku.biliplayer.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.Router;
import tv.danmaku.bili.utils.FoundationInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.filter.DemandDanmakuBlockAdapter;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.DanmakuFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apiserver.ApiServer;
import app.player.AbsPlayerPresenter;
import app.player.ControllerProvider;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;
import app.player.PlayerContext2;
import app.player.RemoteConfig;
import app.player.PlaybackSelection;
import app.player.ResolveManager;
import app.player.PlayerParamsStore;
import app.player.PlayerHostActivityBase;
import app.player.PlayerLauncherFactory;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.player.notification.MediaButtonReceiver;
import tv.danmaku.bili.utils.MediaResolverInitializer;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher;
import tv.danmaku.biliplayer.features.error.FullScreenTipsAdapter;
import tv.danmaku.biliplayer.features.report.ReportAdapter;
import tv.danmaku.biliplayer.features.report.ReportV2Adapter;
import tv.danmaku.biliplayer.features.sleepmode.DemandSleepModeAdapter;

/**
 * The on-demand player as the player screen builds it (presenter, factory, player view, the
 * adapters that build so far, among them the root, report and sleep adapters).
 */
@RunWith(RobolectricTestRunner.class)
public class DemandPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File playurl;

    /** The player screen's body: the presenter over a demand factory. */
    public static class Host extends FragmentActivity {
        AbsPlayerPresenter presenter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presenter = new AbsPlayerPresenter(this, false, new Factory(this));
            presenter.onCreate(savedInstanceState);
            View view = presenter.onCreateView(getLayoutInflater(), null, savedInstanceState);
            setContentView(view);
            presenter.onViewCreated(view, savedInstanceState);
            presenter.onActivityCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            presenter.onActivityStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            presenter.onActivityResume();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            presenter.onWindowFocusChanged(hasFocus);
        }
    }

    /** A video page's body: the container that the video page's launcher puts the player into. */
    public static class VideoPage extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            android.widget.FrameLayout container = new android.widget.FrameLayout(this);
            container.setId(R.id.videoview_container);
            setContentView(container);
        }
    }

    static class Factory extends DemandPlayerFactory {
        Factory(Activity activity) {
            super(activity);
        }

        @Override
        public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
            return Arrays.asList(DemandRootPlayerAdapter.class, BaseBasicPlayerAdapter.class, RetryTipsPlayerAdapter.class,
                    ReportAdapter.class, ReportV2Adapter.class, DemandSleepModeAdapter.class, FullScreenTipsAdapter.class,
                    DemandDanmakuBlockAdapter.class);
        }

        @Override
        protected ViewProvider createAdapterManager() {
            return new DemandPlayerView(getActivity(), R.layout.bili_app_player_view_new, R.id.controller_group);
        }

        @Override
        public boolean isOfflineMode() {
            return false;
        }

        @Override
        public ControllerProvider createController() {
            return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(R.id.controller_view), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        playurl = new File(data, "x/playurl.json");
        playurl.getParentFile().mkdirs();
        Files.write(playurl.toPath(), ("{\"code\":0,\"data\":{\"20001\":{\"timelength\":60000,\"accept_format\":\"flv480\","
                + "\"accept_description\":[\"480P\"],\"accept_quality\":[32],\"durl\":{\"32\":[{\"order\":1,\"length\":60000,"
                + "\"size\":1000,\"url\":\"http://video.invalid/20001/32.flv\"}]}}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        MediaResolverInitializer.init(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // the app's start watches the network: the resolver goes online only on a known network
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        RemoteConfig.init(RuntimeEnvironment.getApplication());
        // the start's foundation and config, and the comment module's table: the video page's comment tab
        FoundationInitializer.initFoundation(RuntimeEnvironment.getApplication());
        FoundationInitializer.initAccount(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(ModuleComment2.class);
    }

    @After
    public void tearDown() throws Exception {
        for (Class<?> singleton : new Class<?>[]{InfoEyesManager.class, NetworkMonitor.class, RemoteConfig.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        // the resolver keeps what it resolved for a while: the next test asks the server again
        ResolveManager.clearCache();
    }

    /** Opens the player and lets it run until done holds, or for at most waitMs. */
    private Host open(long waitMs, Predicate<Host> done) throws Exception {
        PlayerParams params = new PlayerParams();
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mFrom = "vupload";
        resolve.mAvid = 20001;
        resolve.mCid = 20001;
        resolve.mExpectedQuality = 32;
        Bundle extras = PlayerParamsStore.saveParams(RuntimeEnvironment.getApplication(), new Bundle(), params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtras(extras);
        // the shown window gets the focus, as on a phone: the player starts only in a focused window
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent).setup().windowFocusChanged(true);
        long deadline = System.currentTimeMillis() + waitMs;
        while (!done.test(controller.get()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return controller.get();
    }

    private static MediaResource resource(Host host) {
        PlaybackSelection info = host.presenter.getPlayerInfo();
        return info == null ? null : info.params.videoParams.getMediaResource();
    }

    /**
     * An upload resolves through the screen's resolver (the play URL API, x/playurl) into the player's resource,
     * and plays: the first start sends the heartbeat. On a phone the window has the focus before the network
     * answers; here the loopback answers first, so the screen's restart (reload) starts it once it has the focus.
     */
    @Test
    public void anUploadResolvesIntoThePlayersResourceAndPlays() throws Exception {
        Host host = open(10000, h -> resource(h) != null);

        MediaResource resource = resource(host);
        assertNotNull(resource);
        assertEquals("http://video.invalid/20001/32.flv", resource.getPlayIndex().getFirstUrl());

        host.presenter.reload();
        long deadline = System.currentTimeMillis() + 10000;
        while (server.posted("/x/report/heartbeat").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<Map<String, String>> beats = server.posted("/x/report/heartbeat");
        assertFalse(beats.isEmpty());
        assertEquals("20001", beats.get(0).get("aid"));
        assertEquals("20001", beats.get(0).get("cid"));
    }

    /** A refused play URL shows the player's error view (load failed) and sends no heartbeat. */
    @Test
    public void aRefusedPlayUrlShowsTheErrorViewAndSendsNoHeartbeat() throws Exception {
        Files.write(playurl.toPath(), "{\"code\":-404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.video_load_error_failed);
        Host host = open(5000, h -> shows(h.getWindow().getDecorView(), failed));

        assertFalse(host.isFinishing());
        assertTrue(shows(host.getWindow().getDecorView(), failed));
        assertTrue(server.posted("/x/report/heartbeat").isEmpty());
    }

    /**
     * The danmaku menu's report: the report panel shows the danmaku, and confirming the picked reason posts the
     * report of that danmaku (its sender hash) on the playing video with the reason's code.
     */
    @Test
    public void aDanmakuReportPostsTheDanmakuWithThePickedReason() throws Exception {
        Host host = open(10000, h -> resource(h) != null);
        Danmaku danmaku = DanmakuFactory.createByType(1);
        danmaku.setText("too loud");
        danmaku.userHash = "c0ffee";

        host.presenter.sendEvent("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.DanmakuReportPanel, danmaku);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        View content = panel.getContentView();
        assertEquals("too loud", ((TextView) content.findViewById(R.id.danmaku_text)).getText().toString().trim());
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        ((ViewGroup) content.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        content.findViewById(R.id.confirm).performClick();

        long deadline = System.currentTimeMillis() + 5000;
        while (server.posted("/x/dm/report/add").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<Map<String, String>> reports = server.posted("/x/dm/report/add");
        assertEquals(1, reports.size());
        assertEquals("20001", reports.get(0).get("cid"));
        assertEquals("c0ffee", reports.get(0).get("hash"));
        assertEquals("2", reports.get(0).get("reason"));
        assertFalse(panel.isShowing());
    }

    /**
     * The player screen, opened as the app opens it (PlayerActivity.createIntent), plays the video that the
     * play URL API gives; the media keys pause it and play it again, and a seek moves it to the position.
     */
    @Test
    public void thePlayerScreenPlaysAVideoThatItsKeysPauseAndResumeAndSeeks() throws Exception {
        PlayerActivity activity = openPlayerScreen();
        PlayerContext2 player = playerOf(activity);
        assertTrue(player.isPlayingVideo());

        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlayingVideo());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayingVideo());

        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    /**
     * A headset's play/pause button (the system's media button broadcast to the app's MediaButtonReceiver)
     * pauses the playing video and a second press plays it again, through the player's headset adapter.
     */
    @Test
    public void theHeadsetsPlayPauseButtonPausesAndResumesTheVideo() throws Exception {
        // the local broadcasts' manager is a process singleton: not one of an earlier test's application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PlayerActivity activity = openPlayerScreen();
        PlayerContext2 player = playerOf(activity);

        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> !player.isPlayingVideo());
        assertFalse(player.isPlayingVideo());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(player::isPlayingVideo);
        assertTrue(player.isPlayingVideo());
    }

    private static void pressMediaButton(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(RuntimeEnvironment.getApplication(), MediaButtonReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Holding the full-screen controller's GIF button records the playing video; releasing it after more than a
     * second makes the GIF (a GIF89a file) and the GIF window shows it with the share menu.
     */
    @Test
    @Config(qualifiers = "land")
    public void holdingTheGifButtonRecordsAndReleasingMakesAGifToShare() throws Exception {
        PlayerActivity activity = openPlayerScreen();
        View button = activity.findViewById(R.id.gif_share);
        assertNotNull(button);
        // a tap on the video shows the controller with its GIF button
        View screen = activity.getWindow().getDecorView();
        long tap = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 300, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        assertTrue(window.isShowing());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1750, MotionEvent.ACTION_UP, 5, 5, 0));

        File gifDir = new File(activity.getCacheDir(), "gif");
        View shareMenu = window.getContentView().findViewById(R.id.gif_share_panel);
        waitFor(() -> gifFile(gifDir) != null && window.getContentView().findViewById(R.id.menuview_stub) == null);
        File gif = gifFile(gifDir);
        assertNotNull(gif);
        byte[] head = Arrays.copyOf(Files.readAllBytes(gif.toPath()), 6);
        assertEquals("GIF89a", new String(head, StandardCharsets.US_ASCII));
        assertTrue(window.isShowing());
        assertTrue(shareMenu.isShown());
    }

    /**
     * A video page's launcher (PlayerLauncherFactory, the video page's params) puts the demand player
     * (DemandPlayerFragment with the full delegate) into the page's container: it resolves the video and plays
     * it, the launcher pauses it and plays it again, and a seek moves it to the position.
     */
    @Test
    public void theVideoPagesLauncherEmbedsTheDemandPlayerThatPlaysPausesAndSeeks() throws Exception {
        VideoPage page = Robolectric.buildActivity(VideoPage.class).setup().windowFocusChanged(true).get();
        BiliVideoDetail video = new BiliVideoDetail();
        video.mAvid = 20001;
        video.mTitle = "a video";
        BiliVideoDetail.Page part = new BiliVideoDetail.Page();
        part.mCid = 20001;
        part.mPage = 1;
        part.mFrom = "vupload";
        video.mPageList = Arrays.asList(part);
        Bundle extras = new Bundle();
        extras.putParcelable("video", video);
        extras.putParcelable("page", part);
        extras.putInt("key_video_container_res_id", R.id.videoview_container);

        PlayerHostActivityBase launcher = (PlayerHostActivityBase) PlayerLauncherFactory.create(0).setContext(page).setExtras(extras);
        launcher.start();
        waitFor(() -> !server.posted("/x/report/heartbeat").isEmpty());
        DemandPlayerFragment fragment = (DemandPlayerFragment) page.getSupportFragmentManager().findFragmentByTag("player.fragment");
        PlayerContext2 player = controllerOf(fragment.getPlayerCore());
        waitFor(player::isPlayingVideo);
        assertTrue(player.isPlayingVideo());
        assertEquals("20001", server.posted("/x/report/heartbeat").get(0).get("cid"));

        launcher.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlayingVideo());
        assertTrue(launcher.isPaused());
        launcher.play();
        waitFor(player::isPlayingVideo);
        assertTrue(player.isPlayingVideo());
        assertFalse(launcher.isPaused());

        // a player resumed from a pause reads its position again 300 ms later, as the video view says
        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    private static File gifFile(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".gif"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private PlayerActivity openPlayerScreen() throws Exception {
        PlayerParams params = new PlayerParams();
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mFrom = "vupload";
        resolve.mAvid = 20001;
        resolve.mCid = 20001;
        resolve.mExpectedQuality = 32;
        Intent intent = PlayerActivity.createIntent(RuntimeEnvironment.getApplication(), params);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().windowFocusChanged(true).get();
        AbsPlayerPresenter presenter = presenterOf(activity);
        waitFor(() -> presenter.getPlayerInfo() != null && presenter.getPlayerInfo().params.videoParams.getMediaResource() != null);
        // the loopback answers before the window has the focus: the screen's restart starts it (see above)
        presenter.reload();
        waitFor(() -> !server.posted("/x/report/heartbeat").isEmpty());
        PlayerContext2 player = playerOf(activity);
        waitFor(player::isPlayingVideo);
        return activity;
    }

    private static AbsPlayerPresenter presenterOf(PlayerActivity activity) throws Exception {
        Field presenterField = PlayerActivity.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        return (AbsPlayerPresenter) presenterField.get(activity);
    }

    private static PlayerContext2 playerOf(PlayerActivity activity) throws Exception {
        return controllerOf(presenterOf(activity));
    }

    private static PlayerContext2 controllerOf(AbsPlayerPresenter presenter) throws Exception {
        Field controllerField = AbsPlayerPresenter.class.getDeclaredField("playerController");
        controllerField.setAccessible(true);
        return (PlayerContext2) controllerField.get(presenter);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
