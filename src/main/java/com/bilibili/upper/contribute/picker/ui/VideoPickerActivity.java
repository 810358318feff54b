package com.bilibili.upper.contribute.picker.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.studio.videoeditor.DefaultEditCallback;
import com.bilibili.studio.videoeditor.VideoEditManager;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.FileInfo;
import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import app.player.R;
import app.player.ToastHelper;

/**
 * 选择视频: the upload's video and picture picker (VideoPickerTabFragment, with the device's
 * folders over it when asked); next hands the picked files, in their order, to the video editor,
 * which goes on to the upload form. Extras: video_picker_from, video_picker_tip_content,
 * video_picker_tip_url, JUMP_PARAMS.
 */
public class VideoPickerActivity extends BaseToolbarActivity {

    public VideoPickerTabFragment pickerFragment;
    /** The picks of both tabs, in the order they were made (the tabs share this list). */
    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_video_picker);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_video_picker_title);
        pickerFragment = (VideoPickerTabFragment) getSupportFragmentManager().findFragmentById(R.id.fl_picker);
        if (pickerFragment == null) {
            // drafts are offered unless the picker was opened from the drafts themselves
            pickerFragment = VideoPickerTabFragment.newInstance(getIntent().getIntExtra("video_picker_from", 0) != 3);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_picker, pickerFragment).commit();
        }
        findViewById(R.id.tv_next).setOnClickListener(v -> editSelected());
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /** Whether the picker, and not the folder list over it, is what the screen shows. */
    public boolean isPickerShowing() {
        Fragment folders = getSupportFragmentManager().findFragmentById(R.id.fl_local_dir_video);
        return folders == null || !folders.isVisible();
    }

    public void setTitleVisible(boolean visible) {
        getToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void editSelected() {
        if (selectedItems.isEmpty()) {
            ToastHelper.showShort(this, R.string.upper_pick_video_first);
            return;
        }
        List<FileInfo> files = new ArrayList<>();
        for (ImageItem item : selectedItems) {
            files.add(new FileInfo(item.path, 0));
        }
        EditVideoInfo info = new EditVideoInfo();
        info.setCaller("contribution");
        info.setVideoList(files);
        info.setJumpParam(getIntent().getStringExtra("JUMP_PARAMS"));
        VideoEditManager.getInstance().startEdit(this, info, new DefaultEditCallback(this));
    }
}
