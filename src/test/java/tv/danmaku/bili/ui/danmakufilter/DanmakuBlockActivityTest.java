package tv.danmaku.bili.ui.danmakufilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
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

import tv.danmaku.bili.R;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;

/** The danmaku block screen: opened by its link, it shows the account's keywords; one added goes to the server and is kept. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuBlockActivityTest {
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
        File list = new File(data.getRoot(), "x/dm/filter/user.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "{\"code\":0,\"data\":{\"rule\":[{\"id\":7,\"type\":0,\"filter\":\"spoiler\"}]}}"
                .getBytes(StandardCharsets.UTF_8));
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
    public void theLinkOpensTheAccountsKeywordsAndAnAddedOneIsKept() throws Exception {
        signIn();
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleMain's bilibili table, which waits on its other targets
        router.register("bilibili://main/danmaku-block", DanmakuBlockActivity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("bilibili://main/danmaku-block");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DanmakuBlockActivity.class.getName(), intent.getComponent().getClassName());

        DanmakuBlockActivity screen = Robolectric.buildActivity(DanmakuBlockActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.keywords_list);
        awaitCount(list, 1);
        assertEquals("spoiler", keywordAt(list, 0));

        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("ending");
        ((Button) bar.getChildAt(1)).performClick();
        awaitCount(list, 2);
        assertEquals("ending", keywordAt(list, 0));
        assertEquals("ending", server.posted("/x/dm/filter/user/add").get(0).get("filter"));
        // kept on the device under the id the server gave it, before the list it had
        assertEquals(8L, KeywordPrefs.getCachedKeywords(screen).get(0).keywordId);
        assertEquals("spoiler", KeywordPrefs.getCachedKeywords(screen).get(1).keywordText);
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

    private static String keywordAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.keywords)).getText().toString();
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
