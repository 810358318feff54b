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
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebView;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallRouter;
import com.mall.base.context.MallWebFragmentLoaderActivity;
import com.mall.ui.shop.home.ShopWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import app.player.RemoteConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;

/**
 * The mall's web links open the mall's web page through the mall's dispatcher: a web link loads the
 * page its url names, a shop's link its shop's home page.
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
        HybridWebView page = open("bilibili://mall/web?url=" + Uri.encode("https://mall.example/act/winter.html?from=home"),
                MallWebFragment.class.getName());
        assertEquals("https://mall.example/act/winter.html?from=home", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aShopsLinkLoadsTheShopsHomePage() {
        HybridWebView page = open("bilibili://mall/shop/detail/7?shopId=7", ShopWebFragment.class.getName());
        assertEquals("http://store.example/shop/index.html?shopId=7&noTitleBar=1&msource=use_center&lodingShow=1",
                shadowOf(page).getLastLoadedUrl());
    }

    private static HybridWebView open(String link, String fragment) {
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MallWebFragmentLoaderActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(fragment, page.getStringExtra("_fragment"));
        MallWebFragmentLoaderActivity host = Robolectric.buildActivity(MallWebFragmentLoaderActivity.class, page).setup().get();
        return find(host.getWindow().getDecorView());
    }

    private static HybridWebView find(View view) {
        if (view instanceof HybridWebView) {
            return (HybridWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HybridWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
