/*
 * Holds the JSON object whose "module_show" key carries boolean module flags; fastjson fills each
 * flag in the nested bean from the key of the same name.
 */
package com.bilibili.studio.videoeditor.editor.graycontrol;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class EditorGrayControl {

    /**
     * Stays null when the JSON has no "module_show" key, so callers must check it.
     */
    @JSONField(name = "module_show")
    @Nullable
    public GrayControlBean grayControlBean;

    @Keep
    public static class GrayControlBean {

        public boolean theme;
        public boolean filter;
        public boolean subtitle;
        public boolean audio_record;
        public boolean videoup_sticker;
        // 要添加新的灰度模块，请在这里添加新的字段

    }
}
