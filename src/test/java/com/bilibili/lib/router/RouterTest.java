package com.bilibili.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.base.ModuleBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    public static class TargetActivity extends Activity {
    }

    public static class OtherActivity extends Activity {
    }

    /** A module as the generated ones are written: one bilibili table with literal, numeric and any-segment routes. */
    static final class VideoModule extends Module {
        private final RouteTable table = new UriRouteTable("bilibili") {
            @Override
            protected void initRoutes() {
                targets = new Class[]{TargetActivity.class, OtherActivity.class, TargetActivity.class};
                paths = new String[]{"video/:avid/", "video/list", "space/:name/"};
                matcher.children = Arrays.asList(
                        Matcher.of(-1, 0, "video", Matcher.of(0, 1, null), Matcher.of(1, 0, "list")),
                        Matcher.of(-1, 0, "space", Matcher.of(2, 2, null)));
            }
        };

        VideoModule() {
            super("video", -1, (ModuleBootstrap) null);
        }

        @Override
        protected RouteTable tableOf(String scheme) {
            return "bilibili".equals(scheme) ? table : null;
        }
    }

    static final class ClashModule extends Module {
        private final RouteTable table = new UriRouteTable("bilibili") {
            @Override
            protected void initRoutes() {
                targets = new Class[]{OtherActivity.class};
                paths = new String[]{"video/list"};
                matcher.children = Arrays.asList(Matcher.of(-1, 0, "video", Matcher.of(0, 0, "list")));
            }
        };

        ClashModule() {
            super("clash", -1, (ModuleBootstrap) null);
        }

        @Override
        protected RouteTable tableOf(String scheme) {
            return "bilibili".equals(scheme) ? table : null;
        }
    }

    private static Router attached(String name) {
        Router router = Router.getInstance(name);
        router.attach((Application) RuntimeEnvironment.getApplication());
        return router;
    }

    @Test
    public void openRunsTheRegisteredActionAndStartsTheInstalledScreen() {
        Router router = attached("dispatch");
        router.install(new VideoModule());
        final AtomicReference<Bundle> seen = new AtomicReference<>();
        router.register("action://share/result/", new Action<String>() {
            @Override
            public String act(RouteRequest2 request) {
                seen.set(request.extras);
                return "done";
            }
        });

        assertEquals("done", router.withExtra("from", "test").open("action://SHARE/result?result=1"));
        assertEquals(1, seen.get().getInt("result"));
        assertEquals("test", seen.get().getString("from"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).withUri(Uri.parse("http://example.org/a")).open("bilibili://video/170001?page=2");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(170001, started.getIntExtra("avid", 0));
        assertEquals(2, started.getIntExtra("page", 0));
        assertEquals("http://example.org/a", started.getDataString());
    }

    @Test
    public void segmentsMatchLiteralFirstThenNumberThenAnything() {
        Router router = attached("matching");
        router.install(new VideoModule());

        assertSame(OtherActivity.class, router.createRoute("bilibili://video/list").getTarget());
        assertSame(TargetActivity.class, router.createRoute("bilibili://video/42/").getTarget());
        Route space = router.createRoute("bilibili://space/Some-One");
        assertSame(TargetActivity.class, space.getTarget());
        assertEquals("Some-One", space.getExtras().getString("name"));
        assertFalse(router.canOpen("bilibili://video/abc"));
        assertFalse(router.canOpen("bilibili://music/42"));
        assertFalse(router.canOpen("https://video/list"));
    }

    @Test
    public void unknownRoutesGoToTheCallbackAndWrongTargetsAreRefused() {
        Router router = attached("errors");
        final AtomicReference<Uri> fallback = new AtomicReference<>();
        Route route = router.createRoute("action://nothing/here");
        route.setCallback((context, actual, extras) -> fallback.set(actual));
        assertNull(route.execute());
        assertEquals("action://nothing/here", fallback.get().toString());
        // An activity route that no module holds starts nothing, whether opened or asked for.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(router.withContext(host).withRequestCode(7).getInstance("activity://main/login/"));
        router.withContext(host).open("activity://main/login/");
        assertNull(shadowOf(host).getNextStartedActivity());

        router.register("action://once", (Action<Object>) request -> "x");
        assertTrue(router.canOpen("action://once"));
        router.release("action://once");
        assertFalse(router.canOpen("action://once"));

        router.install(new VideoModule());
        try {
            router.install(new ClashModule());
            router.createRoute("bilibili://video/list");
            fail("two modules may not define one route");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Duplicated route definition"));
        }

        try {
            Router.getInstance("never-attached").open("action://once");
            fail("a router must be attached first");
        } catch (NullPointerException expected) {
        }
    }
}
