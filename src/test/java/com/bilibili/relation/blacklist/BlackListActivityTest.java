package com.bilibili.relation.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;

/** The black list screen: it shows the blocked users that the server lists, and an undone swipe keeps them. */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File blacks = new File(data, "x/relation/blacks.json");
        blacks.getParentFile().mkdirs();
        Files.write(blacks.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"list\":["
                + "{\"mid\":7,\"uname\":\"seven\",\"mtime\":100},{\"mid\":8,\"uname\":\"eight\",\"mtime\":200}]}}")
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
    public void showsTheListedUsersAndPutsASwipedOneBackOnUndo() throws Exception {
        // as the app's start does: the image pipeline
        Fresco.initialize(RuntimeEnvironment.getApplication());
        ActivityController<BlackListActivity> controller = Robolectric.buildActivity(BlackListActivity.class).setup();
        BlackListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("seven", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        activity.adapter.removeForSwipe(list.findViewHolderForAdapterPosition(0));
        assertEquals("eight", activity.adapter.items.get(0).uname);
        activity.adapter.restoreRemoved();
        assertEquals("seven", activity.adapter.items.get(0).uname);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
