package com.mall.ui.shop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.ItemPagerAdapter2;
import app.player.ResourceIds10;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.FoundationInitializer;
import tv.danmaku.bili.AppStart;

/** A shop's home tab (action://mall/shop/home) shows the shop's goods from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeRouterTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object config;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void theShopHomeRouteShowsTheShopsGoods() throws Exception {
        startMall();
        write("mall-c-search/api/merchants/shop/index.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"totalNum\":2,"
                + "\"product\":[{\"id\":1,\"title\":\"Figure A\",\"priceSymbol\":\"$\",\"priceDesc\":[\"12\"],\"type\":\"1\"},"
                + "{\"id\":2,\"title\":\"Figure B\",\"priceSymbol\":\"$\",\"priceDesc\":[\"30\",\"40\"],\"type\":\"1\"}]}}}");

        FragmentActivity space = openShopHome();

        List<String> shown = AppStart.texts(space.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < 200 && !shown.contains("Figure B"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppStart.texts(space.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Figure A", "12", "Figure B", "30", "and up")));
    }

    @Test
    public void aGoodsCardWhoseLinkCarriesNoInnerUrlOpensItsLink() throws Exception {
        startMall();
        // the mall's link resolver: the card's link comes back as the page to open
        Router.getGlobal().register("action://mall//resolve-uri/",
                (Action<Intent>) request -> new Intent(Intent.ACTION_VIEW, Uri.parse(request.extras.getString("uri"))));
        write("mall-c-search/api/merchants/shop/index.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"totalNum\":1,"
                + "\"product\":[{\"id\":1,\"title\":\"Figure A\",\"priceSymbol\":\"$\",\"priceDesc\":[\"12\"],\"type\":\"1\","
                + "\"jumpUrl\":\"bilibili://mall/goods/1\"}]}}}");

        FragmentActivity space = openShopHome();
        View card = null;
        for (int i = 0; i < 200 && card == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            card = withText(space.getWindow().getDecorView(), "Figure A");
        }
        assertNotNull(AppStart.texts(space.getWindow().getDecorView(), new ArrayList<>()).toString(), card);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }

        card.performClick();
        Intent opened = shadowOf(space).getNextStartedActivity();
        assertEquals("bilibili://mall/goods/1", opened.getData().toString());
    }

    @Test
    public void aShopWithAnAdButNoGoodsShowsItsAd() throws Exception {
        startMall();
        // outside the shop detail page (user type 2), more than twenty goods in all, none on this page
        write("mall-c-search/api/merchants/shop/index.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"totalNum\":25,"
                + "\"adv\":[{\"img\":\"//img.mall.example/ad.png\",\"url\":\"bilibili://mall/goods/1\"}]}}}");

        FragmentActivity space = openShopHome();
        View ad = space.getWindow().getDecorView().findViewById(ResourceIds10.IdRes2.shop_banner_one);
        for (int i = 0; i < 200 && (ad == null || !ad.isShown()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ad = space.getWindow().getDecorView().findViewById(ResourceIds10.IdRes2.shop_banner_one);
        }
        assertTrue(AppStart.texts(space.getWindow().getDecorView(), new ArrayList<>()).toString(), ad != null && ad.isShown());
    }

    /** Starts what the mall needs, with the shop home's route, as the app's start does. */
    private void startMall() throws Exception {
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
        // the goods' pictures load through Fresco, which looks for native libraries where a phone keeps them
        app.getApplicationInfo().nativeLibraryDir = data.getRoot().getPath();
        Fresco.initialize(app);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        // the action that the mall's router module maps to mall/shop/home
        Router.getGlobal().register("action://mall/shop/home", ShopHomeRouter.class);
    }

    /** Opens shop 7's home tab through its route. */
    private static FragmentActivity openShopHome() throws Exception {
        FragmentActivity space = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putLong("shopId", 7);
        ItemPagerAdapter2.FragmentFactory tab = Router.getGlobal().withContext(space).withExtras(extras).get("action://mall/shop/home");
        space.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab.createFragment()).commitNow();
        return space;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
