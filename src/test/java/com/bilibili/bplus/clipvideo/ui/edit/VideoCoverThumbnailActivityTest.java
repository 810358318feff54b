package com.bilibili.bplus.clipvideo.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;

import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;
import com.bilibili.studio.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import tv.danmaku.bili.AppStart;

/**
 * The cover picker that the publisher's clip opens (its session's key): a slider over the clip's
 * length under the "Cover" title; Done keeps the picked time as the session's cover time.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCoverThumbnailActivityTest {

    @Test
    public void doneKeepsThePickedTimeAsTheClipsCoverTime() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        String video = new File(app.getCacheDir(), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        VideoClipEditSession session = new VideoClipEditSession("20261217");
        session.setVideoPath(video);
        session.saveToDraft(app);

        VideoCoverThumbnailActivity picker = Robolectric.buildActivity(VideoCoverThumbnailActivity.class,
                VideoCoverThumbnailActivity.createIntent(app, session.getSessionKey())).setup().get();
        assertEquals("Cover", picker.getToolbar().getTitle().toString());
        SeekBar time = picker.findViewById(R.id.sb_cover_time);
        assertEquals(5000, time.getMax());
        time.setProgress(2000);
        picker.findViewById(R.id.btn_cover_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2000, VideoClipEditSession.read(app, session.getSessionKey()).getCoverTime());
    }
}
