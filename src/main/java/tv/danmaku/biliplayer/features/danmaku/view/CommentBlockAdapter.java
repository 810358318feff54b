/*
 * Lists Danmaku comments in a RecyclerView and tracks which rows are selected. The int mode picks
 * how rows behave: 256 browses with a tappable recommend count, 257 shows check boxes for batch
 * selection and 258 is the search view. Null comments, and comments below the weight threshold
 * while the recommend setting is on and not the user's own, render as empty placeholder rows.
 * Selection is kept as a list of positions that removeItem shifts to stay aligned, and row clicks
 * travel from CommentViewHolder through the private ItemActionListener to the caller's
 * AdapterListener.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.CountFormatter6;
import app.player.EmptyDanmaku;
import app.player.PlayerSettings;
import app.player.ThemeUtils;
import app.player.TimeFormat2;

import com.bilibili.base.BiliContext;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

class CommentBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, so removeItem changes the list the caller passed in; null counts as an
     * empty list in getItemCount.
     */
    private List<Danmaku> items;
    // 256: browse, 257: batch selection with check boxes, 258: search
    private int mode = 256;
    /**
     * Stores positions rather than items, so it must be cleared or shifted whenever the list
     * changes.
     */
    private List<Integer> selectedPositions;
    private AdapterListener listener;
    private boolean showCounts = true;
    /**
     * Set only when the player's danmaku source is an EmptyDanmaku; setItems re-reads the
     * threshold from it.
     */
    private EmptyDanmaku playerConfig;
    /**
     * Weight below which a comment becomes a placeholder while the recommend setting is on; it
     * stays 0 without a config, so then only negative weights are hidden.
     */
    private int threshold;


    /**
     * Internal hooks the holders call, so selection bookkeeping stays in the adapter and only the
     * outcome reaches AdapterListener.
     */
    private interface ItemActionListener
    {
        void onItemClick(View itemView, int position);
        boolean onSelectionChanged(int position, boolean selected);
        void onUserClick(View itemView, Danmaku item);
    }

    private ItemActionListener itemListener = new ItemActionListener(){
        @Override
        public void onItemClick(View itemView, int position) {
            if (listener != null) {
                listener.onItemClicked(itemView, position);
            }
        }

        @Override
        public boolean onSelectionChanged(int position, boolean selected) {
            // getAdapterPosition gives -1 when the holder is not placed, so stale or out-of-range
            // positions, like a missing listener, leave the selection unchanged and return false.
            if (position < 0 || position >= getItemCount() || listener == null) {
                return false;
            }
            if (selected) {
                selectedPositions.add(position);
            } else {
                // The Integer cast selects remove(Object): deselecting position 3 removes the
                // value 3, not the fourth entry.
                selectedPositions.remove((Integer) position);
            }
            // Rebinds every row so check boxes and colours match the new selection before the
            // listener hears of it.
            notifyDataSetChanged();
            listener.onToggle(items, position, selected);
            return true;
        }

        @Override
        public void onUserClick(View itemView, Danmaku item) {
            if (listener != null) {
                listener.onCommentClick(itemView, item);
            }
        }
    };

    CommentBlockAdapter(List<Danmaku> comments, PlayerParams params) {
        this.items = comments;
        selectedPositions = new ArrayList<>();
        clearSelection();

        // With null params or another source type, playerConfig stays null and threshold stays 0.
        if (params != null && params.danmakuParams.getDanmakuSource() instanceof EmptyDanmaku) {
            this.playerConfig =(EmptyDanmaku)params.danmakuParams.getDanmakuSource();
            threshold = playerConfig.getWeightThreshold();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the placeholder type from getItemViewType; every other type gets a full comment
        // row.
        switch (viewType) {
            case -1:
                return PlaceholderViewHolder.createPlaceholder(parent);
            default:
                return CommentViewHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only comment holders are bound, since placeholders carry no data; the range check skips
        // positions past the end of the list.
        if (holder instanceof CommentViewHolder) {
            final boolean isActivated = isSelected(position);
            if (position < 0 || position >= items.size()) {
                return;
            }
            final Danmaku item = items.get(position);
            ((CommentViewHolder)holder).bind(item, mode, isActivated, showCounts, itemListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is a comment row and -1 a placeholder. With recommend on, threshold 5 and weight
        // 3 on someone else's comment the row is -1; at weight 5 it stays 2, as does any position
        // at or past the list size.
        int itemViewType = 2;
        if (position < items.size()) {
            Danmaku danmaku = items.get(position);
            if (danmaku == null
                    || (PlayerSettings.PlaybackSettings.isDanmakuRecommend(BiliContext.getApplication()) && threshold > danmaku.weight && !DanmakuCommentUtils.isOwnComment(BiliContext.getApplication(), danmaku))) {
                itemViewType = -1;
            }
        }
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Does not notify; the new threshold applies as rows are rebound.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Like setThreshold, the mode applies only when rows are next bound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Selection is cleared first because its positions refer to the old list; the threshold is
     * refreshed from playerConfig on every replace.
     */
    public void setItems(List<Danmaku> items) {
        clearSelection();
        this.items = items;
        notifyDataSetChanged();

        if (playerConfig != null){
            setThreshold(playerConfig.getWeightThreshold());
        }
    }

    void clearSelection() {
        selectedPositions.clear();
    }

    public void removeItem(Danmaku item)
    {
        if(items != null)
        {
            // Example: with positions [1, 4, 6] selected, removing index 4 drops 4 and shifts 6
            // down to give [1, 5], so each remaining selection still points at the same comment.
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                selectedPositions.remove((Integer) index);
                for (int i = 0; i < selectedPositions.size(); i++) {
                    int selected = selectedPositions.get(i);
                    if (selected > index) {
                        selectedPositions.set(i, selected - 1);
                    }
                }
            }
            // Notifies even when the item was not found.
            notifyDataSetChanged();
        }
    }

    void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    List<Danmaku> getItems() {
        return items;
    }

    /**
     * Positions are resolved in the order they were selected; any that no longer fall within the
     * list are skipped.
     */
    List<Danmaku> getSelectedItems() {
        List<Danmaku> selection = new ArrayList<>();
        for (Integer position : selectedPositions) {
            if (position < 0 || position >= getItemCount()) {
                continue;
            }
            selection.add(items.get(position));
        }
        return selection;
    }

    private boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }
    /**
     * The adapter ignores the boolean that onToggle returns.
     */
    interface AdapterListener {
        boolean onToggle(List<Danmaku> items, int position, boolean newState);

        void onItemClicked(View v, int position);

        void onCommentClick(View v, Danmaku item);
    }

    /**
     * Row for one comment: time, text, a status label, a recommend count with icon and a check
     * box; the two theme colours are resolved once per holder.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView titleView;
        private CheckBox checkBox;
        private TextView statusView;
        private TextView countView;
        private int grayColor;
        private int whiteColor;

        CommentViewHolder(View rootView) {
            super(rootView);
            this.timeView = (TextView)rootView.findViewById(AppResources14.Ids.time);
            this.titleView = (TextView)rootView.findViewById(AppResources14.Ids.title);
            this.checkBox = (CheckBox)rootView.findViewById(AppResources14.Ids.check);
            this.statusView = (TextView)rootView.findViewById(AppResources14.Ids.click1);
            this.countView = (TextView)rootView.findViewById(AppResources14.Ids.click2);
            Context context = rootView.getContext();
            this.grayColor = ThemeUtils.getColor(context, AppResources14.Colors.gray_dark);
            this.whiteColor = ThemeUtils.getColor(context, AppResources14.Colors.white);
        }

        static CommentViewHolder create(ViewGroup parent) {
            return new CommentViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(AppResources14.Layouts.bili_app_player_user_block_list_item, parent, false));
        }

        /**
         * Runs in three layers whose order matters: bindRecommend sets the count's text, icon and
         * colour, the status chain may hide the count and sets text colours, and the mode block
         * then overrides colours and wires the check box and click handlers.
         */
        void bind(final Danmaku item, final int mode, final boolean isActivated,
                    boolean showCount, final ItemActionListener listener) {

            bindRecommend(item, showCount, listener);
            final Context context = checkBox.getContext();
            timeView.setText(TimeFormat2.formatMinutesSeconds(item.time));
            titleView.setText(item.text);

            // The first matching state wins: permanently banned, then deleted, then blocked, then
            // own comment, then everyone else.
            if (DanmakuCommentUtils.isPermanentlyBanned(item)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(AppResources14.Strings.banned);
                statusView.setTextColor(grayColor);
                countView.setVisibility(View.GONE);
                titleView.setTextColor(grayColor);
                timeView.setTextColor(grayColor);
            } else if (DanmakuCommentUtils.isDeleted(item)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(AppResources14.Strings.deling);
                statusView.setTextColor(grayColor);
                titleView.setTextColor(whiteColor);
                timeView.setTextColor(whiteColor);
            } else if (DanmakuCommentUtils.isBlocked(item)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(AppResources14.Strings.Player_danmaku_block_already_gary);
                statusView.setTextColor(grayColor);
                countView.setVisibility(View.GONE);
                titleView.setTextColor(grayColor);
                timeView.setTextColor(grayColor);
            } else if (DanmakuCommentUtils.isOwnComment(context, item)) {
                statusView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                titleView.setTextColor(whiteColor);
                timeView.setTextColor(grayColor);

            } else {
                countView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                titleView.setTextColor(whiteColor);
                timeView.setTextColor(grayColor);
            }

            // In selection mode checked rows turn white with the active icon while unchecked or
            // blocked rows stay grey; the count is made unclickable so a tap lands on the row and
            // toggles it.
            if (257 == mode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(isActivated);
                if (!isActivated || DanmakuCommentUtils.isBlocked(item))
                {
                    timeView.setTextColor(grayColor);
                    countView.setTextColor(grayColor);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommend_disable, 0);

                }else
                {
                    timeView.setTextColor(whiteColor);
                    countView.setTextColor(whiteColor);
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommend, 0);
                }
                countView.setClickable(false);
            } else if (256 == mode) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                countView.setClickable(true);
                countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClick(v, item);
                    }
                });
            } else if (258 == mode) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                // The popup-anchor flag is cleared as it is read, so the anchored comment is drawn
                // white once and greyed on every later bind.
                if (DanmakuCommentUtils.isPopupAnchorView(item)) {
                    DanmakuCommentUtils.setPopupAnchorView(item, false);
                    if (countView.getVisibility() == View.VISIBLE) {
                        countView.setTextColor(whiteColor);
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommend, 0);
                    }
                    titleView.setTextColor(whiteColor);
                    timeView.setTextColor(whiteColor);
                } else {
                    if (countView.getVisibility() == View.VISIBLE) {
                        countView.setTextColor(grayColor);
                        countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommend_disable, 0);
                    }
                    titleView.setTextColor(grayColor);
                    timeView.setTextColor(grayColor);
                }
            }

            this.itemView.setTag(item);
            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deleted, temporarily banned or suspended comments ignore taps; permanently
                    // banned and blocked ones are not in this check.
                    boolean isDisabled = DanmakuCommentUtils.isDeleted(item) || DanmakuCommentUtils.isTemporarilyBanned(item) || DanmakuCommentUtils.isSuspended(item);
                    if (isDisabled) {
                        return;
                    }

                    if (257 == mode) {
                        // Asks for the opposite of the box's current state; the box itself changes
                        // only when notifyDataSetChanged rebinds the row.
                        listener.onSelectionChanged(getAdapterPosition(), !checkBox.isChecked());
                    } else {
                        listener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });


            // Selection mode never plays the highlight.
            if (mode != 257){
                if(DanmakuCommentUtils.isHighlightAnimation(item)){
                    // The highlight is one-shot: the flag is cleared before animating, and the
                    // background fades from its current colour (transparent unless it is a plain
                    // ColorDrawable) to the highlight and back over 2000 ms.
                    DanmakuCommentUtils.setHighlightAnimation(item,false);
                    int originColor = 0x00000000;
                    Drawable background = itemView.getBackground();
                    if(background instanceof ColorDrawable){
                        originColor = ((ColorDrawable) background).getColor();
                    }
                    int highlightColor = Color.parseColor("#91f8f8ff");
                    final ValueAnimator valueAnimator =  ValueAnimator.ofObject(new ArgbEvaluator(),originColor, highlightColor, originColor);
                    valueAnimator.setDuration(2000);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
                        }
                    });
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.start();
                }
            }
        }

        private void bindRecommend(final Danmaku item, boolean showCount, final ItemActionListener listener) {
            // Only touches the count when counts are shown and layer is not negative. Layer 3 with
            // enabled set shows the pink recommended icon; layer 0 falls to the plain white icon
            // even when enabled.
            if (showCount && item.layer >= 0) {
                countView.setVisibility(View.VISIBLE);

                String recommendCount = CountFormatter6.formatCountOrDefault(item.layer,"0");
                countView.setText(recommendCount);
                if (item.enabled && item.layer > 0) {//自己已推荐
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommended, 0);
                    countView.setTextColor(countView.getResources().getColor(AppResources14.Colors.pink));
                } else {
                    countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources14.DrawableIds.ic_player_recommend, 0);
                    countView.setTextColor(countView.getResources().getColor(AppResources14.Colors.white));
                }
            }
        }
    }

    /**
     * Empty FrameLayout used for rows filtered out by getItemViewType, so they take a slot without
     * showing content.
     */
    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(View rootView) {
            super(rootView);
        }

        static PlaceholderViewHolder createPlaceholder(ViewGroup parent) {
            FrameLayout layout = new FrameLayout(parent.getContext());
            return new PlaceholderViewHolder(layout);
        }
    }
}
