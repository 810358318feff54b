/*
 * Turns a list of Column items into two card styles and routes taps on them. createItemViewHolder
 * picks a large multi-picture card or a small header-picture card by view type. Each holder hides
 * the author header, avatar and relative time in bindExtra, shows a bottom publish time instead,
 * and fills reply, view, category and time text in bind. onItemViewCreated takes an item view
 * tagged with a Column, reports a click with getMid2 and opens the article with ensureLoggedIn's
 * string. Both hooks return empty defaults, which a subclass overrides.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.base.ColumnListAdapter;
import com.bilibili.column.ui.item.ColumnCardHolder;
import com.bilibili.column.ui.item.ColumnCardViewHolder;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnViewHolder;

public class ColumnSpaceAdapter extends ColumnListAdapter {

    public ColumnSpaceAdapter(Context context) {
        super(context);
    }

    /**
     * Returns an empty string by default; onItemViewCreated passes it as the last argument of
     * ColumnRouter.openColumnArticle, and ColumnSpaceFragment overrides it with the SPACE constant
     * from ColumnEventBus.ColumnUrls.
     */
    public String ensureLoggedIn() {
        return "";
    }

    /**
     * Returns 0 by default and is sent with every click report; the fragment overrides it to
     * return its mid argument.
     */
    public long getMid2() {
        return 0;
    }

    @Override
    public ColumnViewHolder<Column> createItemViewHolder(ViewGroup parent, int viewType) {
        ColumnViewHolder<Column> holder;
        // View type 3 maps to the large card and 4 to the small card. Any other type gets
        // EmptyColumnViewHolder instead of throwing.
        switch (viewType) {
            case 3:
                holder = LargeCoverViewHolder.create(parent);
                break;
            case 4:
                holder = SmallCoverViewHolder.create(parent);
                break;
            default:
                holder = ColumnListAdapter.EmptyColumnViewHolder.create(parent);
        }
        return holder;
    }

    @Override
    public void onItemViewCreated(View view) {
        Object obj = view.getTag();
        // Only views whose tag is a Column are handled; any other tag, or none, makes the call a
        // no-op. The article id is turned into a string by concatenation before it is reported.
        if (obj instanceof Column) {
            //统计投稿文章点击
            ColumnStatsReporter.INSTANCE.reportSpaceContribution(view.getContext(), "main.space-contribution.article.content.click", getMid2(), ((Column) obj).id + "");

            Column column = (Column) obj;
            ColumnRouter.openColumnArticle(view.getContext(), column, 0, 0, ensureLoggedIn());
        }
    }

    /**
     * Card built from createMultiPicture(1, parent) with three cover images. Its title, covers,
     * header, avatar, time and counter views come from ColumnCardHolder.
     */
    private static class LargeCoverViewHolder extends ColumnCardHolder {

        public static LargeCoverViewHolder create(ViewGroup parent) {
            View view = ColumnItemFactory.createMultiPicture(1, parent);
            return new LargeCoverViewHolder(view);
        }

        /**
         * Column from the last bindExtra call, read back in onClick to find category ids; null
         * until the first bind.
         */
        Column column;
        TextView publicTimeView;
        LinearLayout coverLayout;

        public LargeCoverViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(itemView.getResources().getColor(ColumnRes.ColorRes2.daynight_color_background_card));
            publicTimeView = (TextView) itemView.findViewById(ColumnRes.IdRes2.time_bottom);
            coverLayout = (LinearLayout) itemView.findViewById(ColumnRes.IdRes2.cover_layout);
            // A single 14dp value serves as the title's top margin and as the cover row's left and
            // right margins. Both layout params are cast to MarginLayoutParams, so the parent
            // layouts must supply that type.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            int padding = ColumnUtils.dpToPx(itemView.getContext(), 14);
            layoutParams.topMargin = padding;
            title.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams coverLayoutMarginLayout = (ViewGroup.MarginLayoutParams) coverLayout.getLayoutParams();
            coverLayoutMarginLayout.leftMargin = padding;
            coverLayoutMarginLayout.rightMargin = padding;
            coverLayout.setLayoutParams(coverLayoutMarginLayout);
            // All three cover images get the same corner radius of 4, passed as given.
            cover1.setRoundRadius(4);
            cover2.setRoundRadius(4);
            cover3.setRoundRadius(4);
        }

        /**
         * Hides header, avatar and relative time and shows the bottom publish time, checking each
         * view for null so a layout without it is skipped. It also keeps the column for onClick.
         */
        @Override
        public void bindExtra(Column column) {
            this.column = column;
            if (headerName != null) {
                headerName.setVisibility(View.GONE);
            }
            if (avatar != null) {
                avatar.setVisibility(View.GONE);
            }
            if (time != null) {
                time.setVisibility(View.GONE);
            }
            if (publicTimeView != null) {
                publicTimeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bind(Column column) {
            // The base bind runs first, and the lines below then overwrite the counter, category
            // and time text it set.
            super.bind(column);
            if (comments != null) {
                comments.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
            }

            if (category != null) {
                category.setText(column.getCategoryName());
            }

            if (publicTimeView != null) {
                // publicTime times 1000L is computed in long arithmetic, so a value such as
                // 1500000000 becomes 1500000000000 without int overflow before formatting.
                publicTimeView.setText(ColumnUtils.formatNumberWithUnit(column.publicTime * 1000L));
            }

            if (views != null) {
                views.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (view.getId() == ColumnRes.IdRes2.category) {
                if (view.getId() == ColumnRes.IdRes2.category) {
                    // A category tap opens the tag page only when the stored column has exactly
                    // two categories, passing the first and second ids in that order; any other
                    // count is ignored.
                    if (column != null && column.categories != null && column.categories.size() == 2) {
                        ColumnRouter.openTag(view.getContext(), column.categories.get(0).id, column.categories.get(1).id);
                    }
                }
            }
        }
    }

    /**
     * Smaller card built from createHeaderPicture(1, parent) with a single coverView. It follows
     * the large card's layout and binding, using ColumnCardViewHolder's View-suffixed fields.
     */
    private static class SmallCoverViewHolder extends ColumnCardViewHolder {
        public static SmallCoverViewHolder create(ViewGroup parent) {
            View view = ColumnItemFactory.createHeaderPicture(1, parent);
            return new SmallCoverViewHolder(view);
        }

        Column column;

        TextView publicTimeView;


        public SmallCoverViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(itemView.getResources().getColor(ColumnRes.ColorRes2.daynight_color_background_card));
            publicTimeView = (TextView) itemView.findViewById(ColumnRes.IdRes2.time_bottom);
            // Applies the same 14dp title top margin and cover side margins as the large card,
            // with the same MarginLayoutParams cast requirement.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            int padding = ColumnUtils.dpToPx(itemView.getContext(), 14);
            layoutParams.topMargin = padding;
            titleView.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams coverViewMargin = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
            coverViewMargin.leftMargin = padding;
            coverViewMargin.rightMargin = padding;
            coverView.setLayoutParams(coverViewMargin);
            coverView.setRoundRadius(4);
        }

        /**
         * Stores the column for onClick and swaps the relative time for the bottom publish time,
         * skipping any view the layout lacks.
         */
        @Override
        public void bindExtra(Column column) {
            this.column = column;
            if (headerNameView != null) {
                headerNameView.setVisibility(View.GONE);
            }
            if (avatarView != null) {
                avatarView.setVisibility(View.GONE);
            }
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
            if (publicTimeView != null) {
                publicTimeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bind(Column column) {
            // Runs the base bind before overwriting replies, category, publish time and views,
            // with the same long-arithmetic time scaling as the large card.
            super.bind(column);
            if (commentsView != null) {
                commentsView.setText(NumberFormatter.formatCountPlain(column.getReplyCount()));
            }

            if (categoryView != null) {
                categoryView.setText(column.getCategoryName());
            }

            if (publicTimeView != null) {
                publicTimeView.setText(ColumnUtils.formatNumberWithUnit(column.publicTime * 1000L));
            }

            if (viewsView != null) {
                viewsView.setText(NumberFormatter.formatCountPlain(column.getViewCount()));
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (view.getId() == ColumnRes.IdRes2.category) {
                if (view.getId() == ColumnRes.IdRes2.category) {
                    // As in the large card, only a column with exactly two categories opens the
                    // tag page, using ids in first and second order.
                    if (column != null && column.categories != null && column.categories.size() == 2) {
                        ColumnRouter.openTag(view.getContext(), column.categories.get(0).id, column.categories.get(1).id);
                    }
                }
            }
        }

    }

}
