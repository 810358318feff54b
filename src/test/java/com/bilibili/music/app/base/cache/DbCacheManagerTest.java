package com.bilibili.music.app.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bilibili.music.app.domain.song.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.AudioDatabase;

/** The music cache over the audio database's object store: one row a key, loads marked as cached, deletes. */
@RunWith(RobolectricTestRunner.class)
public class DbCacheManagerTest {

    @Test
    public void aSongSavedTwiceLoadsItsLastValueMarkedCachedUntilDeleted() {
        AudioDatabase database = new AudioDatabase();
        database.init(RuntimeEnvironment.getApplication());
        CacheManager cache = DbCacheManager.getInstance(database.build());
        Song song = new Song();
        song.mSId = 7;
        song.mTitle = "first";
        assertTrue(cache.save(song));
        song.mTitle = "second";
        assertTrue(cache.save(song));

        String key = cache.generateKey(Song.class, "7");
        assertTrue(cache.exists(key));
        Song loaded = cache.load(key, Song.class);
        assertEquals("second", loaded.mTitle);
        assertTrue(loaded.isCache());

        assertTrue(cache.delete(key));
        assertFalse(cache.exists(key));
        assertNull(cache.load(key, Song.class));
    }
}
