/*
 * Lists awards in a RecyclerView, one row per NorraRiaAward, with an action button whose label,
 * colors and enabled state come from the award's gift type, status and expiry status. The list may
 * be null until set, which gives zero rows. Tapping the button hands the row's bound position and
 * award to OnAwardEditListener, and updateAward replaces one entry and redraws only that row.
 */
package com.bilibili.norraria.videoliveplayer.ui.live;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.R;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAward;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

public class AwardListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Null until setAwards or addAwards; getItemCount and getAward treat null as no list.
     */
    public List<NorraRiaAward> awards;

    public OnAwardEditListener listener;

    public void setListener(OnAwardEditListener listener) {
        this.listener = listener;
    }

    public interface OnAwardEditListener {
        void onAwardEdit(int position, NorraRiaAward award);
    }

    public AwardListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so later addAwards and updateAward change that same list.
     */
    public void setAwards(List<NorraRiaAward> awards) {
        this.awards = awards;
        notifyDataSetChanged();
    }

    /**
     * Creates a list on first use, then appends; e.g. 5 awards plus a page of 3 gives 8 rows.
     */
    public void addAwards(List<NorraRiaAward> awards) {
        if (this.awards == null)
            this.awards = new ArrayList<>();
        this.awards.addAll(awards);
        notifyDataSetChanged();
    }

    /**
     * Ignored while no list is set; a position outside the list makes List.set throw.
     */
    public void updateAward(int position, NorraRiaAward award) {
        if (this.awards != null) {
            this.awards.set(position, award);
            notifyItemChanged(position);
        }
    }

    public AwardViewHolder createAwardViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.bili_app_list_item_live_awards, parent, false);
        return new AwardViewHolder(itemView);
    }

    public void bindAward(AwardViewHolder holder, final int position) {
        NorraRiaAward award = getAward(position);
        holder.bind(position, award);
    }

    public NorraRiaAward getAward(int position) {
        // Null only when no list is set; an out-of-range position throws from List.get.
        return awards == null ? null : awards.get(position);
    }

    @Override
    public int getItemCount() {
        return awards == null ? 0 : awards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindAward((AwardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createAwardViewHolder(parent, viewType);
    }

    class AwardViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView startTimeView;
        TextView nameView;
        TextView endTimeView;
        TintTextView button;

        public AwardViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.award_title);
            startTimeView = (TextView) itemView.findViewById(R.id.award_start_time);
            nameView = (TextView) itemView.findViewById(R.id.award_name);
            endTimeView = (TextView) itemView.findViewById(R.id.award_end_time);
            button = (TintTextView) itemView.findViewById(R.id.award_button);
        }

        /**
         * A null award leaves the views as they were. The click handler captures position and
         * award at bind time and reports those values until the row is bound again.
         */
        public void bind(final int position, final NorraRiaAward award) {
            if (award != null) {
                titleView.setText(award.mTypeName);
                startTimeView.setText(award.mCreateTime);
                nameView.setText(award.mGiftName);
                endTimeView.setText(award.mExpireTime);
                updateLabel(award);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAwardEdit(position, award);
                        }
                    }
                });
            }
        }

        private void updateLabel(NorraRiaAward award) {
            // Unexpired awards (mExpireStatus 0) show their end time in pink; any other expiry
            // status uses the dark assist color.
            int color = award.mExpireStatus == 0 ? R.color.theme_color_pink : R.color.theme_color_live_text_assist_dark;
            endTimeView.setTextColor(getThemeColor(color));
            updateButtonEnabled(award);
            updateButtonStyle(award);
            // Type 2 offers modify at status 1 or 2, type 3 offers check at status 1, type 6
            // always offers the award info, and other types offer modify only at status 1; every
            // other case offers fill. E.g. type 2 at status 2 shows modify, but type 1 at status 2
            // shows fill.
            switch (award.mGiftType) {
                case 2:
                    button.setText(award.mStatus == 1 || award.mStatus == 2 ? R.string.live_award_modify_information : R.string.live_award_fill_information);
                    break;
                case 3:
                    button.setText(award.mStatus == 1 ? R.string.live_award_check_information : R.string.live_award_fill_information);
                    break;
                case 6:
                    button.setText(R.string.live_award_check_award_info);
                    break;
                default:
                    button.setText(award.mStatus == 1 ? R.string.live_award_modify_information : R.string.live_award_fill_information);
                    break;
            }
        }

        private void updateButtonStyle(NorraRiaAward award) {
            // Only awards that are not at status 1 and not expired get the pink button with white
            // text; all others get the gray button.
            if (award.mStatus != 1) {
                if (award.mExpireStatus == 0) {
                    button.setBackgroundResource(R.drawable.shape_roundrect_pink_corner_4);
                    button.setTextColor(getThemeColor(R.color.theme_color_text_white));
                } else {
                    button.setBackgroundResource(R.drawable.shape_round_rect_gray_2_corner_4);
                    button.setTextColor(getThemeColor(R.color.theme_color_live_text_assist_dark));
                }
            } else {
                if (award.mGiftType == 3) {
                    button.setBackgroundResource(R.drawable.shape_round_rect_gray_2_corner_4);
                    button.setTextColor(getThemeColor(R.color.theme_color_live_text_assist_dark));
                } else {
                    button.setBackgroundResource(R.drawable.shape_round_rect_gray_2_corner_4);
                    button.setTextColor(getThemeColor(R.color.theme_color_live_text_assist_dark));
                }
            }
        }

        private void updateButtonEnabled(NorraRiaAward award) {
            // Type 6 is always enabled and type 3 unless status is -1; other types also need
            // mExpireStatus other than 1, so an expired type 2 award is disabled whatever its
            // status.
            if (award.mGiftType == 6) {
                button.setEnabled(true);
            } else if (award.mGiftType == 3) {
                button.setEnabled(award.mStatus != -1);
            } else {
                button.setEnabled(award.mExpireStatus != 1 && award.mStatus != -1);
            }
        }

        @ColorInt
        private int getThemeColor(int color) {
            // Resolves a color resource id to its ARGB value through the item view's resources.
            return itemView.getResources().getColor(color);
        }
    }
}
