package com.mall.domain.create.submit.address;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.mall.base.context.MallContext;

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

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.PreferenceStore;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.FoundationInitializer;

import static org.robolectric.Shadows.shadowOf;

/** The mall's district data (the address forms' regions) follows the server's version. */
@RunWith(RobolectricTestRunner.class)
public class AddressInfoHelperTest {
    private static final String VERSION = "MALL_SUBMIT_ADDRESS_VERSION_KEY";
    private static final String JSON = "MALL_SUBMIT_ADDRESS_JSON_STR_KEY";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;
    private Object config;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        FoundationInitializer.initFoundation(app);
        BiliApiInitializer.init(app, true);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        instanceOf(PreferenceStore.class).set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        instanceOf(PreferenceStore.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedAndKept() throws Exception {
        write("api/ticket/district/dl.json", "{\"code\":0,\"data\":{\"vo\":{\"version\":3,\"url\":\"" + server.url() + "/district/regions\"}}}");
        write("district/regions.json", "{\"data\":[{\"id\":1,\"fullname\":\"North\"}]}");

        AddressInfoHelper.syncAddressInfo(RuntimeEnvironment.getApplication());

        awaitVersion(3);
        assertEquals(com.alibaba.fastjson.JSON.parseObject("{\"data\":[{\"id\":1,\"fullname\":\"North\"}]}"),
                com.alibaba.fastjson.JSON.parseObject(PreferenceStore.getInstance().getString(JSON, "")));
    }

    @Test
    public void aFailedVersionQueryClearsTheKeptData() throws Exception {
        PreferenceStore.getInstance().putLong(VERSION, 2);
        PreferenceStore.getInstance().putString(JSON, "[]");

        AddressInfoHelper.syncAddressInfo(RuntimeEnvironment.getApplication());

        awaitVersion(-1);
        assertEquals("", PreferenceStore.getInstance().getString(JSON, "x"));
    }

    private void awaitVersion(long version) throws InterruptedException {
        for (int i = 0; i < 250 && PreferenceStore.getInstance().getLong(VERSION, -1) != version; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(version, PreferenceStore.getInstance().getLong(VERSION, -1));
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
