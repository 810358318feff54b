package com.bilibili.bililive.videoliveplayer.ui.roomv3.wishbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.HttpClientHolder;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;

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

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import common.R;

/** The room's wish list: it loads the room's wishes from the live API and lists them; a wish's fulfilled label shows at its limit. */
@RunWith(RobolectricTestRunner.class)
public class WishListDialogPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private static void write(File data, String path, String json) throws Exception {
        Files.write(new File(data, path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theWishListShowsTheRoomsWishes() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        write(data, "live/getInfoByRoom.json", "{\"code\":0,\"data\":{\"room_info\":{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1},"
                + "\"anchor_info\":{\"base_info\":{\"uname\":\"Ann\"}}}}");
        write(data, "live/getWishBottleList.json", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":1,\"type_id\":3,\"wish_limit\":10,\"wish_progress\":4,\"content\":\"Sing a song\",\"ctime\":\"2026-12-01 10:00:00\"},"
                + "{\"id\":2,\"type_id\":3,\"wish_limit\":5,\"wish_progress\":5,\"content\":\"Dance\",\"ctime\":\"2026-12-02 10:00:00\"}]}}");
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/1001"))
                .setClass(RuntimeEnvironment.getApplication(), LiveRoomActivityV3.class);
        LiveRoomActivityV3 room = Robolectric.buildActivity(LiveRoomActivityV3.class, link).setup().get();

        WishListDialogFragment dialog = WishListDialogFragment.Companion.newInstance();
        dialog.show(room.getSupportFragmentManager(), "WishListDialogFragment");
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = dialog.getView() == null ? null : (RecyclerView) dialog.getView().findViewById(R.id.rv_wish);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 600);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the wish made on the 2nd, fulfilled (5 of 5), then the one made on the 1st.
        View newest = list.getChildAt(0);
        assertEquals("Dance", ((TextView) newest.findViewById(R.id.wish_description)).getText().toString());
        assertEquals("5/5", ((TextView) newest.findViewById(R.id.wish_progress_ratio_text)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.wish_status).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.wish_status).getVisibility());
        assertTrue(!server.requested("/live/getWishBottleList").isEmpty());
    }
}
