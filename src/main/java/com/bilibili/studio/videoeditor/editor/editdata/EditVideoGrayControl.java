package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.editor.graycontrol.EditorGrayControl;

import java.io.Serializable;

/**
 * Which of the editor's optional panels show, as the stored config ("module_show") turns them on:
 * none until a config is read.
 */
@Keep
public class EditVideoGrayControl implements Serializable {
    private boolean supportTheme;
    private boolean supportFilter;
    private boolean supportCaption;
    private boolean supportRecord;
    private boolean supportSticker;

    public void update(EditorGrayControl control) {
        EditorGrayControl.GrayControlBean bean = control.grayControlBean;
        if (bean == null) return;
        supportTheme = bean.theme;
        supportFilter = bean.filter;
        supportCaption = bean.subtitle;
        supportRecord = bean.audio_record;
        supportSticker = bean.videoup_sticker;
    }

    public boolean isSupportTheme() { return supportTheme; }
    public boolean isSupportFilter() { return supportFilter; }
    public boolean isSupportCaption() { return supportCaption; }
    public boolean isSupportRecord() { return supportRecord; }
    public boolean isSupportSticker() { return supportSticker; }
}
