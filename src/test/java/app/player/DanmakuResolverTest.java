package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/** A video's danmaku document comes from the comment server by its cid, through the app's client. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuResolverTest {
    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<i><chatid>77</chatid><state>1</state><real_name>1</real_name><d p=\"1.5,1,25,16777215\">first</d>"
                    + "<d p=\"3,5,25,255\">second</d></i>").getBytes(StandardCharsets.UTF_8);
            boolean known = "/77.xml".equals(path);
            exchange.sendResponseHeaders(known ? 200 : 500, known ? body.length : -1);
            if (known) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop(0);
    }

    private PlayerParams video(long avid, long cid) {
        PlayerParams params = new PlayerParams();
        params.videoParams.getResolveParams().mAvid = avid;
        params.videoParams.getResolveParams().mCid = cid;
        return params;
    }

    @Test
    public void theDanmakuOfACidLoadsIntoItsDocumentAndIsKeptForThatCid() {
        PlayerParams params = video(10, 77);
        DanmakuDataStore store = new DanmakuResolverFactory().createFactory(context, params.videoParams)
                .create(context, params, false);

        EmptyDanmaku document = (EmptyDanmaku) store;
        assertEquals("the document is the cid's", 77, document.getDanmakuId());
        List<Danmaku> all = document.getAllDanmakus();
        assertEquals(2, all.size());
        assertEquals(1500, all.get(0).time);
        assertEquals("first", all.get(0).getText().trim());
        assertEquals(5, all.get(1).getType());
        assertEquals("the server closed the video's danmaku", Boolean.TRUE, store.getProperty("closed_by_server"));
        assertTrue("the server asks for real-name senders", DanmakuCache.isRealNameVerified(store));
        assertSame("reopening the video reads the kept document", store, DanmakuCache.load(context, params));
    }

    @Test
    public void aServerErrorOnBothInterfacesLeavesNoDocument() {
        PlayerParams params = video(10, 78);
        assertNull(new DanmakuResolverFactory().createFactory(context, params.videoParams).create(context, params, false));
        assertNull(DanmakuCache.load(context, params));
    }
}
