package tv.danmaku.bili.ui.account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.account.reset.ResetPassActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static ApiServer server;

    // the screens load the country list from the API: the local stand-in answers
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

    @Test
    public void signingUpStartsWithThePhoneAndRefusesAWrongNumber() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("We will text a code to this number", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        assertEquals(activity.getString(R.string.register_account), activity.getSupportActionBar().getTitle().toString());

        // mainland numbers have 11 digits: a shorter one is refused before anything is sent
        ((EditText) activity.findViewById(R.id.phone_number)).setText("1380013");
        activity.findViewById(R.id.obtain_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a valid phone number", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        assertTrue(activity.findViewById(R.id.obtain_code).isShown());
    }

    @Test
    public void resettingThePasswordAsksForTheAccountsPhone() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        ResetPassActivity activity = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("We will text a code to the account's number", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        assertEquals(activity.getString(activity.getTitleResId()), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Phone number of the account", ((EditText) activity.findViewById(R.id.phone_number)).getHint().toString());
    }

    @Test
    public void aValidNumberIsTextedACodeAndTheCodePageFollows() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.phone_number)).setText("13800138000");
        activity.findViewById(R.id.obtain_code).performClick();
        for (int i = 0; i < 30 && activity.findViewById(R.id.next_step) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
        }

        assertTrue(activity.findViewById(R.id.next_step).isShown());
        assertEquals("13800138000", activity.getPhoneNumber());
        BiliConfig.setProvider(null);
    }
}
