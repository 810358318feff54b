package com.bilibili.lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.ModuleAccountUi;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import apiserver.ApiServer;
import app.player.BindPhoneActivity;
import app.player.HttpClientHolder;
import bolts.Task;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The account screens' routes (ModuleAccountUi, as the start installs it). */
@RunWith(RobolectricTestRunner.class)
public class AccountUiRoutesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(ModuleAccountUi.class);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
    }

    @After
    public void tearDown() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void anAuthStatusErrorSignsOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BiliAccount.get(host).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        assertTrue(BiliAccount.get(host).isLoggedIn());

        Task<Void> logout = Router.getGlobal().withContext(host).getInstance("action://main/auth-status-error");
        logout.waitForCompletion();
        assertFalse(BiliAccount.get(host).isLoggedIn());
        assertEquals(host.getString(tv.danmaku.bili.R.string.br_auth_status_error_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBindPhoneRouteOpensThePhoneSecurityPage() throws Exception {
        // the web view's engine reads the online config: one that answers nothing
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Foundation.init(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        Object configBefore = config.get(null);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Router.getGlobal().withContext(host).open("action://main/bind-phone");
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());

            BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
            WebView view = findWebView(page.getWindow().getDecorView());
            assertEquals("https://passport.example/account/mobile/security/bindphone", shadowOf(view).getLastLoadedUrl());
        } finally {
            config.set(null, configBefore);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
