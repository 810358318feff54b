package com.mall.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallRouter;
import com.mall.ui.searchv2.SearchFragmentLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.R;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.FoundationInitializer;

/**
 * The mall's search link with the old search (the default search version) shows the goods and
 * shows tabs, and typing asks the server for suggestions; a shop's search link asks for the shop's
 * suggestions, and a shop's goods link shows the goods the server gives (or its matches for a word).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object config;
    private ApiServer server;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        FoundationInitializer.initFoundation(app);
        BiliApiInitializer.init(app, true);
        Router.getGlobal().attach(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliIdHelper.init(app);
        app.getApplicationInfo().nativeLibraryDir = data.getRoot().getPath();
        Fresco.initialize(app);
        instanceOf(MallContext.class).set(null, null);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        MallRouter.initRouter(null);
        for (int i = 0; i < 20 && MallContext.getInstance().getRouteTable().isRouteTableEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theOldSearchShowsItsTabsAndTheServersSuggestions() throws Exception {
        write("mall-c-search/home/sug.json", "{\"code\":0,\"data\":{\"vo\":["
                + "{\"type\":1,\"name\":\"Figure A\",\"url\":\"bilibili://mall/home\"}]}}");
        View decor = open("bilibili://mall/search", SearchFragmentLoadActivity.class);
        assertNotNull(withText(decor, RuntimeEnvironment.getApplication().getString(R.string.mall_search_type_exhibition)));

        ((EditText) decor.findViewById(R.id.search_edit)).setText("Fig");
        waitFor(() -> withText(decor, "Figure A") != null);
        assertNotNull(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Figure A"));
        assertEquals("1", server.requested("/mall-c-search/home/sug").get(0).get("type"));
    }

    @Test
    public void aShopsSearchAsksForTheShopsSuggestions() throws Exception {
        write("mall-c-search/home/sug.json", "{\"code\":0,\"data\":{\"vo\":["
                + "{\"type\":3,\"name\":\"Shop figure\",\"url\":\"\"}]}}");
        View decor = open("bilibili://mall/shop/search?shopId=7", MallFragmentLoaderActivity.class);
        ((EditText) decor.findViewById(R.id.search_edit)).setText("Fig");
        waitFor(() -> withText(decor, "Shop figure") != null);
        assertNotNull(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Shop figure"));
        assertEquals("7", server.requested("/mall-c-search/home/sug").get(0).get("shopId"));
    }

    @Test
    public void aShopsGoodsLinkShowsTheServersGoods() throws Exception {
        write("mall-c-search/api/merchants/shop/category.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"totalNum\":1,\"numPages\":1,\"goods\":[{\"id\":5,\"title\":\"Figure B\",\"price\":9.9}]}}}");
        View decor = open("bilibili://mall/shop/category?shopId=7", MallFragmentLoaderActivity.class);
        waitFor(() -> withText(decor, "Figure B") != null);
        assertNotNull(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Figure B"));
        assertEquals("7", server.requested("/mall-c-search/api/merchants/shop/category").get(0).get("shopId"));
    }

    @Test
    public void aShopsGoodsSearchLinkShowsTheServersMatches() throws Exception {
        write("mall-c-search/search/shop.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"pageNum\":1,\"list\":[{\"id\":\"6\",\"title\":\"Figure C\"}]}}}");
        View decor = open("bilibili://mall/shop/category?shopId=7&keyword=Fig&sourceType=search", MallFragmentLoaderActivity.class);
        waitFor(() -> withText(decor, "Figure C") != null);
        assertNotNull(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Figure C"));
        assertEquals("Fig", server.requested("/mall-c-search/search/shop").get(0).get("keyword"));
    }

    private static View open(String link, Class<? extends MallFragmentLoaderActivity> host) {
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(host.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(host, page).setup().get().getWindow().getDecorView();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
