package com.bilibili.bangumi.data.page.timeline.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BangumiTimelineDayTest {

    @Test
    public void aDayCountsWhatHasAiredAndShowsEachTimeOnce() {
        BangumiTimelineDay day = JSON.parseObject("{\"date\":\"12-14\",\"is_today\":true,\"seasons\":["
                + "{\"season_id\":1,\"pub_ts\":10},{\"season_id\":2,\"pub_ts\":10},"
                + "{\"season_id\":3,\"pub_ts\":20,\"delay\":true,\"delay_id\":5}]}", BangumiTimelineDay.class);
        day.updateShowTime(15);
        assertEquals(2, day.showCount);
        assertTrue(day.seasons.get(0).showTime);
        assertFalse(day.seasons.get(1).showTime);
        assertTrue(day.seasons.get(2).showTime);

        // the count is taken once
        day.updateShowTime(30);
        assertEquals(2, day.showCount);

        assertEquals(2, day.findDelayIndex(5));
        assertEquals(-1, day.findDelayIndex(6));
    }
}
