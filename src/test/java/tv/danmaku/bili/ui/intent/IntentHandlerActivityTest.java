package tv.danmaku.bili.ui.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.bili.router.LocalRouteInterceptor;

/** The link trampoline: a link opens its screen through the app's router. */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerActivityTest {

    public static class LinkedActivity extends Activity {
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        Router.getGlobal().register("bilibili://linked/page", LinkedActivity.class);
        // the router interceptor that the start (RouterInitializer.init) puts first for the app's own routes
        com.bilibili.lib.blrouter.Router.INSTANCE.init(app);
        com.bilibili.lib.blrouter.Router.INSTANCE.addInterceptor(new LocalRouteInterceptor());
    }

    @Test
    public void aLinkOpensItsScreen() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), IntentHandlerActivity.class)
                .setData(Uri.parse("bilibili://linked/page?id=1"));
        IntentHandlerActivity trampoline = Robolectric.buildActivity(IntentHandlerActivity.class, link).setup().get();

        Intent opened = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LinkedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bilibili://linked/page?id=1", opened.getDataString());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void aLinkNoScreenTakesIsToldAndOpensNothing() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), IntentHandlerActivity.class)
                .setData(Uri.parse("bilibili://nowhere/page"));
        IntentHandlerActivity trampoline = Robolectric.buildActivity(IntentHandlerActivity.class, link).setup().get();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid target"));
        assertNull(shadowOf(trampoline).getNextStartedActivity());
        assertTrue(trampoline.isFinishing());
    }
}
