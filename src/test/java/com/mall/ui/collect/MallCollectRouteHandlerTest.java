package com.mall.ui.collect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.PreferenceStore;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.FoundationInitializer;

/** The favourite goods (bilibili://mall/favorite/goods) list the account's collected items from the server. */
@RunWith(RobolectricTestRunner.class)
public class MallCollectRouteHandlerTest {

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
        BiliIdHelper.init(app);
        // the items' pictures are Fresco views
        Fresco.initialize(app);
        // a mall context of an earlier test in this JVM (an app start's) would keep its routes
        instanceOf(MallContext.class).set(null, null);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        instanceOf(PreferenceStore.class).set(null, null);
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());
    }

    @After
    public void tearDown() throws Exception {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        instanceOf(PreferenceStore.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theFavouriteGoodsShowTheCollectedItems() throws Exception {
        write("mall-c/user/storelist.json", "{\"code\":0,\"data\":{\"vo\":{\"hasNextPage\":false,\"list\":["
                + "{\"itemsId\":1,\"shopId\":3,\"title\":\"Figure A\",\"shopName\":\"Toy Shop\",\"priceDesc\":[12.5],\"img\":[\"\"],\"storeItemStatus\":\"0\"},"
                + "{\"itemsId\":2,\"shopId\":3,\"title\":\"Figure B\",\"shopName\":\"Toy Shop\",\"priceDesc\":[30],\"img\":[\"\"],\"storeItemStatus\":\"0\"}]}}}");
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // the route that the mall's router module maps to mall/favorite/goods
        Router.getGlobal().register("bilibili://mall/favorite/goods", MallCollectRouteHandler.class);

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity space = host.get();
        Fragment page = Router.getGlobal().withContext(space).get("bilibili://mall/favorite/goods");
        space.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        List<String> shown = texts(space);
        for (int i = 0; i < 250 && !shown.contains("Figure B"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(space);
        }
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Figure A", "12.5", "Figure B", "30", "Toy Sh...")));
        assertTrue(server.posted("/mall-c/user/storelist").size() == 1);
        // closed, the page stops following the theme
        host.pause().stop().destroy();
    }

    private static List<String> texts(FragmentActivity activity) {
        return AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<>());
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
