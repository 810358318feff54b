package com.bilibili.norraria.videoliveplayer.watchtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** A watched live room: the watch-time recorder posts the room's entry heartbeat to the live API. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTimeControllerTest {
    private static final String ENTRY = "/xlive/data-interface/v1/heartbeat/mobileEntry";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // a new process: not the recorder that an earlier test's room started (one a process)
        ReflectionHelpers.setStaticField(LiveWatchTimeController.class, "recordHandler", null);
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        LiveWatchTimeController.INSTANCE.stopRecord();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aWatchedRoomPostsItsEntryHeartbeat() throws Exception {
        startRoom(7734L);

        List<Map<String, String>> posted = server.posted(ENTRY);
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            posted = server.posted(ENTRY);
        }
        assertFalse(posted.isEmpty());
        assertEquals("7734", posted.get(0).get("room_id"));
        assertEquals("2", posted.get(0).get("parent_id"));
    }

    @Test
    public void aRoomWatchedRightAfterAnotherPostsItsOwnEntry() throws Exception {
        startRoom(7734L);
        assertTrue(entryPosted("7734"));
        LiveWatchTimeController.INSTANCE.stopRecord();
        startRoom(7735L);
        assertTrue(entryPosted("7735"));
    }

    private void startRoom(long roomId) {
        ParamsAccessor params = ParamsAccessor.create(null);
        params.setSerializable("bundle_key_player_params_live_room_id", roomId);
        params.setSerializable("bundle_key_player_params_live_parent_area_id", 2L);
        LiveWatchTimeController.INSTANCE.startRecord(params, LiveWatchTimeController.INSTANCE.buildBody(params, 1, 0, 0));
    }

    private boolean entryPosted(String roomId) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> entry : server.posted(ENTRY)) {
                if (roomId.equals(entry.get("room_id"))) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
