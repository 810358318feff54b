package com.bilibili.bplus.following.publish.view;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

/** Told by the media picker of its selection and of the original-image choice. */
public interface PickerViewCallback {
    void onMediaChanged(List<BaseMedia> medias);

    void onOriginImageChecked(boolean checked);
}
