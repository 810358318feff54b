/*
 * Shared static instances: a default ComboModel, and one baseline-aligned ImageSpan of the count
 * drawable, built from the application context when the class loads.
 */
package com.bilibili.norraria.combo;

import android.text.style.ImageSpan;

import com.bilibili.base.AppHolder;

import app.player.ResourceIds5;

public class ComboConstants {
    static final ComboModel defaultModel = new ComboModel();
    static final ImageSpan countSpan = new ImageSpan(AppHolder.getApplication(), ResourceIds5.DrawableIds.ic_live_combo_count_x, 1);
}
