package com.bilibili.lib.blrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLRouterTest {

    private static RouteRequest request(String uri) {
        return new RouteRequest.Builder(Uri.parse(uri)).build();
    }

    @Test
    public void requestsPassTheInterceptorsInOrderAndEndNotFoundWhenNoneAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        // the chain on its own, without the interceptors that the app's start (RouterInitializer) adds
        ReflectionHelpers.<List<RouteInterceptor>>getField(Router.INSTANCE, "interceptors").clear();
        final RouteRequest other = request("test://other");
        final List<String> seen = new ArrayList<>();
        Router.INSTANCE.addInterceptor(chain -> {
            seen.add("first " + chain.getRequest().getUri());
            return "swap".equals(chain.getRequest().getUri().getHost()) ? chain.proceed(other) : chain.proceed(chain.getRequest());
        });
        Router.INSTANCE.addInterceptor(chain -> {
            seen.add("second " + chain.getRequest().getUri());
            return "other".equals(chain.getRequest().getUri().getHost())
                    ? new RouteResponse(RouteResponse.Code.OK, chain.getRequest(), "opened") : chain.proceed(chain.getRequest());
        });

        RouteResponse missing = Router.INSTANCE.route(request("test://nowhere"), context);
        assertEquals(RouteResponse.Code.NOT_FOUND, missing.getCode());
        assertFalse(missing.isSuccess());

        RouteResponse swapped = Router.INSTANCE.route(request("test://swap"), context);
        assertTrue(swapped.isSuccess());
        assertSame(other, swapped.getRequest());
        assertEquals(Arrays.asList("first test://nowhere", "second test://nowhere", "first test://swap", "second test://other"), seen);
    }
}
