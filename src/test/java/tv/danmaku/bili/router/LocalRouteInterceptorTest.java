package tv.danmaku.bili.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.blrouter.RouteInterceptor;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.RouteResponse;
import com.bilibili.lib.router.ModuleTheme;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.player.InterceptorChain;
import app.player.NotFoundInterceptor;
import tv.danmaku.bili.ui.theme.ThemeStoreActivity;

/** The new router's bridge to the routes of the app's modules. */
@RunWith(RobolectricTestRunner.class)
public class LocalRouteInterceptorTest {

    private static RouteResponse route(Activity host, String uri) {
        List<RouteInterceptor> interceptors = Arrays.asList(new LocalRouteInterceptor(), new NotFoundInterceptor());
        RouteRequest request = new RouteRequest.Builder(Uri.parse(uri)).build();
        return new InterceptorChain(interceptors, 0, request, host, null).proceed(request);
    }

    @Test
    public void aModulesRouteOpensItsScreenAndAnUnknownOneGoesDownTheChain() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(new ModuleTheme());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(route(host, "activity://navigation/theme").isSuccess());
        assertEquals(ThemeStoreActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        assertEquals(RouteResponse.Code.NOT_FOUND, route(host, "activity://nowhere/at-all").getCode());
    }
}
