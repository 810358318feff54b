package tv.danmaku.biliplayer.features.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

/**
 * The seek bar's preview of a video page: its high-energy points come from the page's videoshot,
 * a seek position finds the point it falls in, and the points are cut to the video's length.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekPreviewTest {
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
        File shot = new File(data.getRoot(), "x/player/videoshot.json");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), ("{\"code\":0,\"data\":{\"img_x_len\":10,\"img_y_len\":10,\"points\":["
                + "{\"from\":0,\"to\":30,\"type\":1,\"content\":\"Opening\"},"
                + "{\"from\":30,\"to\":90,\"type\":1,\"content\":\"Goal\"},"
                + "{\"from\":200,\"to\":260,\"type\":1,\"content\":\"Credits\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void thePagesPointsAreLoadedFoundBySeekPositionAndCutToTheVideo() {
        final List<List<ThumbnailInfo.EnergeticPoint>> loaded = new ArrayList<>();
        ThumbnailSeekManager manager = ThumbnailSeekManager.create(RuntimeEnvironment.getApplication(), true, "2", "1",
                new ThumbnailSeekManager.ThumbnailSeekCallback() {
                    @Override public void onThumbnailLoaded(Bitmap bmp) { }
                    @Override public void onThumbnailUnavailable() { }
                    @Override public void onEnergeticPointsLoaded(List<ThumbnailInfo.EnergeticPoint> points) {
                        loaded.add(points);
                    }
                });

        assertEquals(1, loaded.size());
        assertSame(manager.getEnergeticPoints(), loaded.get(0));
        // a seek position in milliseconds, the points in seconds
        assertEquals("Goal", manager.getEnergeticPoint(45000).content);
        // no sprite images: no preview frames
        assertFalse(manager.hasThumbnails());

        // a two-minute video keeps the points that start within it, cut at its end
        manager.updateEnergeticPoints(manager.getEnergeticPoints(), 120000);
        assertEquals(2, manager.getEnergeticPoints().size());
        assertNull(manager.getEnergeticPoint(230000));
    }

    /** A sprite put into the memory cache, and one read back from it, stay drawable after the cache lets the entry go. */
    @Test
    public void aCachedSpriteStaysDrawableAfterTheCacheDropsIt() {
        Bitmap sprite = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        ThumbnailBitmapCache.saveToMemoryCache("https://i0.example/sprite.jpg", sprite);
        Bitmap cached = ThumbnailBitmapCache.loadFromMemoryCache("https://i0.example/sprite.jpg");
        assertEquals(16, cached.getWidth());

        ImagePipelineFactory.getInstance().getBitmapMemoryCache().removeAll(key -> true);
        assertFalse(sprite.isRecycled());
        assertFalse(cached.isRecycled());
    }
}
