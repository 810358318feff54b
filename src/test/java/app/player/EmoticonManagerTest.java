package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.emoticon.model.Emoticon;
import com.bilibili.app.comm.emoticon.model.EmoticonData;
import com.bilibili.base.BiliContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/** The reply emoticon list: loaded from the API, kept in a file, read from it when the API fails. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File list;

    @Before
    public void setUp() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        list = new File(data, "x/v2/reply/v2/emojis.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"code\":0,\"data\":{"
                + "\"vip\":[{\"name\":\"tv\",\"emojis\":[{\"name\":\"[tv_doge]\",\"url\":\"http://127.0.0.1/doge.png\",\"size\":\"s\"}]},"
                + "{\"name\":\"empty\",\"emojis\":[]}],"
                + "\"free\":[{\"name\":\"tv\",\"emojis\":[{\"name\":\"[tv_smile]\",\"url\":\"http://127.0.0.1/smile.png\"}]}],"
                + "\"mapping\":{\"[doge]\":\"[tv_doge]\"}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        EmoticonManager.instance = null;
    }

    private String load() throws Exception {
        // a load ends (the manager's loading flag drops) just after it has called back
        Field loading = EmoticonManager.class.getDeclaredField("loading");
        loading.setAccessible(true);
        while ((boolean) loading.get(null)) {
            Thread.sleep(5);
        }
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        EmoticonManager.load(RuntimeEnvironment.getApplication(), new EmoticonProvider.EmoticonCallback<EmoticonData>() {
            @Override
            public void onSuccess(EmoticonData data) {
                result[0] = "ok";
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
                result[0] = "error " + code;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void theListLoadsFromTheApi() throws Exception {
        assertEquals("ok", load());

        // a VIP package shadows the free one of the same name; a package without emoticons is left out
        List<Emoticon> tv = EmoticonManager.getInstance().getEmoticons("tv");
        assertEquals(1, tv.size());
        assertEquals("[tv_doge]", tv.get(0).name);
        assertTrue(tv.get(0).isVip());
        assertNull(EmoticonManager.getInstance().getEmoticons("empty"));
        assertEquals("[tv_doge]", EmoticonManager.getInstance().getMapping().get("[doge]"));
    }

    @Test
    public void aFailedFetchFallsBackToTheSavedList() throws Exception {
        assertEquals("ok", load());
        EmoticonManager.instance = null;
        list.delete();

        assertEquals("ok", load());
        assertEquals("[tv_doge]", EmoticonManager.getInstance().getEmoticons("tv").get(0).name);
    }
}
