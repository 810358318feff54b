package tv.danmaku.bili.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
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
import tv.danmaku.bili.R;

/** Sign-in from its screen, through the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, new File("stubs/apiserver/data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        // what the app's start sets up: router, config (no config server here), API keys, device ids
        final Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        Router.getGlobal().attach(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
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
    }

    @After
    public void tearDown() throws Exception {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        // the config is set up once a process: leave none behind for the tests that set up their own
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void signingInWithNameAndPasswordClosesTheScreenSignedIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.username)).setText("someone");
        ((EditText) activity.findViewById(R.id.userpwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        settle();

        assertTrue(BiliAccount.get(activity).isLoggedIn());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyNameSendsNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.userpwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        settle();

        assertFalse(BiliAccount.get(activity).isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOverlayOverThePlayerSignsInOrCancels() throws Exception {
        PlayerLoginActivity activity = Robolectric.buildActivity(PlayerLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.username)).setText("someone");
        ((EditText) activity.findViewById(R.id.userpwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        assertTrue(BiliAccount.get(activity).isLoggedIn());

        PlayerLoginActivity closed = Robolectric.buildActivity(PlayerLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }
}
