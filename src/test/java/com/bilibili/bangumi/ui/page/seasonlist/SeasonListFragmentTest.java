package com.bilibili.bangumi.ui.page.seasonlist;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** The past quarters (bilibili://pgc/quarter/list): each quarter's header and its seasons' cards. */
@RunWith(RobolectricTestRunner.class)
public class SeasonListFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theQuarterListShowsEachQuartersSeasons() throws Exception {
        api.answer("pgc/app/season/list/previous.json", "{\"code\":0,\"data\":[{\"year\":2019,\"season\":4,\"scheme\":\"bilibili://pgc/season/list\","
                + "\"list\":[{\"season_id\":\"3\",\"title\":\"Rain\",\"cover\":\"\",\"is_finish\":true,\"total_count\":\"12\"}]}]}");
        api.start();

        Intent intent = BangumiRouter2.INSTANCE.resolveIntent(RuntimeEnvironment.getApplication(), Uri.parse("bilibili://pgc/quarter/list"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = ((SeasonListFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);

        assertEquals("往季新番", page.getTitle().toString());
        assertEquals("2019年4月", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View card = list.getChildAt(1);
        assertEquals("Rain", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("全12话", ((TextView) card.findViewById(R.id.newest_ep)).getText().toString());
        card.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("season_id"));
    }
}
