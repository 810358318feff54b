package tv.danmaku.bili.ui.webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import app.player.HttpClientHolder;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** The web pages' session: a sign-in hands the session cookies to the web views, a sign-out takes them away. */
@RunWith(RobolectricTestRunner.class)
public class WebAuthSyncTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, new File("stubs/apiserver/data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theSessionCookiesFollowTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount account = BiliAccount.get(app);

        account.loginWithExtras("someone", "secret", new HashMap<String, String>());
        shadowOf(Looper.getMainLooper()).idle();
        String cookies = CookieManager.getInstance().getCookie(".bilibili.com");
        assertTrue(String.valueOf(cookies), cookies != null && cookies.contains("SESSDATA="));

        account.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie(".bilibili.com"));
    }
}
