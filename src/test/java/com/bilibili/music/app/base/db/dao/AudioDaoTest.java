package com.bilibili.music.app.base.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music database: the downloaded songs and the play list kept through the schema's session. */
@RunWith(RobolectricTestRunner.class)
public class AudioDaoTest {
    @Test
    public void downloadedSongsAndThePlayListAreKeptAndReadBack() {
        StandardDatabase db = new StandardDatabase(SQLiteDatabase.create(null));
        DaoMaster2.createAllTables(db, false);
        DaoSession2 session = new DaoMaster2(db).newSession(IdentityScopeType.None);

        LocalAudio song = new LocalAudio(5, 9, "Song", "Up", "http://a/5.m4a", "c.jpg", "Singer", null,
                1000, "/music/5.m4a", "/pic/5.jpg", 200, 4096, 1, null, 8);
        song.setProgress(100);
        session.getLocalAudioDao().insertOrReplace(song);
        song.setDownloadState(400);
        song.setErrorDesc("none");
        session.getLocalAudioDao().update(song);

        LocalAudio read = session.getLocalAudioDao().load(5L);
        assertEquals("Song", read.getName());
        assertEquals("/music/5.m4a", read.getFilePath());
        assertEquals(400, read.getDownloadState());
        assertEquals("none", read.getErrorDesc());
        assertEquals(8, read.getQualityType());
        assertNull(read.getLyrics());
        // Progress is the running download's, never stored.
        assertEquals(0, read.getProgress());
        assertEquals(1, session.getLocalAudioDao().queryBuilder()
                .where(LocalAudioDao.Properties.downloadState.eq(400)).list().size());

        session.getMediaSourceDao().insert(new MediaSource(7, "Track", "Up", "u", "c", "a", 2, false, true, 3, 8));
        MediaSource track = session.getMediaSourceDao().load(7L);
        assertEquals("Track", track.getName());
        assertEquals(2, track.getPosition());
    }
}
