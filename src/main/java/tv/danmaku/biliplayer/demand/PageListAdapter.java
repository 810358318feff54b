/*
 * A RecyclerView adapter that lists pages or episodes and highlights the selected one. The adapter
 * owns the page array, selected index, size mode and click listener. Each holder receives these
 * when it is created or bound. Titles, badges and width limits come from fields of each page and
 * its extra params. Selection also depends on whether the player view model reports a pending or
 * showing video.
 */
package tv.danmaku.biliplayer.demand;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources14.Colors;
import app.player.AppResources14.DrawableIds;
import app.player.AppResources14.Ids;
import app.player.AppResources14.Layouts;
import app.player.ThemeUtils;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.videoplayer.core.android.utils.ResourceUtils;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {
    private LayoutInflater inflater;
    private OnPageClickListener clickListener;
    private ResolveResourceParams[] pages;
    /**
     * -1 means nothing is selected, because no adapter position can equal it.
     */
    private int selectedIndex = -1;
    private int sizeMode;
    private boolean showIndex = false;

    public PageListAdapter(Context context, ResolveResourceParams[] pages, boolean showIndex) {
        this.pages = pages;
        this.showIndex = showIndex;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Fails at construction time rather than on the first onCreateViewHolder call.
        if (inflater == null) {
            throw new AssertionError("LayoutInflater not found.");
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener current at creation time is captured by each holder. Calling
        // setClickListener after holders exist does not update them.
        return PageViewHolder.create(inflater, clickListener, showIndex);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(getPage(position), selectedIndex, sizeMode);
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.length : 0;
    }

    /**
     * Returns null for a null array or an index out of range. bind then returns early and leaves
     * the row as it was.
     */
    public ResolveResourceParams getPage(int index) {
        return (pages != null && index >= 0 && index < pages.length) ? pages[index] : null;
    }

    /**
     * Uses the position as the id, so an id follows the slot, not the page.
     */
    @Override
    public long getItemId(int p) {
        return p;
    }

    /**
     * Replaces the array without notifying. The list redraws with the new pages on the next
     * notify, for example from setSelectedIndex.
     */
    public void setPages(ResolveResourceParams[] pages) {
        this.pages = pages;
    }

    /**
     * Rebinds every visible row, because each row works out its own selected state.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setClickListener(OnPageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    public interface OnPageClickListener {
        void onPageClick(int index);
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView badgeView;
        LinearLayout container;
        private ColorStateList titleColors;
        private boolean showIndex = false;

        public PageViewHolder(View itemView, final OnPageClickListener clickListener,
                boolean showIndex) {
            super(itemView);
            this.showIndex = showIndex;
            final Context context = itemView.getContext();
            if (context == null) {
                return;
            }
            titleView = (TextView) itemView.findViewById(Ids.title);
            badgeView = (TextView) itemView.findViewById(Ids.badge);
            container = (LinearLayout) itemView.findViewById(Ids.container);
            titleColors = itemView.getResources().getColorStateList(Colors.selector_bplayer_text_color_compound_button);
            // Reads the adapter position at click time, so the index reflects the row's current
            // slot.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(getAdapterPosition());
                    }
                }
            });
        }

        public static PageViewHolder create(LayoutInflater inflater,
                OnPageClickListener clickListener, boolean showIndex) {
            // Inflates with no parent, so layout params from the root of the item layout are not
            // applied against the RecyclerView.
            View itemView = inflater.inflate(Layouts.bili_app_player_page_list_item, null, false);
            return new PageViewHolder(itemView, clickListener, showIndex);
        }

        public void bind(ResolveResourceParams page, int selectedIndex, int sizeMode) {
            if (page == null) {
                return;
            }

            // Size mode 1 allows 300dp and left-aligns the content, mode 2 allows 150dp, and any
            // other value allows 100dp. The badge gets half of that, so mode 2 gives a 75dp badge.
            int maxWidth;
            if (sizeMode == 1) {
                container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                maxWidth = (int) ResourceUtils.dpToPixels(itemView.getContext(), 300);
            } else if (sizeMode == 2) {
                maxWidth = (int) ResourceUtils.dpToPixels(itemView.getContext(), 150);
            } else {
                maxWidth = (int) ResourceUtils.dpToPixels(itemView.getContext(), 100);
            }

            titleView.setMaxWidth(maxWidth);
            badgeView.setMaxWidth(maxWidth / 2);

            // A page counts as an episode when its episode id is above zero. With showIndex, a
            // page with index 3, title Intro and an empty release date shows "3 Intro"; a date,
            // when set, is placed in front. Without showIndex, only the index is shown.
            // Non-episodes show just the page title.
            if (isEpisode(page)) {
                if (showIndex) {
                    if (TextUtils.isEmpty(page.mReleaseDate)) {
                        titleView.setText(page.mPageIndex + " " + page.mPageTitle);
                    } else {
                        titleView.setText(
                                page.mReleaseDate + " " + page.mPageIndex + " " + page.mPageTitle);
                    }
                } else {
                    titleView.setText(page.mPageIndex);
                }
            } else {
                titleView.setText(page.mPageTitle);
            }
            String badgeText = page.mExtraParams.get("badge", "");
            if (!TextUtils.isEmpty(badgeText)) {
                badgeView.setText(badgeText);
                Drawable drawable;
                // An ep_status of 5 picks the red badge shape. Any other value, including the
                // default of 2 when the key is missing, picks the dark yellow shape.
                if (page.mExtraParams.get("ep_status", 2) == 5) {
                    drawable = titleView.getResources().getDrawable(
                            DrawableIds.shape_bangumi_badge_red);
                } else {
                    drawable = titleView.getResources().getDrawable(
                            DrawableIds.shape_bangumi_badge_yellow_dark);
                }
                // A badge_color of 0, which is also the value when the key is missing, leaves the
                // drawable untinted. Any other value tints it with SRC_IN.
                int badgeColor = page.mExtraParams.get("badge_color", 0);
                if (badgeColor != 0) {
                    drawable.setColorFilter(badgeColor, PorterDuff.Mode.SRC_IN);
                }
                badgeView.setBackgroundDrawable(drawable);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            boolean pendingVideo = PlayerUgcVideoViewModel.isPendingVideo(itemView.getContext());
            boolean showingVideo = PlayerUgcVideoViewModel.isShowingVideo(itemView.getContext());
            // The row must match selectedIndex. Index 0 counts as selected only while a video is
            // pending or showing. For example, with selectedIndex 0 and neither flag set, row 0 is
            // not highlighted, while selectedIndex 2 highlights row 2 regardless of the flags.
            final boolean isSelected =
                    selectedIndex == getAdapterPosition() && (pendingVideo || showingVideo || selectedIndex != 0);
            itemView.setSelected(isSelected);
            titleView.setSelected(isSelected);
            // Uses fixed gray only when the row is unselected and no video is pending. Otherwise
            // the selector color list follows the selected state.
            if (!isSelected && !pendingVideo) {
                titleView.setTextColor(ThemeUtils.getColorById(itemView.getContext(), Colors.gray_dark));
            } else {
                titleView.setTextColor(titleColors);
            }
            itemView.setBackgroundResource(DrawableIds.bili_player_control_list_item_background);
        }

        public boolean isEpisode(ResolveResourceParams page) {
            return page.mEpisodeId > 0;
        }
    }
}
