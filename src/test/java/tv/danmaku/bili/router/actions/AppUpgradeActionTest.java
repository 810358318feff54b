package tv.danmaku.bili.router.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import apiserver.ApiServer;

import app.player.HttpClientHolder;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.bili.R;

/** The user's update check: a newer build on the server is offered in the update dialog; none, a message. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeActionTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 5200000; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "android"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // ModuleMain's action path (the help screen's "check for updates")
        Router.getGlobal().register("action://main/update/check-show/", AppUpgradeAction.class);
    }

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private AppCompatActivity check(long serverBuild) throws Exception {
        File answer = new File(data.getRoot(), "x/v2/version/fawkes/upgrade.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"code\":0,\"data\":{\"ver\":\"5.3.0\",\"build\":" + serverBuild
                + ",\"size\":52400000,\"info\":\"Faster start\",\"url\":\"https://dl.videosite.example/app.apk\"}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.getGlobal().withContext(page).open("action://main/update/check-show/");
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void aNewerBuildIsOfferedInTheUpdateDialog() throws Exception {
        check(5300000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.update_content)).getText().toString();
        assertTrue(content, content.contains("Version: 5.3.0"));
        assertTrue(content, content.contains("Size: 52.4MB"));
        assertTrue(content, content.endsWith("Faster start"));
    }

    @Test
    public void noNewerBuildSaysTheAppIsUpToDate() throws Exception {
        check(5200000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("You have the newest version", ShadowToast.getTextOfLatestToast());
    }
}
