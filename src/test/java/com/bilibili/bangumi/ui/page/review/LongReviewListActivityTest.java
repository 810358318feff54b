package com.bilibili.bangumi.ui.page.review;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiRouter2;
import app.player.R;

import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import apiserver.ApiServer;

/** A work's long reviews (the site's /review/longlist/md{id} link): the pinned review first, then the rest. */
@RunWith(RobolectricTestRunner.class)
public class LongReviewListActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theLongReviewLinkListsTheWorksReviewsPinnedFirst() throws Exception {
        api.answer("pgc/review/long/list.json", "{\"code\":0,\"data\":{\"total\":2,\"next\":\"k2\","
                + "\"top\":{\"review_id\":2,\"title\":\"Pinned\",\"content\":\"First\",\"author\":{\"uname\":\"Bo\",\"avatar\":\"\"}},"
                + "\"list\":[{\"review_id\":1,\"title\":\"Great\",\"content\":\"Long text\",\"likes\":3,"
                + "\"author\":{\"uname\":\"Ann\",\"avatar\":\"\"}},{\"review_id\":2,\"title\":\"Pinned\",\"content\":\"First\","
                + "\"author\":{\"uname\":\"Bo\",\"avatar\":\"\"}}]}}");
        ApiServer server = api.start();

        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(), Uri.parse("https://www.bilibili.com/review/longlist/md28"));
        LongReviewListActivity page = Robolectric.buildActivity(LongReviewListActivity.class, intent).setup().get();
        RecyclerView list = ((ReviewListFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        // two reviews and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Map<String, String> asked = server.requested("/pgc/review/long/list").get(0);
        assertEquals("28", asked.get("media_id"));
        assertEquals("", asked.get("cursor"));
        assertEquals("长评", page.getTitle().toString());

        layout(list);
        assertEquals("Pinned", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View second = list.getChildAt(1);
        assertEquals("Great", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Ann", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("3", ((TextView) second.findViewById(R.id.like)).getText().toString());
        // a short last page with more reviews folded away links to the folded list
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.fold_layout).getVisibility());
    }
}
