/*
 * Stores column reading preferences in one process-wide PreferenceStore file named
 * bili_column_global, with a typed getter and setter per key and a fixed default when a key is
 * absent.
 */
package com.bilibili.column.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.base.PreferenceStore;

public class ColumnSettings extends PreferenceStore {

    private static ColumnSettings sInstance;

    private ColumnSettings(Context context) {
        super(context, "bili_column_global");
    }

    /**
     * Lazy singleton: the unlocked null check skips locking once created, and initInstance
     * re-checks under the class lock so two first callers still get one store; only the first
     * caller's context is used.
     */
    public static ColumnSettings getInstance(@NonNull Context context) {
        if (sInstance == null) {
            initInstance(context);
        }
        return sInstance;
    }

    private synchronized static void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColumnSettings(context);
        }
    }

    public boolean isShowCategoryTips() {
        // Defaults to true until set to false.
        return getBoolean3("setting_column_detail_show_category_tips", true);
    }

    public void setShowCategoryTips(boolean isShow) {
        putBoolean3("setting_column_detail_show_category_tips", isShow);
    }

    public int getLastReadCategory() {
        return getInt2("setting_column_last_read_category", 0);
    }

    public int getTextSize() {
        // Defaults to 1, not 0; whatever setTextSize receives is stored with no range check.
        return getInt2("setting_column_detail_text_size", 1);
    }

    public void setTextSize(int textSize) {
        putInt2("setting_column_detail_text_size", textSize);
    }

    public void setLastReadCategory(int categoryId) {
        putInt2("setting_column_last_read_category", categoryId);
    }

    public void setSelectOrderType(int orderType) {
        putInt2("setting_column_select_order_type", orderType);
    }

    public int getSelectOrderType() {
        return getInt2("setting_column_select_order_type", 0);
    }

    public void setRankCardShow(String rankCard) {
        putString2("setting_column_rank_card_show", rankCard);
    }

    public String getRankCardShow() {
        // Empty string when never set.
        return getString2("setting_column_rank_card_show", "");
    }

    public boolean isRedDotShow() {
        return getBoolean3("column_detail_red_dot_show", true);
    }

    public void setRedDotShow(boolean show) {
        putBoolean3("column_detail_red_dot_show", show);
    }

    public boolean isThreeComboTipsShow() {
        return getBoolean3("column_detail_three_combo_tips_show", true);
    }

    public void setThreeComboTipsShow(boolean show) {
        putBoolean3("column_detail_three_combo_tips_show", show);
    }

}
