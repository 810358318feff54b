package app.player;

import static org.junit.Assert.assertEquals;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;
import com.bilibili.pegasus.api.DailyNewsService;
import com.bilibili.pegasus.api.model.DailyNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import apiserver.ApiServer;

/** A GET whose method carries @CacheControl is answered from the disk cache while the kept answer is young. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File list;

    @Before
    public void startServer() throws Exception {
        list = new File(folder.getRoot(), "x/v2/daily/list.json");
        list.getParentFile().mkdirs();
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private String firstTitle(long dailyId) throws Exception {
        GeneralResponse<List<DailyNews>> body = ServiceGenerator.createService(DailyNewsService.class)
                .getDailyNews(null, dailyId, 1, 0).execute().body();
        return body.data.get(0).title;
    }

    private void serve(String title) throws Exception {
        Files.write(list.toPath(), ("{\"code\":0,\"data\":[{\"title\":\"" + title + "\"}]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aCachedGetIsAnsweredFromDiskForTheSameRequestOnly() throws Exception {
        long dailyId = System.nanoTime();
        serve("first");
        assertEquals("first", firstTitle(dailyId));
        serve("second");
        assertEquals("first", firstTitle(dailyId));
        // another query is another request: the network answers it
        assertEquals("second", firstTitle(dailyId + 1));
    }
}
