package com.bilibili.upper.cover.editor;

import android.support.annotation.Keep;

import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the cover editor keeps of a cover being made: the captions written on it. */
@Keep
public class CoverEditorInfo implements Serializable {
    public List<CoverEditorCaptionInfo> captionEditorList = new ArrayList<>();
}
