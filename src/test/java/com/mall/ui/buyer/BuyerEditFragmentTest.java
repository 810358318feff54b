package com.mall.ui.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.mall.ui.buyer.edit.BuyerEditFragment;
import com.mall.ui.buyer.list.BuyerListFragment;
import com.mall.ui.create2.customer2.CustomerFragment;
import com.mall.ui.create2.totalgoods2.TransAdjustSizeActivity;
import android.app.Activity;
import android.widget.EditText;
import app.R;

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
import java.lang.reflect.Method;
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
import app.player.ThemePreferences;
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
 * The buyer form's link opens its page, which shows the buyer that the server gives and saves the
 * edited buyer back to it; the buyer list's link shows the server's buyers; the order's buyer link
 * adds a buyer on the server and hands it back to the order.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyerEditFragmentTest {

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
    public void theBuyerLinkShowsTheServersBuyerAndSavesItsEdit() throws Exception {
        write("api/ticket/buyerinfo/query.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"id\":5,\"name\":\"Han Meimei\",\"tel\":\"13800000000\",\"idCard\":\"110101\"}}}");
        write("api/ticket/buyerinfo/update.json", "{\"code\":0,\"data\":{\"codeType\":1,\"updateId\":5}}");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/buyer/edit?buyerId=5&fromPage=buyerList"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(BuyerEditFragment.class.getName(), page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity form = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        View decor = form.getWindow().getDecorView();
        waitFor(decor, "Han Meimei");
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Edit buyer", "Han Meimei", "13800000000", "110101")));

        EditText name = (EditText) withText(decor, "Han Meimei");
        name.setText("Li Lei");
        decor.findViewById(R.id.buyer_edit_submit).performClick();
        for (int i = 0; i < 200 && !form.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        List<Map<String, String>> saved = server.posted("/api/ticket/buyerinfo/update");
        assertEquals(1, saved.size());
        assertTrue(saved.toString(), saved.toString().contains("Li Lei") && saved.toString().contains("\"id\":5"));
        assertTrue(form.isFinishing());
        assertEquals(5L, shadowOf(form).getResultIntent().getLongExtra("buyerId", 0));
    }

    @Test
    public void theBuyerFormOpensInTheNightTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Method store = ThemePreferences.class.getDeclaredMethod("getPreferences");
        store.setAccessible(true);
        SharedPreferences theme = (SharedPreferences) store.invoke(ThemePreferences.getInstance(app));
        // 1 is the night theme
        theme.edit().putInt("theme_entries_current_key", 1).commit();
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/buyer/edit?fromPage=buyerList"));
            MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
            Intent page = shadowOf(dispatcher).getNextStartedActivity();
            assertEquals(BuyerEditFragment.class.getName(), page.getStringExtra("_fragment"));

            MallFragmentLoaderActivity form = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
            View decor = form.getWindow().getDecorView();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shown = AppStart.texts(decor, new ArrayList<>());
            assertTrue(shown.toString(), shown.contains("Add buyer"));
        } finally {
            theme.edit().remove("theme_entries_current_key").commit();
        }
    }

    @Test
    public void theBuyerListLinkShowsTheServersBuyers() throws Exception {
        write("api/ticket/buyerinfo/list.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"list\":["
                + "{\"id\":5,\"name\":\"Han Meimei\",\"status\":1,\"idCard\":\"110101\"},"
                + "{\"id\":6,\"name\":\"Li Lei\",\"status\":0,\"validText\":\"ID card expired\"}]}}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/buyer/list?msource=passport"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(BuyerListFragment.class.getName(), page.getStringExtra("_fragment"));

        MallFragmentLoaderActivity list = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        View decor = list.getWindow().getDecorView();
        waitFor(decor, "Li Lei");
        List<String> shown = AppStart.texts(decor, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Buyers", "Han Meimei", "Li Lei", "ID card expired")));
    }

    @Test
    public void theOrdersBuyerLinkAddsABuyerAndReturnsIt() throws Exception {
        write("api/ticket/buyerinfo/add.json", "{\"code\":0,\"data\":{\"codeType\":1,\"createId\":42}}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/submit/buyer?buyerImageIsShow=0"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();
        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(CustomerFragment.class.getName(), page.getStringExtra("_fragment"));

        // no buyer yet: the page opens on the new buyer's form
        TransAdjustSizeActivity picker = Robolectric.buildActivity(TransAdjustSizeActivity.class, page).setup().get();
        View decor = picker.getWindow().getDecorView();
        ((EditText) decor.findViewById(R.id.buyer_edit_name).findViewById(R.id.submit_edit_text)).setText("Li Lei");
        ((EditText) decor.findViewById(R.id.buyer_idnum_edit_id).findViewById(R.id.submit_edit_text)).setText("110101");
        decor.findViewById(R.id.submit_customer_edit_next).performClick();
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(server.posted("/api/ticket/buyerinfo/add").toString(), server.posted("/api/ticket/buyerinfo/add").toString().contains("Li Lei"));
        assertTrue(picker.isFinishing());
        String buyer = shadowOf(picker).getResultIntent().getStringExtra("buyer");
        assertTrue(buyer, buyer.contains("\"id\":42") && buyer.contains("Li Lei"));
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
