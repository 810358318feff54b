/*
 * Base fragment for caption style lists. It keeps the hosting VideoEditActivity from onAttach and
 * tracks whether its view exists. It gives subclasses two helpers: one marks which list item
 * matches the current caption's stored style id, and the other scrolls a RecyclerView to that
 * item. updateSelection needs onAttach to have run, because it reaches the current caption through
 * the activity. scrollToSelected reads the selection flags that updateSelection set.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.List;

public class CaptionListFragment extends BaseFragment {
    VideoEditActivity activity;
    /**
     * True from onViewCreated until onDestroyView, so subclasses can tell whether their views may
     * be touched.
     */
    boolean viewCreated;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a VideoEditActivity; any other host throws
        // ClassCastException here.
        this.activity = (VideoEditActivity) activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    protected void updateSelection(List<CaptionListItem> items, String TMP_VALUE_CONST) {
        NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentCaption();
        // With no current caption or an empty list, the items keep whatever selection they already
        // had.
        if (null == caption) {
            return;
        }
        if (items.size() <= 0) {
            return;
        }
        for (CaptionListItem item : items) {
            item.setSelected(false);
        }
        // The caption's style ids are read from the CaptionInfo attached to the timeline caption
        // under the key "caption_info".
        CaptionInfo captionInfo = (CaptionInfo) caption.getAttachment("caption_info");
        // -100 marks a key that matches no case: for example, "bubble_id" leaves select_id at
        // -100, so the first item is selected as the default.
        int select_id = -100;
        switch (TMP_VALUE_CONST) {
            case "template_id":
                select_id = captionInfo.idTmp;
                break;
            case "font_id":
                select_id = captionInfo.idFont;
                break;
            case "font_color_id":
                select_id = captionInfo.idFontColor;
                break;
            case "outline_color_id":
                select_id = captionInfo.idOutLineColor;
                break;
        }
        if (-100 == select_id) {
            items.get(0).setSelected(true);
            return;
        }
        // If no item carries select_id, every item ends up unselected, because all of them were
        // cleared above.
        for (CaptionListItem item : items) {
            if (item.getId() == select_id) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    protected void scrollToSelected(RecyclerView recyclerView, List<CaptionListItem> items) {
        if (null == recyclerView) {
            return;
        }
        // Defaults to 0, so with no selected item or an empty list the scroll goes to the top.
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selected = i;
                break;
            }
        }

        if (null != recyclerView.getLayoutManager()) {
            recyclerView.getLayoutManager().scrollToPosition(selected);
        }
    }
}
