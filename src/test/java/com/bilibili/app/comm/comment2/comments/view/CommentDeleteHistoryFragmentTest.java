package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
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

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;

/** The deleted comments of a video: the route opens the list that the server's log holds. */
@RunWith(RobolectricTestRunner.class)
public class CommentDeleteHistoryFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File log = new File(data, "x/v2/reply/log.json");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"logs\":["
                + "{\"reply_mid\":7,\"reply_uname\":\"seven\",\"operator_name\":\"up\",\"operator_type\":0,\"time_desc\":\"2019-05-21 14:23\"},"
                + "{\"reply_mid\":8,\"reply_uname\":\"eight\",\"operator_name\":\"helper\",\"operator_type\":1,\"time_desc\":\"2019-05-22 09:00\"}],"
                + "\"page\":{\"num\":1,\"size\":20,\"pages\":1,\"total\":2},\"reply_count\":12,\"report_count\":3}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTheDeletedCommentsAndTheCountsToTheAdmin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        Bundle extras = new Bundle();
        extras.putLong("oid", 100);
        extras.putInt("type", 1);
        extras.putBoolean("showAdmin", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CommentDeleteHistoryFragment.OpenHistoryRouteHandler()
                .act(new RouteRequest2(host, Uri.parse("action://comment2/delete-history"), extras));
        StubSingleFragmentWithToolbarActivity activity = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("seven", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.comment2_user_desc_up),
                ((TextView) list.getChildAt(1).findViewById(R.id.identify)).getText().toString());
        assertEquals(activity.getString(R.string.comment2_delete_log_footer_tips_1, 12, 3),
                ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title1).getVisibility());
    }
}
