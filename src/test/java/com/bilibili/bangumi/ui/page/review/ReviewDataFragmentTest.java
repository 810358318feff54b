package com.bilibili.bangumi.ui.page.review;

import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The work's data page: loaded from the review API by media id, shown in the single-fragment host. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDataFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theDataPageShowsTheWorkItLoads() throws Exception {
        api.answer("pgc/review/app/media.json", "{\"code\":0,\"data\":{\"media_id\":28,\"title\":\"Sky\",\"origin_name\":\"Sora\","
                + "\"type\":1,\"type_name\":\"番剧\",\"areas\":[{\"name\":\"日本\"}],"
                + "\"publish\":{\"pub_date_show\":\"2019年1月\",\"total_ep\":12,\"is_finish\":true,\"is_started\":true,\"time_length\":24},"
                + "\"evaluate\":\"A story\",\"actors\":\"Hero: Ann\",\"staff\":\"Director: Bo\",\"styles\":[{\"name\":\"Comedy\"}]}}");
        api.start();

        Intent intent = ReviewDataFragment.newIntent(RuntimeEnvironment.getApplication(), 28, 0);
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        TextView title = page.findViewById(app.player.R.id.title);
        waitFor(() -> "Sky".contentEquals(title.getText()));

        assertEquals("作品资料", page.getTitle().toString());
        assertEquals("Sora", text(page, app.player.R.id.origin_name));
        String info = text(page, app.player.R.id.info_view);
        assertTrue(info, info.contains("类型：番剧\n地区：日本\n开播时间：2019年1月\n总集数：12，已完结\n单集时长：24分钟"));
        assertEquals("A story", text(page, app.player.R.id.data_evaluate));
        assertEquals("Hero: Ann", text(page, app.player.R.id.chara_info));
        assertEquals("Director: Bo", text(page, app.player.R.id.staff_info));
        assertEquals(View.VISIBLE, page.findViewById(app.player.R.id.style).getVisibility());
    }

    @Test
    public void withoutAMediaIdThePageCloses() {
        Intent intent = ReviewDataFragment.newIntent(RuntimeEnvironment.getApplication(), 0, 0);
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
    }

    private static String text(BangumiSingleFragmentActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
