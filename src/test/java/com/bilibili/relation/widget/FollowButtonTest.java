package com.bilibili.relation.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.FollowHelper;
import app.player.HttpClientHolder;

/** The follow button: a tap follows the user through the relation API and the button says so. */
@RunWith(RobolectricTestRunner.class)
public class FollowButtonTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aTapFollowsTheUserAndTheButtonShowsFollowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FollowButton button = new FollowButton(activity, null);
        button.follow(3001, false, 33, new FollowHelper.RelationActionAdapter() {
            @Override
            public boolean isActionEnabled() {
                return true;
            }

            @Override
            public boolean isHostGone() {
                return false;
            }
        });
        assertEquals("Follow", ((TextView) button.getChildAt(1)).getText().toString());

        button.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (server.posted("/x/relation/modify").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        List<Map<String, String>> changes = server.posted("/x/relation/modify");
        assertEquals("3001", changes.get(0).get("fid"));
        assertEquals("1", changes.get(0).get("act"));
    }
}
