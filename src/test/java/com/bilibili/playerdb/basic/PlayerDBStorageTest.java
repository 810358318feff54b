package com.bilibili.playerdb.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import tv.danmaku.biliplayer.features.breakpoint.AvPlayerDBData;

@RunWith(RobolectricTestRunner.class)
public class PlayerDBStorageTest {
    private static final PlayerDBKeyProvider<AvPlayerDBData> KEYS = new PlayerDBKeyProvider<AvPlayerDBData>() {
        @Override
        public String getPrimaryKey(AvPlayerDBData data) {
            return "av";
        }

        @Override
        public String getSecondaryKey(AvPlayerDBData data) {
            return String.valueOf(data.aid);
        }

        @Override
        public String getDataValue(AvPlayerDBData data) {
            return "av_" + data.cid;
        }
    };

    @Test
    public void aSavedPlayProgressReadsBackWithItsVideoAndTitle() {
        Context context = RuntimeEnvironment.getApplication();
        // the store refuses to write with less than 500k free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        PlayerDBStorage<AvPlayerDBData> storage = new PlayerDBStorage<>(context, changed -> "42", KEYS);
        AvPlayerDBData data = new AvPlayerDBData();
        data.aid = 1001;
        data.cid = 7;
        data.page = 2;
        data.pageName = "part two";
        data.title = "a video";
        PlayerDBEntity<AvPlayerDBData> entity = new PlayerDBEntity<>(data);
        entity.updateProgress(42000, 100000, 1500000000000L, 30);

        storage.save(entity);
        PlayerDBEntity<AvPlayerDBData> read = storage.queryLatest("av_7", AvPlayerDBData.class);

        assertNotNull(read);
        assertEquals(42000, read.progress);
        assertEquals(100000, read.duration);
        assertEquals(1500000000000L, read.timestamp);
        assertEquals(7, read.data.cid);
        assertEquals("part two", read.data.pageName);
        assertEquals("a video", read.data.title);
    }
}
