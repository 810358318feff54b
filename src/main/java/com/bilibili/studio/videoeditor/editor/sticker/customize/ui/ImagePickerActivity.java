package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.StickerMediaItem;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.editor.imagemake.ui.EditImageCropFragment;
import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaDirectory;
import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaDirectoryLoader;

import java.util.List;

/**
 * Makes a sticker from a picture: the device's pictures (newest first) in a grid; a tap opens the
 * crop page over the grid, which adds the sticker and closes this screen, or is cancelled back to
 * the grid.
 */
public class ImagePickerActivity extends BaseAppCompatActivity {
    private static final String CROP_TAG = "EditImageCropFragment";

    private MediaPickAdapter adapter;
    private View cropContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editor_sticker_image_picker);
        cropContainer = findViewById(R.id.image_picker_crop_container);
        RecyclerView grid = findViewById(R.id.image_picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MediaPickAdapter(mediaFile -> openCropPage(new StickerMediaItem(mediaFile)));
        grid.setAdapter(adapter);
        // The first directory is the one of all pictures.
        new MediaDirectoryLoader(this, getLoaderManager(), (List<MediaDirectory> directories) -> {
            if (directories != null && !directories.isEmpty()) {
                adapter.setMediaFiles(directories.get(0).mediaFileList);
            }
        });
    }

    private void openCropPage(StickerMediaItem item) {
        cropContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.image_picker_crop_container, new EditImageCropFragment(item), CROP_TAG)
                .commitAllowingStateLoss();
    }

    /** Back from the crop page to the grid. */
    public void closeCropPage() {
        Fragment crop = getSupportFragmentManager().findFragmentByTag(CROP_TAG);
        if (crop != null) {
            getSupportFragmentManager().beginTransaction().remove(crop).commitAllowingStateLoss();
        }
        cropContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (cropContainer.getVisibility() == View.VISIBLE) {
            closeCropPage();
        } else {
            super.onBackPressed();
        }
    }
}
