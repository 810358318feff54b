package tv.danmaku.bili.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blrouter.RouteInterceptor;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.RouteResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.player.InterceptorChain;
import app.player.NotFoundInterceptor;
import tv.danmaku.bili.ui.pay.MPayActivity;

/** The router's own links: an MPay link opens the payment page for a signed-in user only. */
@RunWith(RobolectricTestRunner.class)
public class SchemeInterceptorTest {

    @After
    public void tearDown() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
    }

    private static RouteResponse route(Activity host, String uri) {
        List<RouteInterceptor> interceptors = Arrays.asList(new SchemeInterceptor(), new NotFoundInterceptor());
        RouteRequest request = new RouteRequest.Builder(Uri.parse(uri)).build();
        return new InterceptorChain(interceptors, 0, request, host, null).proceed(request);
    }

    @Test
    public void anMPayLinkOpensThePaymentPageOnlyWhenSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(RouteResponse.Code.ERROR, route(host, "https://mpay.example/pay?order=1").getCode());
        assertNull(shadowOf(host).getNextStartedActivity());

        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        assertTrue(route(host, "https://mpay.example/pay?order=1").isSuccess());
        assertEquals(MPayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
