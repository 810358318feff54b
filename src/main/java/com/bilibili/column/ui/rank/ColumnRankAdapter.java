/*
 * Drives the rank list of one category in a RecyclerView. createItemViewHolder turns view type 3
 * into a top card, 4 into a plain rank card, and anything else into an empty holder. Both card
 * holders draw a rank badge and a follow button from the ColumnRank they are bound to. Their
 * follow clicks go to the shared action helper, and onFollowStateChanged later writes the result
 * back into every matching item and redraws it. Taps on an item open its article, passing the
 * values from getCategoryId and ensureLoggedIn. The fragment overrides both of these with its own
 * category id and the rank constant.
 */
package com.bilibili.column.ui.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.ThemeUtils;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnRank;
import com.bilibili.column.helper.ColumnActionHelper;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.base.ColumnListAdapter;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.item.ColumnCardHolder;
import com.bilibili.column.ui.item.ColumnCardViewHolder;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnViewHolder;

public class ColumnRankAdapter extends ColumnListAdapter {

    public ColumnRankAdapter(Context context) {
        super(context);
    }

    /**
     * The default returns an empty string, which becomes the last argument of openColumnArticle.
     * The fragment's anonymous subclass returns ColumnEventBus.ColumnUrls.RANK instead.
     */
    public String ensureLoggedIn() {
        return "";
    }


    /**
     * The default 0 is passed to openColumnArticle. The fragment overrides it to return its own
     * category id.
     */
    public int getCategoryId() {
        return 0;
    }

    @Override
    public ColumnViewHolder<Column> createItemViewHolder(ViewGroup parent, int viewType) {

        // favoriteHelper is inherited and is given to both card holders as their follow handler.
        // An unexpected view type does not throw; it shows an empty holder.
        switch (viewType) {
            case 3:
                return TopRankHolder.create(parent, favoriteHelper);
            case 4:
                return RankHolder.create(parent, favoriteHelper);
            default: {
                return EmptyColumnViewHolder.create(parent);
            }
        }
    }

    @Override
    public void onItemViewCreated(View view) {
        // Depends on the view's tag holding the bound Column. Views tagged with anything else, or
        // with nothing, are ignored.
        Object item = view.getTag();
        if (item instanceof Column) {
            Column column = (Column) item;
            ColumnRouter.openColumnArticle(view.getContext(), column, getCategoryId(), 0, ensureLoggedIn());
        }
    }

    @Override
    public void onFollowStateChanged(boolean succeeded, long mid, boolean follow, String activity,
                                     boolean silentToast, boolean doubleRetry) {
        // Only a successful change is applied. The loop checks every row because the same author
        // can rank more than once; each matching ColumnRank gets the new follow flag and is
        // redrawn. Rows that are not ColumnRank are skipped even when the mid matches.
        if (succeeded && columns != null) {
            int count = columns.size();
            for (int i = 0; i < count; i++) {
                Column column = columns.get(i);
                if (mid == column.getAuthorMid() && column instanceof ColumnRank) {
                    ((ColumnRank)column).attention = follow;
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Top-style rank card. It adds a rank badge and a follow button on top of the card layout
     * built by ColumnItemFactory.createRankMultiPicture.
     */
    private static class TopRankHolder extends ColumnCardHolder {

        public TopRankHolder(View itemView, ColumnActionHelper actionListener) {
            super(itemView);

            this.actionListener = actionListener;
            // findViewById returns null when the layout lacks the id, which is why bind checks
            // each view before using it.
            this.rankView = (TextView) itemView.findViewById(ColumnResources.IdRes2.rank);
            this.followView = (TextView) itemView.findViewById(ColumnResources.IdRes2.follow);
        }

        public static TopRankHolder create(ViewGroup parent, ColumnActionHelper actionListener) {
            View itemView = ColumnItemFactory.createRankMultiPicture(
                    2, parent);
            return new TopRankHolder(itemView, actionListener);
        }

        ColumnActionHelper actionListener;
        TextView rankView;
        TextView followView;

        // bind extra items
        @Override
        public void bindExtra(Column column) {

        }

        /**
         * The listener reads actionListener when the click happens, not when it is created. Field
         * initializers run before the constructor body, so it still sees the helper assigned in
         * the constructor.
         */
        private View.OnClickListener followClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The tag is the ColumnRank set during bind. Its current attention flag goes to
                // the helper together with the author mid. A tracking event is posted only when
                // the item was not yet followed.
                if (v.getTag() instanceof ColumnRank) {
                    ColumnRank rank = (ColumnRank)v.getTag();
                    actionListener.handleFollow(rank.attention, rank.getAuthorMid());
                    if (!rank.attention) {
                        ColumnDetailIntent intent = new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.RANK_FOLLOW);
                        ColumnEventBus.post(intent);
                    }
                }
            }
        };

        @Override
        public void onClick(View v) {
            // A view tagged with an author always asks the helper to follow, because it passes
            // false as the current state. Every other click falls through to the card's default
            // handling.
            if (v.getTag() instanceof Column.Author) {
                Column.Author author = (Column.Author)v.getTag();
                actionListener.handleFollow(false, author.mid);
            } else {
                super.onClick(v);
            }
        }

        @Override
        public void bind(Column column) {
            super.bind(column);

            // views and comments come from the card base class and may be missing from this
            // layout. Counts are shown through formatCountPlain.
            if (views != null) {
                views.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
            }

            if (comments != null) {
                comments.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
            }

            if (rankView != null) {
                if (column instanceof ColumnRank) {
                    ColumnRank rank = (ColumnRank) column;
                    rankView.setVisibility(View.VISIBLE);

                    // Places 1 to 3 get their own badge drawables and empty text. The text is
                    // cleared because a recycled view may still show the number from an earlier
                    // item. Any other place gets the default badge and its formatted number, so
                    // rankPosition 8, set by the fragment from list index 7, shows 8.
                    if (rank.rankPosition == 1) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank1);
                        rankView.setText("");
                    } else if (rank.rankPosition == 2) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank2);
                        rankView.setText("");
                    } else if (rank.rankPosition == 3) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank3);
                        rankView.setText("");
                    } else {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank_default);
                        rankView.setText(NumberFormatter.formatCountPlain(rank.rankPosition));
                    }

                } else {
                    // INVISIBLE keeps the badge's layout space, so non-rank items line up with
                    // ranked ones.
                    rankView.setVisibility(View.INVISIBLE);
                }
            }

            if (followView != null) {
                if (column instanceof ColumnRank) {
                    followView.setVisibility(View.VISIBLE);
                    ColumnRank rank = (ColumnRank) column;
                    // Both branches set the listener and the tag on every bind, so a recycled
                    // button always acts on the item now shown. Followed items get the gray button
                    // and hint color; the rest get the pink outline and the secondary color.
                    if (rank.attention) {
                        followView.setText(ColumnResources.StringRes2.column_followed);
                        followView.setTextColor(ThemeUtils.getThemeColor(followView.getContext(), ColumnResources.ColorRes2.daynight_color_text_hint));
                        followView.setBackgroundResource(ColumnResources.DrawableRes2.selector_button_solid_gray_column);
                        followView.setOnClickListener(followClickListener);
                        followView.setTag(rank);
                    } else {
                        followView.setText(ColumnResources.StringRes2.column_follow);
                        followView.setBackgroundResource(ColumnResources.DrawableRes2.column_selector_button_stroke_pink);
                        followView.setTextColor(ThemeUtils.getThemeColor(followView.getContext(), ColumnResources.ColorRes2.theme_color_secondary));
                        followView.setOnClickListener(followClickListener);
                        followView.setTag(rank);
                    }
                } else {
                    followView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Plain rank card, built by createRankHeaderPicture. It draws the same badge and follow button
     * as the top card, but it has no author-tag click handling and posts no tracking event on
     * follow.
     */
    private static class RankHolder extends ColumnCardViewHolder {

        public RankHolder(View itemView, ColumnActionHelper actionListener) {
            super(itemView);

            this.actionListener = actionListener;
            this.rankView = (TextView) itemView.findViewById(ColumnResources.IdRes2.rank);
            this.followView = (TextView) itemView.findViewById(ColumnResources.IdRes2.follow);
        }

        public static RankHolder create(ViewGroup parent, ColumnActionHelper actionListener) {
            View itemView = ColumnItemFactory.createRankHeaderPicture(
                    2, parent);
            return new RankHolder(itemView, actionListener);
        }

        ColumnActionHelper actionListener;
        TextView rankView;
        TextView followView;

        // bind extra items
        @Override
        public void bindExtra(Column column) {

        }

        private View.OnClickListener followClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Passes the item's current attention flag and author mid from the tag to the
                // helper, with no further side effects.
                if(v.getTag() instanceof ColumnRank){
                    ColumnRank rank = (ColumnRank) v.getTag();
                    actionListener.handleFollow(rank.attention, rank.getAuthorMid());
                }
            }
        };



        @Override
        public void bind(Column column) {
            super.bind(column);

            // viewsView and commentsView come from ColumnCardViewHolder and are checked because
            // the layout may not contain them.
            if (viewsView != null) {
                viewsView.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
            }

            if (commentsView != null) {
                commentsView.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
            }

            if (rankView != null) {
                if (column instanceof ColumnRank) {
                    ColumnRank rank = (ColumnRank) column;
                    rankView.setVisibility(View.VISIBLE);

                    // Same badge rules as the top card: places 1 to 3 use dedicated drawables with
                    // the text cleared for recycling, and other places show the formatted number
                    // on the default badge.
                    if (rank.rankPosition == 1) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank1);
                        rankView.setText("");
                    } else if (rank.rankPosition == 2) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank2);
                        rankView.setText("");
                    } else if (rank.rankPosition == 3) {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank3);
                        rankView.setText("");
                    } else {
                        rankView.setBackgroundResource(ColumnResources.DrawableRes2.ic_rank_default);
                        rankView.setText(NumberFormatter.formatCountPlain(rank.rankPosition));
                    }

                } else {
                    rankView.setVisibility(View.INVISIBLE);
                }
            }

            if (followView != null) {
                if (column instanceof ColumnRank) {
                    followView.setVisibility(View.VISIBLE);
                    ColumnRank rank = (ColumnRank) column;
                    // Button look follows the attention flag. The listener and tag are reset on
                    // every bind so a recycled row points at its current ColumnRank.
                    if (rank.attention) {
                        followView.setText(ColumnResources.StringRes2.column_followed);
                        followView.setTextColor(ThemeUtils.getThemeColor(followView.getContext(), ColumnResources.ColorRes2.daynight_color_text_hint));
                        followView.setBackgroundResource(ColumnResources.DrawableRes2.selector_button_solid_gray_column);
                        followView.setOnClickListener(followClickListener);
                        followView.setTag(rank);
                    } else {
                        followView.setText(ColumnResources.StringRes2.column_follow);
                        followView.setBackgroundResource(ColumnResources.DrawableRes2.column_selector_button_stroke_pink);
                        followView.setTextColor(ThemeUtils.getThemeColor(followView.getContext(), ColumnResources.ColorRes2.theme_color_secondary));
                        followView.setOnClickListener(followClickListener);
                        followView.setTag(rank);
                    }
                } else {
                    followView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
