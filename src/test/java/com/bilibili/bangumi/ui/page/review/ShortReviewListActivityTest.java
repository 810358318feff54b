package com.bilibili.bangumi.ui.page.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.HttpClientHolder;
import app.player.R;

import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** A work's short reviews, opened through their route: the user's own review first, then the rest. */
@RunWith(RobolectricTestRunner.class)
public class ShortReviewListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theShortReviewsShowTheUsersOwnFirst() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "pgc/review/short/list.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"data\":{\"total\":2,\"next\":\"\","
                + "\"mine\":{\"review_id\":2,\"content\":\"Mine\",\"author\":{\"uname\":\"Me\",\"avatar\":\"\"}},"
                + "\"list\":[{\"review_id\":1,\"content\":\"Nice\",\"author\":{\"uname\":\"Ann\",\"avatar\":\"\"}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco, whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // ModuleBangumi's route, until its table builds
        Router.getGlobal().register("activity://bangumi/review/short-list/", ShortReviewListActivity.class);

        ReviewMediaDetail work = new ReviewMediaDetail();
        work.mediaId = 28;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openShortReviewList(host, work, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ShortReviewListActivity page = Robolectric.buildActivity(ShortReviewListActivity.class, opened).setup().get();
        RecyclerView list = ((ReviewListFragment4) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        // the two reviews and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("28", server.requested("/pgc/review/short/list").get(0).get("media_id"));
        assertEquals("短评", page.getTitle().toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Me", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
