package com.bilibili.bangumi.data.page.follow.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.bilibili.bangumi.data.page.detail.BangumiUserRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowEntityParseTest {

    @Test
    public void theFollowPageAndASeriesParseWithTheirNestedItems() {
        BangumiMineFollowV2 page = JSON.parseObject("{\"has_next\":false,\"vip_tip\":[],\"watched\":[],\"series\":[],\"want\":[],\"follow_list\":[{\"season_id\":3,"
                + "\"title\":\"A\",\"new_ep\":{\"id\":9,\"index_show\":\"ep 9\",\"is_new\":true},"
                + "\"progress\":{\"last_ep_id\":8,\"last_time\":120,\"index_show\":\"ep 8\"}}]}",
                BangumiMineFollowV2.class);
        assertFalse(page.getHasNext());
        ItemData item = page.getFollowList().get(0);
        assertEquals(3L, item.getSeasonId());
        assertEquals("A", item.getTitle());
        assertEquals(9L, item.getNewEp().getId());
        assertEquals("ep 9", item.getNewEp().getIndexShow());
        assertEquals(8L, item.getProgress().getLastEpId());
        assertEquals(120L, item.getProgress().getLastTime());

        BangumiSeries series = JSON.parseObject("{\"list\":[{\"season_id\":4,\"can_watch\":false,"
                + "\"series\":{\"title\":\"S\",\"count\":2,\"list\":[{\"season_id\":5}]}}]}", BangumiSeries.class);
        SeriesItem first = series.getList().get(0);
        assertEquals(4L, first.getSeasonId());
        assertFalse(first.getCanWatch());
        assertEquals("S", first.getSeries().getTitle());
        assertEquals(2, first.getSeries().getCount());
        assertEquals(5L, first.getSeries().getSubList().get(0).getSeasonId());

        assertEquals(7, JSON.parseObject("{\"short_review\":7}", BangumiUserRating.class).getLastEpId());
    }
}
