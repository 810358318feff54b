package com.bilibili.norraria.videoliveplayer.ui.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import apiserver.ApiServer;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterRouterSingleFragmentActivity;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterTestEnv;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;

/** The live center's medal page: its route opens it, and a signed-in viewer sees the medals from the live API. */
@RunWith(RobolectricTestRunner.class)
public class LiveMyMedalPageTest {
    private static final String ONE_MEDAL = "{\"code\":0,\"data\":{\"count\":1,\"max\":5,\"list\":[{\"medal_id\":3,"
            + "\"medal_name\":\"Cat\",\"level\":4,\"medal_color\":6067854,\"target_id\":\"7\",\"target_name\":\"Ann\",\"intimacy\":10,"
            + "\"next_intimacy\":100,\"today_feed\":2,\"day_limit\":500,\"wear_status\":0}]}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        LiveCenterTestEnv.stop(server);
    }

    @Test
    public void theMyMedalRouteListsTheViewersMedals() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/getMyMedals.json", ONE_MEDAL);
        LiveCenterRouterSingleFragmentActivity page = openMyMedals(data);
        RecyclerView list = page.findViewById(tv.danmaku.bili.R.id.recycler);
        // the medal and the footer
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(server.requested("/live/getMyMedals").size() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Ann", String.valueOf(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(tv.danmaku.bili.R.id.action_2)).getText()));
        assertTrue(String.valueOf(page.getTitle()), String.valueOf(page.getTitle()).contains("1"));
    }

    @Test
    public void aRefreshThatFindsNoMedalsLeavesNoneListed() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/getMyMedals.json", ONE_MEDAL);
        LiveCenterRouterSingleFragmentActivity page = openMyMedals(data);
        RecyclerView list = page.findViewById(tv.danmaku.bili.R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        // the medal is gone meanwhile: a pull to refresh gets an empty list, and the page lists nothing
        LiveCenterTestEnv.write(data, "live/getMyMedals.json", "{\"code\":0,\"data\":{\"count\":0,\"max\":5,\"list\":[]}}");
        LiveMyMedalFragment fragment = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveMyMedalFragment) {
                fragment = (LiveMyMedalFragment) f;
            }
        }
        int asked = server.requested("/live/getMyMedals").size();
        fragment.onRefresh();
        for (int i = 0; i < 100 && (server.requested("/live/getMyMedals").size() == asked || list.getAdapter().getItemCount() != 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Signs the viewer in over the data folder, opens the medal route and waits for its first list. */
    private LiveCenterRouterSingleFragmentActivity openMyMedals(File data) throws Exception {
        server = LiveCenterTestEnv.start(data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCenterRouterSingleFragmentActivity.class)
                .setData(Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/my-medal"));
        LiveCenterRouterSingleFragmentActivity page = Robolectric.buildActivity(LiveCenterRouterSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(tv.danmaku.bili.R.id.recycler);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }
}
