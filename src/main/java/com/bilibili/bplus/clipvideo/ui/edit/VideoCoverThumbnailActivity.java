package com.bilibili.bplus.clipvideo.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;

import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.studio.videoeditor.R;

/**
 * Picks the cover of a shot clip: the frame at a time of its video (a slider over its length,
 * in milliseconds). Done keeps the time as the clip session's cover time.
 */
public class VideoCoverThumbnailActivity extends BaseToolbarActivity {
    private static final String EXTRA_SESSION_KEY = "extra_session_key";
    private VideoClipEditSession session;
    private MediaMetadataRetriever retriever;
    private ImageView frameView;

    public static Intent createIntent(Context context, String sessionKey) {
        return new Intent(context, VideoCoverThumbnailActivity.class).putExtra(EXTRA_SESSION_KEY, sessionKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_clip_video_cover);
        setTitle(R.string.clip_video_cover_title);
        showBackButton();
        session = VideoClipEditSession.read(this, getIntent().getStringExtra(EXTRA_SESSION_KEY));
        frameView = (ImageView) findViewById(R.id.iv_cover_frame);
        SeekBar timeBar = (SeekBar) findViewById(R.id.sb_cover_time);
        long durationMs = 0;
        if (session != null && session.getVideoPath() != null) {
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(session.getVideoPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                durationMs = duration == null ? 0 : Long.parseLong(duration);
            } catch (RuntimeException e) {
                releaseRetriever();
            }
        }
        timeBar.setMax((int) durationMs);
        int coverTime = session == null ? 0 : session.getCoverTime();
        timeBar.setProgress(coverTime);
        showFrame(coverTime);
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showFrame(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_cover_done).setOnClickListener(v -> {
            if (session != null) {
                session.setCoverTime(timeBar.getProgress());
                session.saveRecord(this);
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    private void showFrame(int timeMs) {
        if (retriever == null) return;
        Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame != null) frameView.setImageBitmap(frame);
    }

    @Override
    protected void onDestroy() {
        releaseRetriever();
        super.onDestroy();
    }

    private void releaseRetriever() {
        if (retriever == null) return;
        try {
            retriever.release();
        } catch (IOException ignored) {
            // Nothing is left to free.
        }
        retriever = null;
    }
}
