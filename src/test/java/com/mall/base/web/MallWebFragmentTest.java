package com.mall.base.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.blconfig.ConfigValue;
import com.bilibili.lib.foundation.env.Env;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebView;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallRouter;
import com.mall.base.context.MallWebFragmentLoaderActivity;
import com.mall.ui.shop.home.ShopWebFragment;
import com.mall.ui.shop.home.ShopWebFragmentV2;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import app.player.RemoteConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;

/**
 * The mall's web links open the mall's web page through the mall's dispatcher: a web link loads the
 * page its url names, a shop's link its shop's home page; with the mall's X5 switch on, they load on
 * the X5 web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MallWebFragmentTest {

    private Object config;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        startTheMallsRoutes();
    }

    private static void startTheMallsRoutes() throws Exception {
        instanceOf(MallContext.class).set(null, null);
        MallContext.createInstance(RuntimeEnvironment.getApplication(), new AppCallbacks() {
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
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void aMallWebLinkLoadsItsPage() {
        HybridWebView page = find(open("bilibili://mall/web?url=" + Uri.encode("https://mall.example/act/winter.html?from=home"),
                MallWebFragment.class.getName()), HybridWebView.class);
        assertEquals("https://mall.example/act/winter.html?from=home", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aShopsLinkLoadsTheShopsHomePage() {
        HybridWebView page = find(open("bilibili://mall/shop/detail/7?shopId=7", ShopWebFragment.class.getName()), HybridWebView.class);
        assertEquals("http://store.example/shop/index.html?shopId=7&noTitleBar=1&msource=use_center&lodingShow=1",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withTheX5SwitchOnTheWebAndShopLinksLoadOnTheX5View() throws Exception {
        ConfigValue<?> x5On = (ConfigValue<?>) Proxy.newProxyInstance(ConfigValue.class.getClassLoader(), new Class<?>[]{ConfigValue.class},
                (proxy, method, args) -> "mall_x5_enable".equals(args[0]) ? Boolean.TRUE : args[1]);
        instanceOf(BLConfig.class).set(null, new BLConfig() {
            @Override public void setVersion(Long version) { }
            @Override public ConfigValue<Boolean> getEnabledConfig(Env env) { return (ConfigValue<Boolean>) x5On; }
            @Override public ConfigValue<String> getValueConfig(Env env) { return (ConfigValue<String>) x5On; }
            @Override public kotlin.Pair<String, String> getHeaderPair() { return null; }
        });
        startTheMallsRoutes();

        WebView page = find(open("bilibili://mall/web?url=" + Uri.encode("https://mall.example/act/winter.html"),
                MallWebFragmentV2.class.getName()), WebView.class);
        assertEquals("https://mall.example/act/winter.html", shadowOf(page.getView()).getLastLoadedUrl());
        WebView shop = find(open("bilibili://mall/shop/detail/7?shopId=7&status=2", ShopWebFragmentV2.class.getName()), WebView.class);
        assertEquals("http://store.example/shop/index.html?shopId=7&noTitleBar=1&msource=use_center&lodingShow=1&tab=all",
                shadowOf(shop.getView()).getLastLoadedUrl());
    }

    private static View open(String link, String fragment) {
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MallWebFragmentLoaderActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(fragment, page.getStringExtra("_fragment"));
        MallWebFragmentLoaderActivity host = Robolectric.buildActivity(MallWebFragmentLoaderActivity.class, page).setup().get();
        return host.getWindow().getDecorView();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
