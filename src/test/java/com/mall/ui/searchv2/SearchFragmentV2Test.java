package com.mall.ui.searchv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallRouter;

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
import java.util.List;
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
 * The mall's search link (search version 1, as the mall home sets it) opens the search page with
 * the server's hot words; typing asks the server for suggestions, and a suggestion opens its link
 * and stays in the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentV2Test {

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
    public void theSearchShowsHotWordsAndOpensASuggestion() throws Exception {
        write("mall-c-search/search/hit_mall_ticket/list.json", "{\"code\":0,\"data\":{\"vo\":["
                + "{\"type\":1,\"query\":\"Figures\",\"jumpUrl\":\"bilibili://mall/web?url=hot\",\"highlight\":true}]}}");
        write("mall-c-search/home/sug/v2.json", "{\"code\":0,\"data\":{\"vo\":["
                + "{\"type\":1,\"name\":\"Figure A\",\"url\":\"bilibili://mall/home\"},"
                + "{\"type\":2,\"name\":\"Figure Shop\",\"url\":\"bilibili://mall/home\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        BiliPreferences.getInstance(app).edit().putString("mall_search_version_name", "1").apply();
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/search"))).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(SearchFragmentLoadActivity.class.getName(), page.getComponent().getClassName());

        SearchFragmentLoadActivity search = Robolectric.buildActivity(SearchFragmentLoadActivity.class, page).setup().get();
        View decor = search.getWindow().getDecorView();
        waitFor(() -> withText(decor, "Figures") != null);
        assertNotNull(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Figures"));

        // typing asks for suggestions: they replace the history and hot words
        ((EditText) decor.findViewById(R.id.search_edit)).setText("Fig");
        waitFor(() -> withText(decor, "Figure Shop") != null);
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Figure A") && shown.contains(app.getString(R.string.mall_search_sug_tag_1)));
        assertTrue(server.requested("/mall-c-search/home/sug/v2").get(0).toString(), server.requested("/mall-c-search/home/sug/v2").get(0).toString().contains("Fig"));

        // a suggestion opens its link, closes the search and is kept in the history
        View item = withText(decor, "Figure A");
        while (item.getId() != R.id.search_sug_item_container) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("bilibili://mall/home", opened.getData().toString());
        assertTrue(search.isFinishing());
        SearchFragmentLoadActivity again = Robolectric.buildActivity(SearchFragmentLoadActivity.class, page).setup().get();
        View decor2 = again.getWindow().getDecorView();
        waitFor(() -> withText(decor2, "Figure A") != null);
        assertNotNull(withText(decor2, "Figure A"));
    }

    @Test
    public void backLeavesTheSearchWhileItsFieldHasFocus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliPreferences.getInstance(app).edit().putString("mall_search_version_name", "1").apply();
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/search"))).create().get();
        SearchFragmentLoadActivity search = Robolectric.buildActivity(SearchFragmentLoadActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText field = search.getWindow().getDecorView().findViewById(R.id.search_edit);
        field.requestFocus();
        assertTrue(field.hasFocus());

        // back, with the keyboard down and the cursor in the search field, leaves the page
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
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
