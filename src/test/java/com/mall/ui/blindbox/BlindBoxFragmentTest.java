package com.mall.ui.blindbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallRouter;
import com.mall.ui.blindbox.view.BlindBoxFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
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
 * The blind box's link opens its page, which shows the index that the server gives (its title, its
 * labels, its goods); a label's click asks the server for that label's goods.
 */
@RunWith(RobolectricTestRunner.class)
public class BlindBoxFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object config;
    private ApiServer server;

    @Before
    public void startTheMall() throws Exception {
        // frames come as the clock moves: the page's lights blink without end
        ShadowChoreographer.setPaused(true);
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
        // the shop's logo and the goods' pictures load through Fresco, which looks for native libraries
        app.getApplicationInfo().nativeLibraryDir = data.getRoot().getPath();
        Fresco.initialize(app);
        signIn(app);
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
    public void theBlindBoxLinkShowsTheServersBoxes() throws Exception {
        write("mall-c/magic/index.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"title\":\"Magic Market\",\"moshiTitle\":{\"title\":\"Figures of the week\"},"
                + "\"hotWords\":[{\"keyWord\":\"Figures\"},{\"keyWord\":\"Badges\"}],"
                + "\"feeds\":{\"list\":[{\"itemsId\":7,\"title\":\"Box of Stars\"}]}}}}");
        // the first page is short, so the page asks for the next one at once: there is none
        write("mall-c/magic/feeds.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"list\":[]}}}");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/blind/box"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(BlindBoxFragment.class.getName(), page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity box = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        View decor = box.getWindow().getDecorView();
        waitFor(decor, "Box of Stars");
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Magic Market", "Figures of the week", "Figures", "Badges",
                "Box of Stars")));

        // a label shows its own goods, asked for by its word
        write("mall-c/magic/feeds.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"list\":[{\"itemsId\":8,\"title\":\"Badge Box\"}]}}}");
        ((View) withText(decor, "Badges").getParent()).performClick();
        waitFor(decor, "Badge Box");
        List<Map<String, String>> asked = server.requested("/mall-c/magic/feeds");
        assertEquals("Badges", asked.get(asked.size() - 1).get("feedStr"));
        assertTrue(AppStart.texts(decor, new ArrayList<>()).toString(), withText(decor, "Box of Stars") == null);
    }

    @Test
    public void aBlindBoxThatFailsToLoadOffersARetry() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/blind/box"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        MallFragmentLoaderActivity box = Robolectric.buildActivity(MallFragmentLoaderActivity.class,
                shadowOf(dispatcher).getNextStartedActivity()).setup().get();
        View decor = box.getWindow().getDecorView();
        waitFor(decor, "Loading failed, tap to retry");
        assertTrue(withText(decor, "Loading failed, tap to retry") != null);

        write("mall-c/magic/index.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"feeds\":{\"list\":[{\"itemsId\":7,\"title\":\"Box of Stars\"}]}}}}");
        withText(decor, "Loading failed, tap to retry").performClick();
        waitFor(decor, "Box of Stars");
        assertEquals(2, server.requested("/mall-c/magic/index").size());
    }

    private static void waitFor(View decor, String text) throws InterruptedException {
        for (int i = 0; i < 200 && withText(decor, text) == null; i++) {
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

    /** The account signs in at the API stand-in. */
    private static void signIn(final Application app) throws Exception {
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("buyer", "secret", new HashMap<String, String>());
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
