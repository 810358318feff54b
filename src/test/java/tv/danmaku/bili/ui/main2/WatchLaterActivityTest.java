package tv.danmaku.bili.ui.main2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.WatchLaterRouteHandler;
import app.player.WatchLaterRouter;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import app.player.SkipConfig;
import app.player.DeviceIdFacade;
import com.bilibili.lib.router.Router;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Watch later: the list screen shows the server's list, Remove takes a video off, the add route puts one on. */
@RunWith(RobolectricTestRunner.class)
public class WatchLaterActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        File list = new File(data.getRoot(), "x/v2/history/toview.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"data\":{\"count\":2,\"list\":["
                + "{\"aid\":11,\"title\":\"Cooking\"},{\"aid\":12,\"title\":\"Hiking\"}]}}").getBytes(StandardCharsets.UTF_8));
        File view = new File(data.getRoot(), "x/v2/view.json");
        Files.write(view.toPath(), "{\"code\":0,\"data\":{\"aid\":13,\"title\":\"Chess\"}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theListShowsTheServersVideosAndRemoveTakesOneOff() throws Exception {
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleMain's activity table, which waits on its other targets
        router.register("activity://playset/watch-later", WatchLaterActivity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://playset/watch-later");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WatchLaterActivity.class.getName(), intent.getComponent().getClassName());

        RecyclerView list = listOf(Robolectric.buildActivity(WatchLaterActivity.class, intent).setup().get(), 2);
        assertEquals("Cooking", titleAt(list, 0));
        assertEquals("Hiking", titleAt(list, 1));

        ((LinearLayout) list.getChildAt(0)).getChildAt(1).performClick();
        awaitCount(list, 1);
        assertEquals("Hiking", titleAt(list, 0));
        // the server kept it: the list opened again has only the other video
        assertEquals("Hiking", titleAt(listOf(Robolectric.buildActivity(WatchLaterActivity.class).setup().get(), 1), 0));
    }

    @Test
    public void theAddRouteOfASignedInViewerPutsTheVideoFirst() throws Exception {
        signIn();
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleMain's action table, which waits on its other targets
        router.register("action://main/watch-later/add", WatchLaterRouteHandler.class);
        WatchLaterRouter.addToWatchLater(RuntimeEnvironment.getApplication(), 13);
        for (int i = 0; i < 50 && server.posted("/x/v2/history/toview/add").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("13", server.posted("/x/v2/history/toview/add").get(0).get("aid"));

        RecyclerView list = listOf(Robolectric.buildActivity(WatchLaterActivity.class).setup().get(), 3);
        assertEquals("Chess", titleAt(list, 0));
    }

    private static RecyclerView listOf(WatchLaterActivity screen, int count) throws InterruptedException {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(1);
        awaitCount(list, count);
        return list;
    }

    private static void awaitCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) ((LinearLayout) list.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    /** Signs in through the passport stand-in. */
    private static void signIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());
    }
}
