/*
 * Shows the editor's function tabs in a RecyclerView as fixed-width icon-and-label rows and passes
 * taps to a listener. The constructor builds the list once: the base ids from
 * EditTabItems.getTabOrder, then the theme and sticker tabs only if the control object allows
 * them, then a sort. Binding reads the list by position and applies the shared width.
 */
package com.bilibili.studio.videoeditor.editor.preview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.CommonReportParams;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoGrayControl;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditTabAdapter extends RecyclerView.Adapter<EditTabViewHolder> {

    public interface OnTabClickListener {
        void onClick(EditTabItem item);
    }

    /**
     * Static, so each new adapter overwrites the width used by every live instance.
     */
    private static int itemWidth;

    private Context context;

    private List<EditTabItem> items = new ArrayList<>();

    private OnTabClickListener listener;

    public EditTabAdapter(Context context, OnTabClickListener listener, EditVideoGrayControl editVideoGrayControl) {
        this.context = context;
        this.listener = listener;
        loadTabs(editVideoGrayControl);
        // Divides before multiplying, giving about two ninths of the screen: 1080 px gives 1080 /
        // 9 = 120, times 2 = 240 px per tab.
        itemWidth = VideoUtils.getScreenWidth(context) / 9 * 2;
    }

    @NonNull
    @Override
    public EditTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_bili_app_uper_edit_tab_item_view_holder,
                parent, false);
        return new EditTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditTabViewHolder holder, int i) {
        EditTabItem item = items.get(i);
        holder.label.setText(item.getResIdLabel());
        holder.icon.setImageResource(item.getResIdIcon());

        // The width is set on every bind because a holder's view can be reused; inflating with the
        // parent supplies these layout params.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        holder.itemView.setLayoutParams(layoutParams);

        // Captures the item bound at this position; a null listener makes taps do nothing.
        holder.itemView.setOnClickListener(v1 -> {
            if (listener != null) {
                listener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadTabs(@Nullable EditVideoGrayControl editVideoGrayControl) {
        items.clear();

        List<Integer> editTabOrder = EditTabItems.getTabOrder();
        Iterator<Integer> iterator = editTabOrder.iterator();

        while (iterator.hasNext()) {
            Integer x = iterator.next();
            addTab(x);
        }

        // With a null control only the base tabs appear; each optional tab is reported once, when
        // it is added.
        if (editVideoGrayControl != null) {
            if (editVideoGrayControl.isSupportTheme() && ThemeUtils.isNotSmartisan()) {
                addTab(EditTabItems.ID_THEME);
                CommonReportParams.reportThemeAccess();
            }
            if (editVideoGrayControl.isSupportSticker()) {
                addTab(EditTabItems.ID_STICKER);
                CommonReportParams.reportStickerAccess();
            }
        }

        // Uses EditTabItem's natural ordering, so the final order comes from that comparison, not
        // from getTabOrder's sequence.
        Collections.sort(items);
    }

    /**
     * An id with no registered item is logged and skipped, so the list shrinks instead of failing.
     */
    private void addTab(Integer key) {
        EditTabItem editTabItem = EditTabItems.getTabItem(key);
        if (editTabItem != null) {
            items.add(editTabItem);
        } else {
            BLog.e("EditTabAdapter", "failed get tab item type: " + key);
        }
    }

}
