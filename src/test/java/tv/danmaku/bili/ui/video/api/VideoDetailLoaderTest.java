package tv.danmaku.bili.ui.video.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.okretro.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The detail page's load: the video's detail from the view API, or its error. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailLoaderTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private BiliVideoDetail loaded;
    private Throwable failed;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private void answer(String json) throws Exception {
        File view = new File(data.getRoot(), "x/v2/view.json");
        view.getParentFile().mkdirs();
        Files.write(view.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void load() throws InterruptedException {
        new VideoDetailLoader().loadVideoDetail(new VideoApiService.VideoParamsMap.Builder(170001, "7"), new ApiCallback<BiliVideoDetail>() {
            @Override public void onSuccess(BiliVideoDetail detail) { loaded = detail; }
            @Override public void onError(Throwable t) { failed = t; }
        });
        for (int i = 0; i < 50 && loaded == null && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void theVideosDetailIsLoadedAndAnErrorCodeFailsTheLoad() throws Exception {
        answer("{\"code\":0,\"data\":{\"aid\":170001,\"title\":\"A video\",\"owner\":{\"mid\":7,\"name\":\"someone\"},"
                + "\"stat\":{\"view\":\"12\",\"like\":3},\"pages\":[{\"cid\":8,\"page\":1,\"part\":\"Part one\"}]}}");
        load();
        assertEquals("A video", loaded.mTitle);
        assertEquals("someone", loaded.mOwner.name);
        assertEquals(3, loaded.mStat.mLikes);
        assertEquals("Part one", loaded.mPageList.get(0).mTitle);

        loaded = null;
        answer("{\"code\":-404,\"message\":\"no such video\"}");
        load();
        assertTrue(String.valueOf(failed), failed instanceof BiliApiException);
        assertEquals(-404, ((BiliApiException) failed).mCode);
    }
}
