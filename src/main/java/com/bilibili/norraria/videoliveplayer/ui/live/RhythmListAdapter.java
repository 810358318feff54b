/*
 * Shows rhythm items in a RecyclerView between fixed rows: a select-all switch at position 0, a
 * header at 1, the items from 2, and a footer last. View types 101 to 104 pick the holder, and
 * onBindViewHolder sets each item's status text, color and edit button from its mStatus.
 * Select-all toggles go to OnRhythmSwitchListener, and setAllChecked feeds the state back and
 * redraws only the switch row. Edit taps report the item's list index to OnRhythmEditListener.
 */
package com.bilibili.norraria.videoliveplayer.ui.live;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.R;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmItem;

import java.util.List;

public class RhythmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setRhythmItems; while null only the switch row exists.
     */
    List<NorraRiaRhythmItem> rhythmItems;
    private boolean allChecked;
    private OnRhythmSwitchListener switchListener;
    private OnRhythmEditListener editListener;
    /**
     * These counts size the list, but row positions are fixed in getItemViewType and
     * onBindViewHolder, so each must stay 1 for those positions and the items' offset of 2 to line
     * up.
     */
    private int headerCount = 1;
    private int stormCount = 1;
    private int footerCount = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (101 == viewType) {
            viewHolder = new SwitchViewHolder(inflater.inflate(R.layout.bili_app_item_live_storm_viplayout, parent, false));
        } else if (102 == viewType) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.bili_app_item_live_storm_header, parent, false));
        } else if (104 == viewType) {
            viewHolder = new FooterViewHolder(inflater.inflate(R.layout.bili_app_item_live_storm_footer, parent, false));
        } else {
            viewHolder = new StormViewHolder(inflater.inflate(R.layout.bili_app_item_live_storm, parent, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // 101: switch, 102: header, 104: footer, 103: storm item
        int topicType;
        // Once there is more than one row, the last row is the footer; e.g. 3 items give 6 rows
        // with items at 2 to 4 and the footer at 5, and an empty list gives 3 rows with the footer
        // at 2.
        if (position == 0) {
            topicType = 101;
        } else if (1 == position) {
            topicType = 102;
        } else if (getItemCount() > 1 && (getItemCount() - 1) == position) {
            topicType = 104;
        } else {
            topicType = 103;
        }
        return topicType;
    }

    @Override
    public int getItemCount() {
        // headerCount is always counted, the other two only when a list is set: null gives 1, an
        // empty list gives 3, and n items give n + 3.
        return headerCount + (rhythmItems == null ? 0 : (rhythmItems.size() + stormCount + footerCount));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchViewHolder) {
            SwitchViewHolder holder = (SwitchViewHolder) viewHolder;
            // Detached before applying the stored state so a rebind is not reported as a user
            // toggle.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(allChecked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (switchListener != null) {
                        switchListener.onAllCheckedChanged(isChecked);
                    }
                }
            });
        } else if (viewHolder instanceof StormViewHolder) {
            StormViewHolder holder = (StormViewHolder) viewHolder;
            // Items start after the switch and header rows, so position 2 is item 0.
            final int index = position - 2;
            final NorraRiaRhythmItem item = rhythmItems.get(index);
            // The shown number is 1-based: item 0 is labeled "1.".
            holder.numView.setText((index + 1) + ".");
            // Cleared first because holders are reused and each branch sets text only when it has
            // some. Status -2 shows its trimmed mReason and hides the edit button while keeping
            // its space; -1, 0 and 2 show mContent with an enabled pink edit button; 1 shows
            // mContent with a gray, disabled in-progress button. Only -1 and 2 have their own
            // status labels.
            holder.contentView.setText(null);
            //根据状态动态变更文案、组件
            if (item.mStatus == -2) {
                holder.statusView.setText(R.string.live_rhythm_indentify);
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                if (!TextUtils.isEmpty(item.mReason)) {
                    holder.contentView.setText(item.mReason.trim());
                }
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.editButton.setEnabled(false);
            } else if (item.mStatus == -1) {
                holder.statusView.setText(R.string.live_rhythm_status_refuse);
                holder.statusView.setTextColor(Color.parseColor("#f8f8ff"));
                if (!TextUtils.isEmpty(item.mContent)) {
                    holder.contentView.setText(item.mContent);
                }
                holder.editButton.setText(R.string.live_rhythm_edit);
                holder.editButton.setBackgroundResource(R.drawable.selector_button_solid_pink);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setEnabled(true);
            } else if (item.mStatus == 0) {
                holder.statusView.setText(R.string.live_rhythm_indentify);
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                if (!TextUtils.isEmpty(item.mContent)) {
                    holder.contentView.setText(item.mContent);
                }
                holder.editButton.setText(R.string.live_rhythm_edit);
                holder.editButton.setBackgroundResource(R.drawable.selector_button_solid_pink);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setEnabled(true);
            } else if (item.mStatus == 1) {
                holder.statusView.setText(R.string.live_rhythm_indentify);
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                if (!TextUtils.isEmpty(item.mContent)) {
                    holder.contentView.setText(item.mContent);
                }
                holder.editButton.setText(R.string.live_rhythm_status_doing);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setBackgroundResource(R.drawable.shape_roundrect_gray_light);
                holder.editButton.setEnabled(false);
            } else if (item.mStatus == 2) {
                holder.statusView.setText(R.string.live_rhythm_status_ok);
                holder.statusView.setTextColor(Color.parseColor("#18A01F"));
                if (!TextUtils.isEmpty(item.mContent)) {
                    holder.contentView.setText(item.mContent);
                }
                holder.editButton.setText(R.string.live_rhythm_edit);
                holder.editButton.setBackgroundResource(R.drawable.selector_button_solid_pink);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setEnabled(true);
            }
            // Captures the list index and item at bind time, not the adapter position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editListener != null) {
                        editListener.onRhythmEdit(index, item);
                    }
                }
            });
        }
    }

    public void setSwitchListener(OnRhythmSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setEditListener(OnRhythmEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Only the switch row depends on this flag, so only position 0 is redrawn; because bind
     * detaches the listener first, this does not call back to the switch listener.
     */
    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        notifyItemChanged(0);
    }

    /**
     * Keeps the caller's list itself; null collapses the adapter to the switch row.
     */
    public void setRhythmItems(List<NorraRiaRhythmItem> rhythmItems) {
        this.rhythmItems = rhythmItems;
        notifyDataSetChanged();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class SwitchViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public SwitchViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.switcher);
        }
    }

    static class StormViewHolder extends RecyclerView.ViewHolder {

        TextView statusView;
        TextView numView;
        TextView contentView;
        Button editButton;

        public StormViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.storm_status);
            numView = (TextView) itemView.findViewById(R.id.storm_num);
            contentView = (TextView) itemView.findViewById(R.id.storm_content);
            editButton = (Button) itemView.findViewById(R.id.edit_storm);
        }
    }

    public interface OnRhythmEditListener {
        void onRhythmEdit(int position, NorraRiaRhythmItem rhythmItem);
    }

    public interface OnRhythmSwitchListener {
        void onAllCheckedChanged(boolean isChecked);
    }

}
