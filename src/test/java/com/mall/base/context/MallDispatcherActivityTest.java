package com.mall.base.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The mall's dispatcher opens a mall link as the mall's own page and closes. */
@RunWith(RobolectricTestRunner.class)
public class MallDispatcherActivityTest {

    private Object config;

    @Before
    public void startTheMall() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the mall context reads the config, which stands on the app's foundation
        tv.danmaku.bili.utils.FoundationInitializer.initFoundation(app);
        Router.getGlobal().attach(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        // a mall context of an earlier test in this JVM (an app start's) would keep its routes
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
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void aMallLinkOpensTheMallsPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://mall/calendar"));
        MallDispatcherActivity dispatcher = Robolectric.buildActivity(MallDispatcherActivity.class, link).create().get();

        Intent page = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MallFragmentLoaderActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("com.mall.ui.calendar.CalendarMainFragment", page.getStringExtra("_fragment"));
        assertTrue(dispatcher.isFinishing());
    }
}
