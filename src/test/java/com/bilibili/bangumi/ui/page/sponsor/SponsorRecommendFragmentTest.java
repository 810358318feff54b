package com.bilibili.bangumi.ui.page.sponsor;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiRouter2;
import app.player.R;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import apiserver.ApiServer;

/** The seasons by sponsorship (the site's /bangumi/big link): a grid from the API, re-sorted by the filter row. */
@RunWith(RobolectricTestRunner.class)
public class SponsorRecommendFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theSponsorLinkListsSeasonsAndTheFilterSortsThem() throws Exception {
        api.answer("api/get_season_by_sponsor.json", "{\"code\":0,\"result\":{\"pages\":1,\"list\":[{\"season_id\":\"5\",\"title\":\"Sky\","
                + "\"cover\":\"\",\"favorites\":1200,\"newest_ep_index\":\"12\",\"is_finish\":2,\"total_count\":\"12\"}]}}");
        ApiServer server = api.start();

        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(), Uri.parse("https://www.bilibili.com/bangumi/big"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);

        View season = list.getChildAt(0);
        assertEquals("Sky", ((TextView) season.findViewById(R.id.title)).getText().toString());
        assertEquals("12话全", ((TextView) season.findViewById(R.id.update)).getText().toString());
        assertEquals("1200人追番", ((TextView) season.findViewById(R.id.text)).getText().toString());
        Map<String, String> first = server.requested("/api/get_season_by_sponsor").get(0);
        assertEquals("1", first.get("indexType"));
        assertEquals("0", first.get("order"));

        // the second order of the filter row: by update time, newest first
        ((ViewGroup) page.findViewById(R.id.filter_layout)).getChildAt(1).performClick();
        waitFor(() -> server.requested("/api/get_season_by_sponsor").size() == 2);
        Map<String, String> second = server.requested("/api/get_season_by_sponsor").get(1);
        assertEquals("2", second.get("indexType"));
        assertEquals("1", second.get("order"));
        assertEquals("1", second.get("page"));

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("season_id"));
    }
}
