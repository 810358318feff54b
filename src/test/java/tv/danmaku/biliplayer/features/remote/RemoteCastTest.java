package tv.danmaku.biliplayer.features.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.suiseiseki.BiliCastAdapter;
import com.bilibili.suiseiseki.BiliCastManager;
import com.bilibili.suiseiseki.BrowseListener;
import com.bilibili.suiseiseki.ConnectListener;
import com.bilibili.suiseiseki.DeviceInfo;
import com.bilibili.suiseiseki.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.ControllerFactory;
import app.player.ControllerProvider;
import app.player.HttpClientHolder;
import app.player.MediaResolverFactory2;
import app.player.NetworkMonitor;
import app.player.PlayerFactory2;
import app.player.PlayerParamsStore;
import app.player.ResolveManager;
import app.player.ResolverFactory3;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import tv.danmaku.bili.R;
import tv.danmaku.bili.utils.MediaResolverInitializer;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.EmptyPlayerViewLayer;
import tv.danmaku.biliplayer.features.remote.adapter.RemoteBasicPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.RemoteControllerPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.adapter.RemotePageSelectorPlayerAdapter;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;

/**
 * The cast screen: the remote presenter over the cast factory's adapters, layout, resolver and controller
 * switcher (RemotePlayerFactory's, but its orientation adapter, which waits on the demand one), casting
 * to a TV that the test stands in for.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCastTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final Tv tv = new Tv();

    /** The TV on the network: it connects, plays what it is sent and reports its state. */
    static class Tv implements BiliCastAdapter {
        final List<String> commands = new ArrayList<>();
        PlayerListener player;
        ConnectListener connect;

        @Override public void init(Context context, Function0<Unit> success, Function1<? super Integer, Unit> failed) {
            success.invoke();
        }
        @Override public void setPlayerListener(PlayerListener listener) { player = listener; }
        @Override public void setConnectListener(ConnectListener listener) { connect = listener; }
        @Override public void setBrowseListener(BrowseListener listener) { }
        @Override public void restoreConnectState() { }
        @Override public void saveConnectState() { }
        @Override public void connect(DeviceInfo deviceInfo) { connect.onConnect(deviceInfo, 1); }
        @Override public void disconnect(DeviceInfo deviceInfo) { }
        @Override public void play(String url, int type) { commands.add("play " + url); player.onStart(); }
        @Override public void pause() { commands.add("pause"); player.onPause(); }
        @Override public void resume() { commands.add("resume"); player.onStart(); }
        @Override public void seekTo(int p) { commands.add("seek " + p); }
        @Override public void setVolume(int percent) { }
        @Override public void volumeUp() { }
        @Override public void volumeDown() { }
        @Override public void browse() { }
        @Override public void stopBrowse() { }
        @Override public void release() { }
    }

    public static class Host extends FragmentActivity {
        RemotePresenterPlayer presenter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presenter = new RemotePresenterPlayer(this, false, new Factory(this));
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

    static class Factory extends DemandPlayerFactory {
        Factory(Activity activity) {
            super(activity);
        }

        @Override
        public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
            return Arrays.asList(DemandRootPlayerAdapter.class, RemoteBasicPlayerAdapter.class,
                    RemoteControllerPlayerAdapter.class, RemotePageSelectorPlayerAdapter.class);
        }

        @Override
        protected ViewProvider createAdapterManager() {
            return new EmptyPlayerViewLayer(getActivity(), R.layout.bili_app_fragment_layout_remote, 0);
        }

        @Override
        public PlayerFactory2 getPlayerEventHandler() {
            return new ControllerFactory();
        }

        @Override
        public MediaResolverFactory2 getPlayerSetting() {
            return new ResolverFactory3();
        }

        @Override
        public ControllerProvider createController() {
            return new ControllerSwitcher(getViewProviderHolder().getRootView(null));
        }

        @Override
        public boolean isOfflineMode() {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        // a cast resolves through the projection play URL API, whose answer is the stream itself
        File playurl = new File(data, "v2/playurlproj.json");
        playurl.getParentFile().mkdirs();
        Files.write(playurl.toPath(), ("{\"quality\":32,\"format\":\"flv480\",\"timelength\":60000,\"accept_quality\":[32],"
                + "\"accept_format\":\"flv480\",\"accept_description\":[\"480P\"],\"durl\":[{\"order\":1,\"length\":60000,"
                + "\"size\":1000,\"url\":\"http://video.invalid/20001/32.flv\"}]}").getBytes(StandardCharsets.UTF_8));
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
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());

        Field adapter = BiliCastManager.class.getDeclaredField("mBiliCastAdapter");
        adapter.setAccessible(true);
        adapter.set(BiliCastManager.Companion.getInstance(), tv);
        BiliCastManager.Companion.getInstance().setCurrentState(BiliCastManager.STATE_IDLE);
        RemoteCastHelper.instance.initCast(RuntimeEnvironment.getApplication(), null, null);
        DeviceInfo device = new DeviceInfo();
        device.setName("Living room TV");
        RemoteCastHelper.instance.connectDevice(device);
        RemoteCastHelper.instance.setActive(true);
    }

    @After
    public void tearDown() throws Exception {
        RemoteCastHelper.instance.release();
        for (Class<?> singleton : new Class<?>[]{InfoEyesManager.class, NetworkMonitor.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        ResolveManager.clearCache();
    }

    /** Opens the cast screen on video 20001 and waits until the TV was sent its stream. */
    private Host open() throws Exception {
        PlayerParams params = new PlayerParams();
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mFrom = "vupload";
        resolve.mAvid = 20001;
        resolve.mCid = 20001;
        resolve.mExpectedQuality = 32;
        Bundle extras = PlayerParamsStore.saveParams(RuntimeEnvironment.getApplication(), new Bundle(), params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtras(extras);
        Host host = Robolectric.buildActivity(Host.class, intent).setup().windowFocusChanged(true).get();

        waitFor(() -> !tv.commands.isEmpty(), 10000);
        return host;
    }

    private static void waitFor(BooleanSupplier done, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The cast screen resolves the video through the projection resolver and sends its URL to the TV; the
     * landscape controller's play/pause button pauses the TV, and a drag of its seek bar seeks the TV (seconds).
     */
    @Test
    public void theRemoteControllerSendsPlayPauseAndSeekToTheTv() throws Exception {
        Host host = open();
        assertEquals(Arrays.asList("play http://video.invalid/20001/32.flv"), tv.commands);

        View playPause = host.findViewById(R.id.play_pause);
        assertTrue(playPause.isShown());
        playPause.performClick();
        assertEquals("pause", tv.commands.get(tv.commands.size() - 1));

        SeekBar seekBar = host.findViewById(R.id.seek_bar);
        seekBar.setMax(60000);
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("seek 30", tv.commands.get(tv.commands.size() - 1));
    }

    /**
     * The landscape controller's feedback button opens the cast feedback dialog with the feedback tags of the
     * cast scene; a chosen tag is sent to the feedback API with the casting video's ids.
     */
    @Test
    public void castFeedbackSendsTheChosenTagWithTheVideo() throws Exception {
        File tags = new File(folder.getRoot(), "data/x/feedback/tags.json");
        tags.getParentFile().mkdirs();
        Files.write(tags.toPath(), "{\"code\":0,\"data\":[{\"id\":\"465\",\"name\":\"No picture on the TV\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        Host host = open();

        host.findViewById(R.id.feedback).performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("CastFeedbackDialogFragment") != null
                && ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CastFeedbackDialogFragment"))
                .getDialog().findViewById(R.id.report_layout) != null
                && ((ViewGroup) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CastFeedbackDialogFragment"))
                .getDialog().findViewById(R.id.report_layout)).getChildCount() > 0, 5000);
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CastFeedbackDialogFragment")).getDialog();
        ViewGroup options = dialog.findViewById(R.id.report_layout);
        assertEquals("No picture on the TV", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(0).performClick();
        dialog.findViewById(android.R.id.button1).performClick();

        waitFor(() -> !server.posted("/x/feedback/add").isEmpty(), 5000);
        List<Map<String, String>> sent = server.posted("/x/feedback/add");
        assertEquals(1, sent.size());
        assertEquals("465", sent.get(0).get("tag_id"));
        assertTrue(sent.get(0).get("content").startsWith("No picture on the TV ["));
        assertTrue(sent.get(0).get("content").contains("20001,20001"));
    }
}
