package tv.danmaku.bili.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.player.InterceptorChain;
import app.player.NotFoundInterceptor;

import com.bilibili.app.comm.hybrid.ModConfigurations;
import com.bilibili.app.comm.hybrid.ModResourceInterceptor;
import com.bilibili.app.comm.hybrid.UrlMatchRule;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.RouteResponse;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.danmaku.bili.router.WebRouteInterceptor;
import tv.danmaku.bili.ui.answer.AnswerActivity;

/** The web page screen: a web link opens it through the router, it loads the page, and the page's bridge calls reach their modules. */
@RunWith(RobolectricTestRunner.class)
public class MWebActivityTest {
    private static final String PAGE = "https://www.example.com/answer/landing";

    private MWebActivity activity;
    private Object configBefore;

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    /** Opens the page as the app's router does: its web fallback at the end of the interceptor chain (the global chain is left as other tests set it). */
    @Before
    public void openThroughTheRouter() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Foundation.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RouteRequest request = new RouteRequest.Builder(Uri.parse(PAGE)).build();
        RouteResponse response = new InterceptorChain(Arrays.asList(new WebRouteInterceptor(), new NotFoundInterceptor()), 0, request, host, null)
                .proceed(request);
        assertEquals(RouteResponse.Code.OK, response.getCode());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MWebActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MWebActivity.class, intent).setup().get();
    }

    @After
    public void resetConfig() throws Exception {
        // the config that an earlier test left, which the app's leftover listeners still read
        configField().set(null, configBefore);
    }

    private WebView systemView() {
        return systemView(activity);
    }

    /** The system view that shows the page, under whichever engine wrapper the web view chose. */
    private static WebView systemView(MWebActivity activity) {
        WebViewWrapper engine = activity.webView.getWebView();
        return engine instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) engine).getView() : (WebView) engine;
    }

    /** What a page script does: window.biliInject.invoke(namespace, method, params, callbackId); returns the script that answers it. */
    private String pageInvokes(String namespace, String method, String params) throws Exception {
        Object page = shadowOf(systemView()).getJavascriptInterface("biliInject");
        Method invoke = page.getClass().getMethod("invoke", String.class, String.class, String.class, String.class);
        invoke.invoke(page, namespace, method, params, "7");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(systemView()).getLastEvaluatedJavascript();
    }

    @Test
    public void aWebLinkOpensTheScreenWhichLoadsThePage() {
        assertEquals(PAGE, shadowOf(systemView()).getLastLoadedUrl());
    }

    /** The answer quiz opens its own landing page, whatever page the caller named. */
    @Test
    public void theAnswerQuizOpensItsLandingPage() {
        Intent intent = AnswerActivity.createIntent(RuntimeEnvironment.getApplication()).setData(Uri.parse(PAGE));
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        assertEquals("https://account.videosite.example/answer/landing", shadowOf(systemView(answer)).getLastLoadedUrl());
    }

    /** A page that an offline mod's rule maps elsewhere loads from the mapped address. */
    @Test
    public void aModRuleRedirectsThePageItMaps() {
        UrlMatchRule rule = new UrlMatchRule("https://www.example.com/a/*", "feOffline");
        rule.setTarget("https://cdn.example.com/b/*");
        ModConfigurations configs = new ModConfigurations();
        configs.configs.add(rule);
        activity.webView.setWebViewInterceptor(new ModResourceInterceptor(configs));
        activity.webView.loadUrl("https://www.example.com/a/quiz.html");
        assertEquals("https://cdn.example.com/b/quiz.html", shadowOf(systemView()).getLastLoadedUrl());
    }

    /** The page's ability module copies its text to the clipboard and answers that it did. */
    @Test
    public void aPageCopiesTextToTheClipboard() throws Exception {
        assertEquals("window.biliInject.biliCallbackReceived(\"7\",{\"code\":0})",
                pageInvokes("ability", "copyToClipboard", "{\"content\":\"av170001\"}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("av170001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A listed method answers the page; an unknown method or namespace answers with the error code and message. */
    @Test
    public void bridgeCallsReachTheirModuleOrAnswerAnError() throws Exception {
        String answer = pageInvokes("global", "getContainerInfo", null);
        assertEquals("window.biliInject.biliCallbackReceived(\"7\",{\"container\":\"mainsite web container 1.0\",\"extra\":",
                answer.substring(0, answer.indexOf("\"extra\":") + 8));
        assertEquals("window.biliInject.biliCallbackReceived(\"7\",{\"error_code\":404,\"error_msg\":\"Method not found: BiliJsBridgeCallHandlerGlobal.nope\"})",
                pageInvokes("global", "nope", null));
        assertEquals("window.biliInject.biliCallbackReceived(\"7\",{\"error_code\":500,\"error_msg\":\"Method not found.\"})",
                pageInvokes("nowhere", "getContainerInfo", null));
    }
}
