package tv.danmaku.bili.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.Router;

import com.facebook.drawee.backends.pipeline.Fresco;

import android.content.ComponentName;
import com.bilibili.videodownloader.service.VideoDownloadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import tv.danmaku.bili.utils.FoundationInitializer;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;
import app.player.PlayerContext2;
import app.player.PlayerHostActivityBase;
import app.player.RemoteConfig;
import app.player.ResolveManager;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.widgets.DanmakuInputDialog;
import tv.danmaku.bili.utils.MediaResolverInitializer;
import tv.danmaku.biliplayer.basic.adapter.AdapterManager;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.demand.DemandPlayerFragment;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.quality.QualitySwitchablePlayerAdapter;
import tv.danmaku.biliplayer.features.quality.QualityState;

/** A video link opens the video page, which loads the video from the API and plays it in its own player; its danmaku input sends through that player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPagePlayerTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the start's foundation and config, which the page's comment tab reads
        FoundationInitializer.initFoundation(app);
        FoundationInitializer.initAccount(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.getInstance().init(app);
        RemoteConfig.init(app);
        MediaResolverInitializer.init(app);
        // the intro tab's cards load their images through Fresco
        Fresco.initialize(app);
        // the download service that the page's download client binds (Robolectric binds a service only to the binder it is given)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoDownloadService.class),
                Robolectric.buildService(VideoDownloadService.class).create().get().onBind(null));
        // the sample data that the start command serves
        server = ApiServer.start(0, new File("stubs/apiserver/data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleMain.class);
        // the comment module's table, which the page's comment tab opens
        Router.getGlobal().install(ModuleComment2.class);
    }

    @After
    public void tearDown() throws Exception {
        tv.danmaku.bili.AppStart.finishCalls();
        for (Class<?> singleton : new Class<?>[]{InfoEyesManager.class, NetworkMonitor.class, RemoteConfig.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        ResolveManager.clearCache();
    }

    private VideoDetailsActivity open(String link) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open(link);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static PlayerContext2 playerOf(DemandPlayerFragment fragment) throws Exception {
        Field controller = app.player.AbsPlayerPresenter.class.getDeclaredField("playerController");
        controller.setAccessible(true);
        return (PlayerContext2) controller.get(fragment.getPlayerCore());
    }

    /** The page's embedded player once it plays: the loopback answers before the window has the focus, so the player's restart starts it. */
    private DemandPlayerFragment playing(VideoDetailsActivity page) throws Exception {
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.videoview_container) != null);
        DemandPlayerFragment fragment = (DemandPlayerFragment) page.getSupportFragmentManager().findFragmentById(R.id.videoview_container);
        waitFor(() -> fragment.getPlayerCore().getPlayerInfo() != null
                && fragment.getPlayerCore().getPlayerInfo().params.videoParams.getMediaResource() != null);
        fragment.getPlayerCore().reload();
        waitFor(() -> !server.posted("/x/report/heartbeat").isEmpty());
        return fragment;
    }

    @Test
    public void aVideoLinkLoadsTheVideoAndItsPlayerPlaysPausesAndSeeks() throws Exception {
        VideoDetailsActivity page = open("bilibili://video/10001");
        DemandPlayerFragment fragment = playing(page);
        assertEquals("Sample video one", ((TextView) page.findViewById(R.id.video_title)).getText().toString());
        assertEquals("10001", server.posted("/x/report/heartbeat").get(0).get("cid"));
        PlayerContext2 player = playerOf(fragment);
        waitFor(player::isPlayingVideo);
        assertTrue(player.isPlayingVideo());

        PlayerHostActivityBase launcher = page.getPlayer();
        launcher.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlayingVideo());
        launcher.play();
        waitFor(player::isPlayingVideo);
        assertTrue(player.isPlayingVideo());

        launcher.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(launcher.getCurrentPosition() >= 30000);
    }

    /**
     * The player's quality list is the resolved media resource's (the play URL API's accept_quality); a row picked
     * as the menu hands it on re-resolves the video at that quality, and the engine reopens it there, going on from
     * where it was.
     */
    @Test
    public void aPickedQualityReopensTheVideoAtThatQualityWhereItWas() throws Exception {
        VideoDetailsActivity page = open("bilibili://video/10001");
        PlayerContext2 player = playerOf(playing(page));
        waitFor(player::isPlayingVideo);
        QualitySwitchablePlayerAdapter quality = adapterOf(player, QualitySwitchablePlayerAdapter.class);
        List<PlayIndex> list = PlayerAdapterHelper.INSTANCE.getPlayIndexList(quality);
        List<Integer> qualities = new ArrayList<>();
        for (PlayIndex index : list) {
            qualities.add(index.quality);
        }
        assertEquals(java.util.Arrays.asList(64, 32, 16), qualities);
        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        QualityState row = new QualityState();
        row.setPosition(2);
        row.setPlayIndex(list.get(2));
        quality.onItemSelected(row, 2);
        waitFor(() -> resource(player).getPlayIndex().quality == 16 && player.isPlayingVideo());
        assertEquals("http://video.invalid/10001/16.mp4", resource(player).getPlayIndex().getFirstUrl());
        assertTrue(player.isPlayingVideo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    @Test
    public void theDanmakuInputBesideTheTabsSendsItsTextThroughThePlayer() throws Exception {
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        try {
            VideoDetailsActivity page = open("bilibili://video/10001");
            PlayerContext2 player = playerOf(playing(page));
            assertEquals(View.VISIBLE, page.findViewById(R.id.new_danmaku_container).getVisibility());
            // the switch beside the input turns the player's danmaku off
            boolean shown = player.isDanmakuShowing();
            page.findViewById(R.id.new_danmaku_switch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(!shown, player.isDanmakuShowing());
            page.findViewById(R.id.new_danmaku_input).performClick();
            DanmakuInputDialog dialog = (DanmakuInputDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.danmaku_input_text)).setText("Hello there");
            dialog.findViewById(R.id.danmaku_input_send).performClick();
            assertFalse(dialog.isShowing());
            waitFor(() -> !server.posted("/x/v2/dm/post").isEmpty());
            assertEquals("Hello there", server.posted("/x/v2/dm/post").get(0).get("msg"));
        } finally {
            BiliAccount.get(app).logoutQuietly();
        }
    }

    private static MediaResource resource(PlayerContext2 player) {
        return player.getPlayerContext().params.videoParams.getMediaResource();
    }

    private static <T extends PlayerAdapter> T adapterOf(PlayerContext2 player, Class<T> type) throws Exception {
        Field delegate = PlayerContext2.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        Field adapters = AdapterManager.class.getDeclaredField("adapters");
        adapters.setAccessible(true);
        for (Object adapter : (List<?>) adapters.get(delegate.get(player))) {
            if (type.isInstance(adapter)) {
                return type.cast(adapter);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
