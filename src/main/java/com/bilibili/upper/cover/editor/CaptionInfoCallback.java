package com.bilibili.upper.cover.editor;

import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;

/**
 * Single-method listener handed one CoverEditorCaptionInfo.
 */
public interface CaptionInfoCallback {
    /**
     * callback related captionInfo.
     * @param captionInfo captionInfo.
     */
    void onCaptionInfo(CoverEditorCaptionInfo captionInfo);
}
