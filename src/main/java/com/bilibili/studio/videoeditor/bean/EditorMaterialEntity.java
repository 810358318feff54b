/*
 * Caption template and font lists. Both start as empty lists, so they are not null when left
 * unfilled.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class EditorMaterialEntity {
    public ArrayList<CaptionTemplateEntity> subtitle = new ArrayList<>();
    public ArrayList<CaptionFontEntity> font = new ArrayList<>();
}
