package tv.danmaku.bili.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.blrouter.RouteInterceptor;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.RouteResponse;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.mall.base.RouteHandler;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.player.InterceptorChain;
import app.player.NotFoundInterceptor;

/** A mall link goes through the mall's resolver to the page that the mall's route table names. */
@RunWith(RobolectricTestRunner.class)
public class UriResolveInterceptorTest {

    private Object config;

    @Before
    public void keepConfig() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
    }

    // the app's config stays as the earlier tests left it; the mall's context goes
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
    public void aMallLinkOpensItsPageInTheMallsFragmentLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        MallContext.createInstance(app, new AppCallbacks() {
            @Override public void onFirstStart() { }
            @Override public void onLastStop() { }
            @Override public void onFirstResume() { }
            @Override public void onBackground() { }
        });
        MallRouter.initRouter(null);
        // the action that the mall's router module maps to mall/resolve-uri
        Router.getGlobal().register("action://mall/resolve-uri", new RouteHandler());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 20 && MallContext.getInstance().getRouteTable().isRouteTableEmpty(); i++) {
            Thread.sleep(50);
        }

        RouteRequest request = new RouteRequest.Builder(Uri.parse("bilibili://mall/home")).build();
        RouteResponse response = new InterceptorChain(Arrays.<RouteInterceptor>asList(new UriResolveInterceptor(),
                new NotFoundInterceptor()), 0, request, host, null).proceed(request);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(response.isSuccess());
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals("com.mall.base.context.MallFragmentLoaderActivity", page.getComponent().getClassName());
        assertEquals("com.mall.ui.home2.view.HomeFragmentV2", page.getStringExtra("_fragment"));
    }
}
