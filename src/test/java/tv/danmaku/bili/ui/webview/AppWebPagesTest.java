package tv.danmaku.bili.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.player.HttpClientHolder;
import app.player.NetworkMonitor;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.register.RegisterFastWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.danmaku.bili.ui.userfeedback.FeedbackRouteHandler;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackWebActivity;

/** The app's own web pages: the VIP page of a route, and the feedback page whose feedback reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class AppWebPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object configBefore;

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    /** The web view's engine reads the online config: one that answers nothing (as MWebActivityTest sets it). */
    @Before
    public void setUp() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
    }

    @After
    public void tearDown() throws Exception {
        configField().set(null, configBefore);
    }

    private static WebView systemView(MWebActivity page) {
        WebViewWrapper engine = page.webView.getWebView();
        return engine instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) engine).getView() : (WebView) engine;
    }

    @Test
    public void theVipRouteLoadsThePageItNames() {
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleMain's activity table, which waits on its other targets
        router.register("activity://main/vip-web/", VipWebActivity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).withExtra("uri", "https://vip.videosite.example/buy").open("activity://main/vip-web/");
        Intent intent = shadowOf(host).getNextStartedActivity();

        VipWebActivity page = Robolectric.buildActivity(VipWebActivity.class, intent).setup().get();
        assertEquals("https://vip.videosite.example/buy", shadowOf(systemView(page)).getLastLoadedUrl());
    }

    /** The quick register route (ModuleMain's activity://main/register/fast) loads the page it is given, over the window. */
    @Test
    public void theQuickRegisterRouteLoadsItsPageOverTheWindow() {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withUri(Uri.parse("https://passport.videosite.example/register/fast"))
                .open("activity://main/register/fast");
        Intent intent = shadowOf(host).getNextStartedActivity();

        RegisterFastWebActivity page = Robolectric.buildActivity(RegisterFastWebActivity.class, intent).setup().get();
        assertEquals("https://passport.videosite.example/register/fast", shadowOf(systemView(page)).getLastLoadedUrl());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) page.contentView.getBackground()).getColor());
    }

    @Test
    public void theFeedbackRouteOpensThePageWhoseFeedbackReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.getInstance().init(app);
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new FeedbackRouteHandler().act(new RouteRequest2(host, Uri.parse("action://feedback/user-feedback/"), null));
            Intent intent = shadowOf(host).getNextStartedActivity();
            UserFeedbackWebActivity page = Robolectric.buildActivity(UserFeedbackWebActivity.class, intent).setup().get();
            WebView view = systemView(page);
            assertEquals("https://www.videosite.example/h5/faq/feedback", shadowOf(view).getLastLoadedUrl());

            // what the page's script does: window.biliInject.invoke("main", "addFeedback", params, callbackId)
            Object bridge = shadowOf(view).getJavascriptInterface("biliInject");
            bridge.getClass().getMethod("invoke", String.class, String.class, String.class, String.class)
                    .invoke(bridge, "main", "addFeedback", "{\"content\":\"The video stalls\",\"tag_id\":\"70\"}", "7");
            String answer = null;
            for (int i = 0; i < 50 && answer == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                answer = shadowOf(view).getLastEvaluatedJavascript();
                Thread.sleep(100);
            }
            assertEquals("The video stalls", server.posted("/x/feedback/add").get(0).get("content"));
            assertEquals("window.biliInject.biliCallbackReceived(\"7\",{\"code\":0})", answer);
        } finally {
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }
}
