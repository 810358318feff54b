package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The streamer's interaction list (the room's danmaku, its history first) on the camera screen;
 * a tap on a viewer's name in it opens that viewer's user card.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Before
    public void streamingService() {
        Application app = RuntimeEnvironment.getApplication();
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), service.onBind(null));
    }

    @Test
    public void theHistoryShowsAndAViewersNameOpensTheUserCard() throws Exception {
        api.answer("live/streaming/getRoomHistoryMsg.json", "{\"code\":0,\"data\":{\"room\":[{\"text\":\"hello anchor\","
                + "\"uid\":42,\"nickname\":\"Mika\",\"vip\":1,\"isadmin\":0,\"guard_level\":0,"
                + "\"medal\":[3,\"Sketchers\",\"Anchor\",5501,0],\"user_level\":[12,0,0],\"title\":[]}]}}")
                .answer("live/streaming/getUserCardInfo.json", "{\"code\":0,\"data\":{\"uid\":42,\"uname\":\"Mika\","
                        + "\"attention_num\":7,\"follow_num\":30,\"user_level\":12}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();
        InteractionFragment list = InteractionFragment.newInstance(5501, 1, 0);
        camera.getSupportFragmentManager().beginTransaction().add(R.id.camera_streaming_root, list).commitNow();

        RecyclerView rows = list.getView().findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return rows.getChildCount() == 2; });
        assertEquals("5501", server.requested("/live/streaming/getRoomHistoryMsg").get(0).get("room_id"));
        TextView line = (TextView) rows.getChildAt(1);
        assertTrue(line.getText().toString(), line.getText().toString().contains("Mika: hello anchor"));

        Spanned text = (Spanned) line.getText();
        int name = text.toString().indexOf("Mika");
        text.getSpans(name, name + 1, ClickableSpan.class)[0].onClick(line);
        BangumiTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getFragmentManager().findFragmentByTag("LiveStreamingUserCardFragment") != null;
        });
        Fragment card = list.getFragmentManager().findFragmentByTag("LiveStreamingUserCardFragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", server.requested("/live/streaming/getUserCardInfo").get(0).get("user_id"));
        assertEquals("Mika", ((TextView) card.getView().findViewById(R.id.nickname)).getText().toString().trim());
    }
}
