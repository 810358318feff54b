package com.bilibili.lib.router;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class GroupRouteOpenerTest {

    public static class ScreenActivity extends Activity {
    }

    @Test
    public void aGroupRoutesOnlyTheUrisRegisteredWithIt() {
        Router router = Router.getInstance("group");
        router.attach((Application) RuntimeEnvironment.getApplication());
        router.register("activity://group/screen", ScreenActivity.class);

        assertTrue(GroupRouteOpener.INSTANCE.canRoute("group", request -> {
            request.uri(Uri.parse("activity://group/screen"));
            return Unit.INSTANCE;
        }));
        assertSame(ScreenActivity.class, GroupRouteOpener.INSTANCE.buildRoute("group", request -> {
            request.uri(Uri.parse("activity://group/screen"));
            return Unit.INSTANCE;
        }).getTarget());
        assertFalse(GroupRouteOpener.INSTANCE.canRoute("group", request -> {
            request.uri(Uri.parse("activity://group/missing"));
            return Unit.INSTANCE;
        }));
        // No uri set: the route for about:blank, which opens nothing.
        assertNull(GroupRouteOpener.INSTANCE.buildRoute("group", null).getTarget());
    }
}
