package com.bilibili.upper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bilibili.lib.ui.BaseToolbarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.player.DensityUtils2;
import app.player.R;
import app.player.ToastHelper;

/**
 * 选择封面: frames of the video (extra PATH_EXTRA), one a tenth of its length apart; the chosen one
 * shows large, and done saves it as the cover image, returned as output_image_path.
 */
public class EditThumbActivity extends BaseToolbarActivity {
    private static final int FRAME_COUNT = 10;

    private ImageView preview;
    @Nullable
    private Bitmap chosen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_edit_thumb);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_choose_cover);
        preview = findViewById(R.id.iv_thumb_preview);
        LinearLayout frames = findViewById(R.id.ll_thumb_frames);
        String path = getIntent().getStringExtra("PATH_EXTRA");
        if (path == null || !new File(path).isFile()) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000L;
            int size = DensityUtils2.dp2px(this, 56);
            for (int i = 0; i < FRAME_COUNT; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                if (frame == null) {
                    continue;
                }
                ImageView cell = new ImageView(this);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setImageBitmap(frame);
                cell.setOnClickListener(v -> choose(frame));
                frames.addView(cell, new LinearLayout.LayoutParams(size, size));
                if (chosen == null) {
                    choose(frame);
                }
            }
        } catch (RuntimeException e) {
            ToastHelper.showShort(this, R.string.upper_video_frames_failed);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing was held
            }
        }
    }

    private void choose(Bitmap frame) {
        chosen = frame;
        preview.setImageBitmap(frame);
        preview.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_done, 0, R.string.upper_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            if (chosen != null) {
                File out = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    chosen.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    setResult(RESULT_OK, new Intent().putExtra("output_image_path", out.getAbsolutePath()));
                } catch (IOException e) {
                    ToastHelper.showShort(this, R.string.upper_video_frames_failed);
                    return true;
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
