/*
 * Carries the settings and edit data for one mux as public fields with no logic: output size,
 * bitrate, frame rate, duration, volume, music, filters, clips, effects, captions, transitions,
 * scenes, recordings, transforms, usage info and the destination path. It is Serializable with no
 * declared serialVersionUID, so adding or removing fields changes the computed id and breaks
 * reading previously serialized copies.
 */
package com.bilibili.studio.videoeditor.help.mux;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.EditUseInfo;
import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectsInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditInfoTheme;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.picture.SceneFxInfo;
import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The type Mux info.
 */
@Keep
public class MuxInfo implements Serializable {
    public String from;

    @Deprecated
    public BMusic bMusic;
    public EditorMusicInfo editorMusicInfo;
    /**
     * Defaults to 1.0f when never assigned; nothing here checks its range.
     */
    public float nativeVolumn = 1.0f;
    public long allDuration;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    /**
     * Falls back to 30 if unset; zero or negative values pass through unchecked.
     */
    public int videoFps = 30;
    public FilterInfo bFilterInfoBean;
    public EditFxFilterInfo editFxFilterInfo;

    /**
     * None of these lists has an initializer, so each stays null until assigned; readers must
     * handle null as well as empty.
     */
    public List<BClip> bClipList;
    public List<EditFxStickerClip> editFxStickerClips;
    public EditInfoTheme editInfoTheme;
    public EditVisualEffectsInfo editVisualEffectsInfo;

    public List<CaptionInfo> captionInfoList; //字幕列表
    public List<TransitionInfo> transitionInfoList; //转场列表
    public List<SceneFxInfo> sceneFxInfoList; //贴纸&情景信息列表
    public List<RecordInfo> recordInfoList; //录音列表
    public List<Transform2DFxInfo> transform2DFxInfoList;
    /**
     * 添加使用信息
     */
    public EditUseInfo editUseInfo;
    public CaptureUsageInfo captureUsageInfo;

    /**
     * Null until a caller sets it.
     */
    public String dstMediaPath;
}
