package com.bilibili.lib.sharewrapper.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ModuleShareWrapper;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.BiliSharePlatformTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A share to a dynamic through the share wrapper's route: handed to the dynamic's action, its outcome back to the caller's route. */
@RunWith(RobolectricTestRunner.class)
public class ShareRouteHandlerTest {

    @Test
    public void aDynamicShareReachesTheDynamicActionAndItsResultTheCallerRoute() {
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        router.install(new ModuleShareWrapper());
        AtomicReference<Bundle> handed = new AtomicReference<>();
        AtomicReference<Bundle> answered = new AtomicReference<>();
        // following's share-to-dynamic action and the caller's result route
        router.register("action://following/share-to-dynamic", (Action<Object>) request -> {
            handed.set(request.extras);
            return null;
        });
        router.register("action://test/share-result", (Action<Object>) request -> {
            answered.set(request.extras);
            return null;
        });

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new ShareExtraBuilder().setTitle("a video").setContentType(12).build();
        args.putString("arg_media", "biliDynamic");
        args.putString("arg_callback_url", "action://test/share-result");
        router.withContext(host).withExtras(args).open("action://share/bili-platform/");

        Intent transfer = shadowOf(host).getNextStartedActivity();
        assertEquals(BiliSharePlatformTransferActivity.class.getName(), transfer.getComponent().getClassName());
        Robolectric.buildActivity(BiliSharePlatformTransferActivity.class, transfer).setup();
        assertEquals("a video", handed.get().getString("share_title"));
        assertEquals(12, handed.get().getInt("share_content_type"));

        // the dynamic's screen reports that it was published
        Bundle published = new Bundle();
        published.putInt("share_result", 1);
        router.withExtras(published).open(handed.get().getString("share_callback_url"));
        assertEquals(1, answered.get().getInt("share_result"));
    }
}
