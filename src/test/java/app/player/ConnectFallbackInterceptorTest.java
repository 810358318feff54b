package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.blconfig.ConfigValue;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.foundation.env.Env;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import okhttp3.HttpUrl;
import kotlin.Pair;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/** The network start's fallback: a call to the main API host that can't connect is retried on the next API host. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFallbackInterceptorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Object configBefore;
    private Object infoEyesBefore;

    @Before
    public void setUp() throws Exception {
        // the foundation (the config reads the environment from its preferences): on the platform's
        // preferences, which keep notifying after this test's files are gone (the first init of a run wins)
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        File data = folder.newFolder("data");
        File rank = new File(data, "x/v2/rank.json");
        rank.getParentFile().mkdirs();
        Files.write(rank.toPath(), "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        configBefore = field(BLConfig.class, "instance").get(null);
        infoEyesBefore = field(InfoEyesManager.class, "instance").get(null);
        // the config server has turned the connect fallback on (an unsent switch is off)
        field(BLConfig.class, "instance").set(null, new SentConfig(Collections.singletonMap("connect_fallback", true)));
    }

    @After
    public void tearDown() throws Exception {
        field(BLConfig.class, "instance").set(null, configBefore);
        field(InfoEyesManager.class, "instance").set(null, infoEyesBefore);
        server.stop();
    }

    /** What a config server has sent: these switches, no values. */
    private static final class SentConfig extends BLConfig {
        private final Map<String, Boolean> switches;

        SentConfig(Map<String, Boolean> switches) {
            this.switches = switches;
        }

        @Override public void setVersion(Long version) { }
        @Override public ConfigValue<Boolean> getEnabledConfig(Env env) { return sent(switches); }
        @Override public ConfigValue<String> getValueConfig(Env env) { return sent(Collections.<String, String>emptyMap()); }
        @Override public Pair<String, String> getHeaderPair() { return new Pair<>("config", "0"); }

        private static <T> ConfigValue<T> sent(Map<String, T> values) {
            return new ConfigValue<T>() {
                @Override public String getKey() { return "config"; }
                @Override public long getVersion() { return 0; }
                @Override public T get(String key, T def) { return values.containsKey(key) ? values.get(key) : def; }
                @Override public void setValue(String value) { }
                @Override public Observable<Long> getObserveChanges() { return Observable.never(); }
            };
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void aCallThatCantConnectToTheApiHostIsAnsweredByTheNextHostWhichLaterCallsStartOn() throws Exception {
        // the main API host refuses connections here (nothing listens on 127.0.0.2); the other API host is the server
        List<String> lookups = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectFallbackInterceptor())
                .dns(host -> {
                    lookups.add(host);
                    return Collections.singletonList(InetAddress.getByName("app.service.example".equals(host) ? "127.0.0.2" : "127.0.0.1"));
                })
                .build();
        HttpUrl url = HttpUrl.parse("http://app.service.example:" + HttpUrl.parse(server.url()).port() + "/x/v2/rank");

        try (Response first = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("api.service.example", first.request().url().host());
            assertEquals("{\"code\":0}", first.body().string());
        }
        assertEquals(Collections.singletonList("app.service.example"), lookups.subList(0, 1));

        lookups.clear();
        try (Response second = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, second.code());
        }
        assertFalse(lookups.contains("app.service.example"));
    }

    @Test
    public void untilTheConfigServerTurnsTheFallbackOnACallThatCantConnectFails() throws Exception {
        field(BLConfig.class, "instance").set(null, new SentConfig(Collections.<String, Boolean>emptyMap()));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectFallbackInterceptor())
                .dns(host -> Collections.singletonList(InetAddress.getByName("app.service.example".equals(host) ? "127.0.0.2" : "127.0.0.1")))
                .build();
        HttpUrl url = HttpUrl.parse("http://app.service.example:" + HttpUrl.parse(server.url()).port() + "/x/v2/rank");
        try {
            client.newCall(new Request.Builder().url(url).build()).execute().close();
            fail("connected");
        } catch (IOException expected) {
            // the next API host, which would answer, wasn't tried
        }
    }
}
