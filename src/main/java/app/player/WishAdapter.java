/*
 * Shows a list of wishes, each with a gift icon, a progress ratio and bar, a description and a
 * status label, and lets rows be marked selected by tapping. setWishes replaces the rows sorted by
 * creation time, newest first, while updateWishStatus, updateWishProgress and removeWish patch
 * single entries found by id and refresh the whole list. A tap toggles the row's selected state,
 * clears the previously tapped row and tells the listener which wish is selected, or null when the
 * tap deselected it.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bilibili.norraria.live.interaction.LivePropsCacheHelper;
import com.bilibili.bilibililive.api.entity.NorraRiaWish;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WishAdapter extends RecyclerView.Adapter<WishAdapter.WishViewHolder>{

    /**
     * Shared parser for each wish's creation time, using the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<NorraRiaWish.Wish> wishes = new ArrayList<>();
    /**
     * The most recently tapped row view, kept so it can be deselected when another row is tapped.
     */
    private View selectedView;

    interface OnWishSelectedListener {
        void onWishSelected(NorraRiaWish.Wish wish);
    }

    private OnWishSelectedListener selectionListener;

    @Override
    public WishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wish_bottle,parent,false);
        return new WishViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(WishViewHolder holder, int position) {
        // Positions past the list end give null and leave the row as it was.
        final NorraRiaWish.Wish wish = getWish(position);
        if (wish != null) {
            ImageLoader.getInstance().loadImage(LivePropsCacheHelper.Companion.getInstance().getBasicImageUrl(wish.mTypeId), holder.giftIcon);
            holder.progressText.setText(wish.mWishProgress + "/" + wish.mWishLimit);
            // Max is set before progress because the bar clamps progress to its current max.
            holder.progressBar.setMax(wish.mWishLimit);
            holder.progressBar.setProgress(wish.mWishProgress);
            holder.descriptionText.setText(wish.mContent);
            // The label is hidden only when audit status and status are both 1; every other
            // combination shows it.
            holder.statusText.setVisibility(wish.mAuditStatus == 1 && wish.mStatus == 1
                    ? View.GONE : View.VISIBLE);
            // Audit status 0 gets gray text on the gray background; any other value gets white
            // text on bg_pink_corner_2.
            holder.statusText.setTextColor(wish.mAuditStatus == 0
                    ? holder.itemView.getContext().getResources().getColor(R.color.gray_color_b4)
                    : Color.WHITE);
            holder.statusText.setBackgroundResource(wish.mAuditStatus == 0
                    ? R.drawable.bg_gray_corner_2
                    : R.drawable.bg_pink_corner_2);
            holder.statusText.setText(getWishStatusText(wish));
            // Each bind clears the selected look, since a recycled view may still carry it from
            // another wish.
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different, still-selected earlier row is cleared; tapping the same
                    // row again just toggles it.
                    if (selectedView != null && !selectedView.equals(v)
                            && selectedView.isSelected()) {
                        selectedView.setSelected(false);
                    }
                    selectedView = v;
                    v.setSelected(!v.isSelected());
                    if (selectionListener != null) {
                        selectionListener.onWishSelected(v.isSelected() ? wish : null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return wishes.size();
    }

    @Nullable
    private NorraRiaWish.Wish getWish(int position) {
        return position < wishes.size() ? wishes.get(position) : null;
    }

    /**
     * Audit 0 maps to the audit-in-progress string, 2 to the reject string, 1 with progress at or
     * past the limit to the finish string, and anything else to an empty string.
     */
    private int getWishStatusText(NorraRiaWish.Wish wish) {
        return wish.mAuditStatus == 0 ? R.string.wish_bottle_audit_status_ing
                : (wish.mAuditStatus == 2 ? R.string.wish_bottle_audit_status_reject
                : (wish.mAuditStatus == 1 && wish.mWishProgress >= wish.mWishLimit
                ? R.string.wish_bottle_status_finish
                : R.string.live_streaming_empty_string));
    }

    public void setWishes(List<NorraRiaWish.Wish> wishes) {
        this.wishes.clear();
        // Sorts the caller's list in place before copying it, so the caller sees the new order
        // too.
        Collections.sort(wishes, new WishTimeComparator());
        this.wishes.addAll(wishes);
        notifyDataSetChanged();
    }

    // newest first
    private static final class WishTimeComparator implements Comparator<NorraRiaWish.Wish> {
        @Override
        public int compare(NorraRiaWish.Wish lhs, NorraRiaWish.Wish rhs) {
            // mCtime must match the format above. Times that fail to parse sort after all
            // parsed times and compare equal to each other.
            Date lhsTime = parseTime(lhs.mCtime);
            Date rhsTime = parseTime(rhs.mCtime);
            if (lhsTime == null || rhsTime == null) {
                return lhsTime == null ? (rhsTime == null ? 0 : 1) : -1;
            }
            // Arguments are swapped from natural order, so the later time compares as smaller and
            // sorts first.
            return rhsTime.compareTo(lhsTime);
        }

        @Nullable
        private static Date parseTime(String time) {
            try {
                return dateFormat.parse(time);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public void updateWishStatus(NorraRiaWish.Wish wish) {
        if (wish != null) {
            NorraRiaWish.Wish curWish = findWishById(wish.mId);
            if (curWish != null) {
                // Forces audit status 1 and copies only the status from the given wish; progress
                // is left as it was.
                curWish.mAuditStatus = 1;
                curWish.mStatus = wish.mStatus;
                notifyDataSetChanged();
            }
        }
    }

    public void removeWish(int wishId) {
        // An unknown id makes findWishById return null; remove then finds nothing in a list
        // without null entries, and no refresh happens.
        if (wishes.remove(findWishById(wishId))) {
            notifyDataSetChanged();
        }
    }

    @Nullable
    private NorraRiaWish.Wish findWishById(int wishId) {
        // Linear scan; the first wish with a matching id wins, so with duplicate ids only the
        // earlier one is updated.
        for (NorraRiaWish.Wish wish : wishes) {
            if (wish.mId == wishId) {
                return wish;
            }
        }
        return null;
    }

    public void updateWishProgress(NorraRiaWish.Wish wish) {
        if (wish != null) {
            final NorraRiaWish.Wish curWish = findWishById(wish.mId);
            if (curWish != null) {
                // Clamped to the given wish's limit: progress 12 with limit 10 stores 10 and
                // status 2, while 7 stores 7 and status 1.
                curWish.mWishProgress = wish.mWishProgress >= wish.mWishLimit
                        ? wish.mWishLimit : wish.mWishProgress;
                curWish.mStatus = wish.mWishProgress >= wish.mWishLimit ? 2 : 1;
            }
            // Refreshes even when no wish matched the id.
            notifyDataSetChanged();
        }
    }

    static class WishViewHolder extends RecyclerView.ViewHolder{
        StaticImageView giftIcon;
        TextView progressText;
        SeekBar progressBar;
        TextView descriptionText;
        TextView statusText;

        public WishViewHolder(View view) {
            super(view);
            // Rows start unselected when created; binding clears the state again on reuse.
            view.setSelected(false);
            giftIcon = (StaticImageView) view.findViewById(R.id.wish_bottle_gift_icon);
            progressText = (TextView) view.findViewById(R.id.wish_progress_ratio_text);
            progressBar = (SeekBar) view.findViewById(R.id.seek_bar);
            descriptionText = (TextView) view.findViewById(R.id.wish_description);
            statusText = (TextView) view.findViewById(R.id.wish_status);
            // the progress bar is display-only
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    public void setSelectionListener(OnWishSelectedListener listener) {
        this.selectionListener = listener;
    }
}
