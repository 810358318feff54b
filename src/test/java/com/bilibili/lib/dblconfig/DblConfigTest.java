package com.bilibili.lib.dblconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.ModuleDblconfig;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.player.R;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The debug tools' API page turns UAT on, which sends the requests to the hosts' UAT twins; the config page looks keys up. */
@RunWith(RobolectricTestRunner.class)
public class DblConfigTest {

    @After
    public void reset() throws Exception {
        DblConfig.INSTANCE.setUat(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void theApiPageTurnsUatOnAndTheRequestsGoToTheUatHosts() throws Exception {
        Activity page = open("bilibili://debugger/setting/api", UatActivity.class);
        assertEquals("https://api.example/x/v2", send("https://api.example/x/v2"));

        ((SwitchCompat) page.findViewById(R.id.uat)).setChecked(true);
        assertEquals("https://api-uat.example/x/v2", send("https://api.example/x/v2"));
    }

    @Test
    public void theConfigPageShowsAKeysValue() throws Exception {
        // the config is set up once a process: only the one this test sets up is taken down
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        boolean setUpHere = config.get(null) == null;
        BLConfig.init(null, () -> "device", () -> "wifi", OkHttpClient::new);
        try {
            Activity page = open("bilibili://debugenv/settings/dblconfig", DblConfigActivity.class);
            ((EditText) page.findViewById(R.id.key)).setText("no.such.key");
            assertEquals("Value: null\nEnabled: false", ((TextView) page.findViewById(R.id.value)).getText().toString());
        } finally {
            if (setUpHere) config.set(null, null);
        }
    }

    private static Activity open(String link, Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleDblconfig.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open(link);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The URL that a request reaches after the app's interceptor. */
    private static String send(String url) throws Exception {
        List<String> reached = new ArrayList<>();
        new OkHttpClient.Builder().addInterceptor(DblConfig.INSTANCE).addInterceptor(chain -> {
            reached.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build().newCall(new Request.Builder().url(url).build()).execute();
        return reached.get(0);
    }
}
