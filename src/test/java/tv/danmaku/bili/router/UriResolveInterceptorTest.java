package tv.danmaku.bili.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.blrouter.RouteInterceptor;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.RouteResponse;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.mall.base.RouteHandler;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.InterceptorChain;
import app.player.NotFoundInterceptor;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/**
 * A mall link goes through the mall's resolver to the page that the mall's route table names, and
 * the page shows what the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UriResolveInterceptorTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Object config;
    private ApiServer server;

    @Before
    public void keepConfig() throws Exception {
        config = instanceOf(BLConfig.class).get(null);
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    // the app's config stays as the earlier tests left it; the mall's context and what the start set up go
    @After
    public void tearDown() throws Exception {
        instanceOf(BLConfig.class).set(null, config);
        instanceOf(MallContext.class).set(null, null);
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private static Field instanceOf(Class<?> owner) throws Exception {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void aMallLinkOpensItsPageWithTheServersData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app started as a phone would (the mall reads its API config and the app's HTTP clients)
        AppStart.startApp(app);
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        // the start's mall context (ModuleMall) replaced by one whose router starts after the config above
        ReflectionHelpers.setStaticField(MallContext.class, "instance", null);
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
        write("mall-c/home/calendar/list.json", "{\"code\":0,\"data\":{\"vo\":{\"maxWeekCount\":2,"
                + "\"firstRequestWeekNoList\":[{\"weekNo\":0,\"title\":\"12.14\"},{\"weekNo\":1,\"title\":\"12.21\"}],"
                + "\"weeks\":[{\"weekNo\":0,\"weekDateRange\":\"12.14-12.20\",\"days\":[{\"dayNO\":\"16\",\"weekDay\":\"Wed\","
                + "\"presaleItems\":[{\"itemsId\":7,\"name\":\"Winter concert\",\"img\":\"\"}]}]}]}}}");

        RouteRequest request = new RouteRequest.Builder(Uri.parse("bilibili://mall/calendar")).build();
        RouteResponse response = new InterceptorChain(Arrays.<RouteInterceptor>asList(new UriResolveInterceptor(),
                new NotFoundInterceptor()), 0, request, host, null).proceed(request);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(response.isSuccess());
        // the mall's router module hands the link to its dispatcher, which opens the page
        Intent dispatch = shadowOf(host).getNextStartedActivity();
        assertEquals(MallDispatcherActivity.class.getName(), dispatch.getComponent().getClassName());
        Intent page = shadowOf(Robolectric.buildActivity(MallDispatcherActivity.class, dispatch).create().get())
                .getNextStartedActivity();
        assertEquals("com.mall.base.context.MallFragmentLoaderActivity", page.getComponent().getClassName());
        assertEquals("com.mall.ui.calendar.CalendarMainFragment", page.getStringExtra("_fragment"));
        // the page asks the server for its weeks: the first tab reads "this week", the week's show is listed
        Activity calendar = Robolectric.buildActivity(MallFragmentLoaderActivity.class, page).setup().get();
        List<String> shown = AppStart.texts(calendar.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < 200 && !shown.contains("Winter concert"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppStart.texts(calendar.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains("Winter concert"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("This week", "12.21", "12.14-12.20", "16")));
    }


    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
