package tv.danmaku.biliplayer.features.pgc.bangumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;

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

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;

/** An episode known only by its id gets its video (avid, cid, site) from the episode's source list before it resolves. */
@RunWith(RobolectricTestRunner.class)
public class PgcResolveInterceptorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        File sources = new File(folder.getRoot(), "api/get_source.json");
        sources.getParentFile().mkdirs();
        Files.write(sources.toPath(), ("{\"code\":0,\"result\":[{\"av_id\":700,\"cid\":600,\"from\":\"other\",\"vid\":\"v0\"},"
                + "{\"av_id\":701,\"cid\":601,\"from\":\"bangumi\",\"vid\":\"v1\"}]}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private VideoViewParams episode(String from) {
        VideoViewParams video = new VideoViewParams();
        ResolveResourceParams params = video.getResolveParams();
        params.mEpisodeId = 501;
        params.mFrom = from;
        return video;
    }

    @Test
    public void anEpisodeTakesTheVideoOfItsSitesSource() throws Exception {
        VideoViewParams video = episode("bangumi");
        new PgcResolveInterceptorProvider().createResolver(context, video).resolve(context, video);

        ResolveResourceParams params = video.getResolveParams();
        assertEquals(701, params.mAvid);
        assertEquals(601, params.mCid);
        assertEquals("bangumi", params.mFrom);
        assertEquals("v1", params.mVid);
    }

    @Test
    public void anEpisodeWithoutSourcesFailsToResolve() throws Exception {
        new File(folder.getRoot(), "api/get_source.json").delete();
        VideoViewParams video = episode("bangumi");
        try {
            new PgcResolveInterceptorProvider().createResolver(context, video).resolve(context, video);
            fail("resolved without a source");
        } catch (ResolveException expected) {
            assertEquals(0, video.getResolveParams().mCid);
        }
    }
}
