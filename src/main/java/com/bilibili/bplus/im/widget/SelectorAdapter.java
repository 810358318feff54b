/*
 * Backs a single-choice list of compound buttons, one per SelectorParam. Each button's tag points
 * at its model, and one shared check listener writes the checked state back to that model.
 * Checking a button clears the flag on every other row. The SelectorListener then receives the
 * first flagged param, or null when none is left.
 */
package com.bilibili.bplus.im.widget;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.R;

import com.bilibili.bplus.im.entity.SelectorParam;

import java.util.ArrayList;
import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.SelectorViewHolder> {

    public interface SelectorListener {
        void onSelected(@Nullable SelectorParam item);
    }

    private List<SelectorParam> items = new ArrayList<>();
    /**
     * Shared by every row; it finds its model through the button tag, so it does not depend on
     * holder positions.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object o = buttonView.getTag();
            if (o instanceof SelectorParam) {
                ((SelectorParam) o).selected = isChecked;
                int position = indexOf((SelectorParam) o);
                // Only a check clears the other rows; an uncheck can leave nothing selected.
                // indexOf uses equals, so among equal params the first one's position is kept.
                if (isChecked) {
                    for (int i = 0; i < getItemCount(); i++) {
                        if (position != i && getItem(i).selected) {
                            getItem(i).selected = false;
                            notifyItemChanged(i);
                        }
                    }
                }
                if (listener != null) {
                    // Reports the first flagged param in list order, or null when every flag is
                    // cleared.
                    listener.onSelected(getSelectedParam());
                }
            }
        }
    };
    private SelectorListener listener;

    public SelectorAdapter(SelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SelectorViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(SelectorViewHolder holder, int position) {
        holder.bind(getItem(position), checkListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SelectorParam getItem(int position) {
        return items.get(position);
    }

    public int indexOf(SelectorParam param) {
        return items.indexOf(param);
    }

    @Nullable
    private SelectorParam getSelectedParam() {
        for (SelectorParam sp : items) {
            if (sp.selected) {
                return sp;
            }
        }
        return null;
    }

    public void setItems(List<SelectorParam> items) {
        this.items.clear();
        // A null or empty list simply clears the adapter.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    static class SelectorViewHolder extends RecyclerView.ViewHolder {

        private CompoundButton button;

        public SelectorViewHolder(View itemView) {
            super(itemView);
            button = (CompoundButton) itemView.findViewById(R.id.item);
        }

        public void bind(SelectorParam param, CompoundButton.OnCheckedChangeListener listener) {
            if (param != null) {
                // Detaching first stops setChecked on a recycled button from firing the shared
                // listener and changing other models.
                button.setOnCheckedChangeListener(null);
                button.setText(param.content);
                button.setTag(param);
                button.setChecked(param.selected);
                // Reattached only after the button shows the new model's state.
                button.setOnCheckedChangeListener(listener);
            }
        }

        public static SelectorViewHolder create(ViewGroup parent) {
            return new SelectorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_report, parent, false));
        }
    }
}
