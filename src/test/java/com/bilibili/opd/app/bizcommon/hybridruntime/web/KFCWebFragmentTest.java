package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallWebFragmentLoaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/**
 * The mall's web page host shows the module web page for a mall web link: the page loads the link
 * that the link's url names, in the mall's runtime, and shows the page's title and its loading.
 */
@RunWith(RobolectricTestRunner.class)
public class KFCWebFragmentTest {

    private Object config;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        Application app = RuntimeEnvironment.getApplication();
        // the app started as a phone would (the web view takes the app's settings)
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
    public void theWebPageLoadsTheLinksPageAndShowsItsTitle() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MallWebFragmentLoaderActivity.class)
                .setData(Uri.parse("bilibili://mall/web?url=" + Uri.encode("https://mall.example/act/winter.html?from=home")))
                .putExtra("_fragment", KFCWebFragment.class.getName());
        MallWebFragmentLoaderActivity host = Robolectric.buildActivity(MallWebFragmentLoaderActivity.class, link).setup().get();

        HybridWebView page = find(host.getWindow().getDecorView(), HybridWebView.class);
        assertEquals("mall", page.getRuntimeName());
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://mall.example/act/winter.html?from=home", shadow.getLastLoadedUrl());
        ProgressBar loading = find(host.getWindow().getDecorView(), ProgressBar.class);
        assertEquals(View.VISIBLE, loading.getVisibility());

        shadow.getWebChromeClient().onReceivedTitle(page, "Winter sale");
        shadow.getWebViewClient().onPageFinished(page, "https://mall.example/act/winter.html?from=home");
        assertTrue(AppStart.texts(host.getWindow().getDecorView(), new ArrayList<>()).contains("Winter sale"));
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
