package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.model.HistoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * The history rows by day: today, yesterday and earlier, each a date header over its items. An
 * empty day shows no header.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<Section> sections = new ArrayList<>();
    private HistoryViewHolder.ActionListener actionListener;
    private boolean editMode;

    public static class Section {
        @StringRes
        final int title;
        final List<HistoryItem> items;
        final int start;

        Section(@StringRes int title, List<HistoryItem> items, int start) {
            this.title = title;
            this.items = items;
            this.start = start;
        }

        /**
         * The header's title at the section's first position, the item at the others.
         */
        public Object getItem(int position) {
            int index = position - start;
            return index == 0 ? (Object) title : items.get(index - 1);
        }
    }

    public void setActionListener(HistoryViewHolder.ActionListener listener) {
        this.actionListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setData(@NonNull HistoryList list) {
        sections.clear();
        addSection(R.string.history_date_today, list.todayList);
        addSection(R.string.history_date_yesterday, list.yesterdayList);
        addSection(R.string.history_date_earlier, list.earlierList);
        notifyDataSetChanged();
    }

    private void addSection(@StringRes int title, List<HistoryItem> items) {
        if (!items.isEmpty()) {
            sections.add(new Section(title, items, getItemCount()));
        }
    }

    public void refresh2() {
        notifyDataSetChanged();
    }

    @Nullable
    public Section getSection(int position) {
        for (Section section : sections) {
            if (position >= section.start && position <= section.start + section.items.size()) {
                return section;
            }
        }
        return null;
    }

    /**
     * A divider under every item but its day's last.
     */
    public boolean hasDivider(int position) {
        Section section = getSection(position);
        return section != null && position > section.start && position < section.start + section.items.size();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.items.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = getSection(position);
        return section != null && section.start == position ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_history_header, parent, false)) {
            };
        }
        return HistoryVideoViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getSection(position).getItem(position);
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).bind((HistoryItem) item, editMode, actionListener);
        } else {
            ((TextView) holder.itemView).setText((Integer) item);
        }
    }
}
