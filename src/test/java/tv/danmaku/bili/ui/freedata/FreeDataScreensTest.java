package tv.danmaku.bili.ui.freedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.player.FreeDataActivationActions;
import app.player.FreeDataIntentAction;

import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.danmaku.bili.R;

/** The free-data screens that ModuleMain's routes open: the carrier activation form and the entrance. */
@RunWith(RobolectricTestRunner.class)
public class FreeDataScreensTest {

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
        // The entrance page's pictures load through Fresco.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
    }

    @After
    public void restoreConfig() throws Exception {
        configField().set(null, configBefore);
    }

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    @Test
    public void theTelecomRouteOpensTheActivationFormWhichRefusesAWrongNumber() {
        Router.getGlobal().register("bilibili://telecom", FreeDataActivationActions.TelecomActivateAction.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).call("bilibili://telecom");

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        StubSingleFragmentWithToolbarActivity form = Robolectric.buildActivity(
                StubSingleFragmentWithToolbarActivity.class, started.intent).setup().get();
        assertEquals("Activate Telecom free data", form.getTitle().toString());

        ((EditText) form.findViewById(R.id.phone_number)).setText("123");
        form.findViewById(R.id.verify).performClick();
        assertEquals("That isn't a phone number", ((TextView) form.findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void theServiceRouteOpensTheNativeEntranceFromItsMenuAndTheWebPageOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        Router.getGlobal().register("action://main/free-data-service", FreeDataIntentAction.class);

        Intent entrance = Router.getGlobal().with(context).withExtra("freedata.bundle.key.from", 273)
                .call("action://main/free-data-service");
        StubSingleFragmentWithToolbarActivity page = Robolectric.buildActivity(
                StubSingleFragmentWithToolbarActivity.class, entrance).setup().get();
        assertEquals("Free data", page.getTitle().toString());

        Intent web = Router.getGlobal().with(context).withExtra("freedata.bundle.key.from", 1)
                .call("action://main/free-data-service");
        assertEquals(FreeDataEntranceActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getIntExtra("freedata.bundle.key.from", -1));
        FreeDataEntranceActivity webPage = Robolectric.buildActivity(FreeDataEntranceActivity.class, web).setup().get();
        assertFalse(webPage.isFinishing());
    }
}
