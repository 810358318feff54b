package com.bilibili.comic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.ItemPagerAdapter2;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The comic screens of the comic module's routes: home with its two pages, a comic, a chapter, the favourite comics. */
@RunWith(RobolectricTestRunner.class)
public class ComicScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object configBefore;

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    /** The web view's engine reads the online config: one that answers nothing. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        Fresco.initialize(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleComic.class);
    }

    @After
    public void tearDown() throws Exception {
        configField().set(null, configBefore);
        BiliConfig.setProvider(null);
    }

    private static <T extends Activity> T open(String link, Class<T> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open(link);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String loaded(View webView) {
        WebViewWrapper engine = ((BiliWebView) webView).getWebView();
        WebView view = engine instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) engine).getView() : (WebView) engine;
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void theHomeRouteShowsTheHomeAndCategoryPages() {
        BiliComicHomeActivity home = open("bilibili://comic/home", BiliComicHomeActivity.class);
        ViewPager pager = home.findViewById(R.id.pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        assertEquals("Home", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Categories", pager.getAdapter().getPageTitle(1).toString());
        // the page's address carries the route's extras as its query
        Uri page = Uri.parse(loaded(pager.findViewById(R.id.webview)));
        assertEquals("manga.bilibili.com/m", page.getHost() + page.getPath());
        assertEquals("bilibili://comic/home", page.getQueryParameter("route_uri_original"));
    }

    @Test
    public void aComicsRouteShowsItsPageAndAChaptersRouteItsReader() {
        BiliComicDetailsActivity detail = open("bilibili://comic/detail/25", BiliComicDetailsActivity.class);
        assertEquals("https://manga.bilibili.com/m/detail/mc25", loaded(detail.findViewById(R.id.webview)));
        BiliComicReaderActivity reader = open("bilibili://comic/reader/25/3", BiliComicReaderActivity.class);
        assertEquals("https://manga.bilibili.com/m/mc25/3", loaded(reader.findViewById(R.id.webview)));
    }

    @Test
    public void theFavouriteComicsListShowsTheBookshelf() throws Exception {
        File shelf = new File(data.getRoot(), "twirp/bookshelf.v1.Bookshelf/ListFavorite.json");
        shelf.getParentFile().mkdirs();
        Files.write(shelf.toPath(), ("{\"code\":0,\"data\":[{\"comic_id\":25,\"title\":\"Sky Harbour\",\"status\":2,"
                + "\"latest_ep_short_title\":\"12\",\"last_ep_short_title\":\"3\"}]}").getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            ItemPagerAdapter2.FragmentFactory page = (ItemPagerAdapter2.FragmentFactory) Router.getGlobal()
                    .withContext(RuntimeEnvironment.getApplication()).get("bilibili://comic/favorite/list");
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page.createFragment()).commitNow();
            RecyclerView list = host.findViewById(R.id.recycler);
            for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);
            assertEquals("Sky Harbour", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
            assertEquals("Updated to Chapter 12", ((TextView) row.findViewById(R.id.txt_update)).getText().toString());
            assertEquals("Read to Chapter 3", ((TextView) row.findViewById(R.id.txt_read)).getText().toString());
        } finally {
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }
}
