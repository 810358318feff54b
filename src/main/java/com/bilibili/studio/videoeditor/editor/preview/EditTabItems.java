/*
 * Static registry of six editor tabs: a map from integer id to its EditTabItem (label string, icon
 * drawable and a trailing integer), plus the list of four ids always shown. EditTabAdapter walks
 * that list and looks each id up here; theme and sticker are reached only by direct lookup.
 */
package com.bilibili.studio.videoeditor.editor.preview;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTabItems {

    private static final Map<Integer, EditTabItem> tabItemMap;

    private static final List<Integer> tabOrder;

    static {
        tabItemMap = new HashMap<>(8);
        tabItemMap.put(EditTabItems.ID_THEME,
                new EditTabItem(EditTabItems.ID_THEME, EditorResources.Str.upper_editor_theme, EditorResources.DrawableIds.ic_upper_edit_theme, 0));
        tabItemMap.put(EditTabItems.ID_FILTER,
                new EditTabItem(EditTabItems.ID_FILTER, EditorResources.Str.upper_l_filter, EditorResources.DrawableIds.ic_upper_edit_filter, 1));
        tabItemMap.put(EditTabItems.ID_AUDIO,
                new EditTabItem(EditTabItems.ID_AUDIO, EditorResources.Str.upper_l_music, EditorResources.DrawableIds.ic_upper_edit_music, 2));
        tabItemMap.put(EditTabItems.ID_SUBTITLE,
                new EditTabItem(EditTabItems.ID_SUBTITLE, EditorResources.Str.upper_l_caption, EditorResources.DrawableIds.ic_upper_edit_cap, 3));
        tabItemMap.put(EditTabItems.ID_STICKER,
                new EditTabItem(EditTabItems.ID_STICKER, EditorResources.Str.edit_video_func_sticker, EditorResources.DrawableIds.ic_upper_edit_sticker, 4));
        tabItemMap.put(EditTabItems.ID_VOICE,
                new EditTabItem(EditTabItems.ID_VOICE, EditorResources.Str.upper_l_record, EditorResources.DrawableIds.ic_upper_edit_record, 5));

        // Theme and sticker are left out; the adapter adds them conditionally, so no id appears
        // twice.
        tabOrder = new ArrayList<>();
        tabOrder.add(EditTabItems.ID_AUDIO);
        tabOrder.add(EditTabItems.ID_SUBTITLE);
        tabOrder.add(EditTabItems.ID_FILTER);
        tabOrder.add(EditTabItems.ID_VOICE);
    }

    static final int ID_THEME = 0;
    static final int ID_FILTER = 1;
    static final int ID_SUBTITLE = 2;
    static final int ID_AUDIO = 3;
    static final int ID_STICKER = 4;
    static final int ID_VOICE = 5;

    /**
     * Returns the shared static list itself, so a change by one caller is seen by every later
     * caller.
     */
    public static List<Integer> getTabOrder() {
        return tabOrder;
    }

    @Nullable
    public static EditTabItem getTabItem(Integer key) {
        return tabItemMap.get(key);
    }

}
