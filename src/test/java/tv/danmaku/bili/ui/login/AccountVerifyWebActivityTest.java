package tv.danmaku.bili.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The account verification page that sign-in opens when the account needs a check. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerifyWebActivityTest {

    private Object configBefore;

    /** The pages read the online config: one that answers nothing (as AppWebPagesTest sets it). */
    @Before
    public void setUpConfig() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        Foundation.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
    }

    @After
    public void restoreConfigAndSignOut() throws Exception {
        // signed out first: the sign-out's call goes through the app's client, whose interceptors read the config
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        configField().set(null, configBefore);
        BiliConfig.setProvider(null);
    }

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    @Test
    public void thePageClosesWithSuccessOnceItHasSignedTheUserIn() {
        Router.getGlobal().register("activity://main/login/verify", AccountVerifyWebActivity.class);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(login).withUri(Uri.parse("https://passport.example/verify?ticket=1"))
                .withRequestCode(205).open("activity://main/login/verify");

        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(205, started.requestCode);
        AccountVerifyWebActivity page = Robolectric.buildActivity(AccountVerifyWebActivity.class, started.intent).setup().get();
        assertFalse(page.isFinishing());

        // The page's ticket exchange signs the user in.
        BiliAccount.get(page).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
