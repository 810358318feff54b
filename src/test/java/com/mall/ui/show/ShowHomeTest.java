package com.mall.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.bplus.following.topic.ui.TopicFragment;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebView;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallRouter;
import com.mall.base.context.MallWebFragmentLoaderActivity;
import com.mall.ui.base.tablayout.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.player.ConfigProvider;
import app.player.HttpClientHolder;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.AppStart;

/** The show home's link opens its tabs, the show page that the link names, and the mall's menu entries. */
@RunWith(RobolectricTestRunner.class)
public class ShowHomeTest {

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
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void theShowHomeLinkShowsItsTabsItsPageAndTheConfigsTicketEntry() throws Exception {
        // the mall's settings, as the module loads them from the server
        write("mall-c/common/config.json", "{\"code\":0,\"data\":{\"vo\":{\"ticketEntry\":{"
                + "\"jumpUrl\":\"https://show.example/m/platform/search.html?noTitleBar=1\"}}}}");
        ConfigProvider settings = MallContext.getInstance().createRouter().getConfig();
        settings.prepare();
        for (int i = 0; i < 200 && settings.getSection("ticketEntry") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bilibili://mall/show/home?tab=0&url=" + Uri.encode("https://show.example/m/platform/home.html")))).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(ShowToolBarFirstPagerFragment.class.getName(), page.getStringExtra("_fragment"));
        MallWebFragmentLoaderActivity home = Robolectric.buildActivity(MallWebFragmentLoaderActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = home.getWindow().getDecorView();

        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("票务", "COS")));
        HybridWebView show = find(decor, HybridWebView.class);
        assertEquals("https://show.example/m/platform/home.html?noTitleBar=1", shadowOf(show).getLastLoadedUrl());

        // the settings' ticket entry sits in the toolbar and opens its page
        withTag(decor, "https://show.example/m/platform/search.html?noTitleBar=1").performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("https://show.example/m/platform/search.html?noTitleBar=1", search.getData().getQueryParameter("url"));
    }

    /** The cosplay tab opens its own page; there the tickets' tab goes back to the show home's first tab. */
    @Test
    public void theCosTabOpensTheCosplayPageWhoseTicketsTabComesBack() throws Exception {
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bilibili://mall/show/home"))).create().get();
        MallWebFragmentLoaderActivity home = Robolectric.buildActivity(MallWebFragmentLoaderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TabLayout tabs = find(home.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(1).select();
        ShadowActivity.IntentForResult cos = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShowCosNoAnimbLoadActivity.class.getName(), cos.intent.getComponent().getClassName());
        assertEquals(ShowToolBarCosFragment.class.getName(), cos.intent.getStringExtra("_fragment"));

        ShowCosNoAnimbLoadActivity page = Robolectric.buildActivity(ShowCosNoAnimbLoadActivity.class, cos.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TabLayout cosTabs = find(page.getWindow().getDecorView(), TabLayout.class);
        assertEquals(1, cosTabs.getSelectedTabPosition());
        // its page, among the cosplay page's own fragments: the following part's cosplay topic
        ShowToolBarCosFragment cosPage = (ShowToolBarCosFragment) page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(cosPage.getChildFragmentManager().getFragments().get(0) instanceof TopicFragment);
        cosTabs.getTabAt(0).select();
        assertTrue(page.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(home).receiveResult(cos.intent, android.app.Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(0, tabs.getSelectedTabPosition());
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

    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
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
