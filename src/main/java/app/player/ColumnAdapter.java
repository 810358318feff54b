/*
 * Binds a list of Column items to one of three card holders chosen by view type, with an empty
 * holder for any other type, and routes taps to the article, tag or like handling. Every holder
 * gets the same ColumnLikeHelper. Like taps change the icon and count on screen at once, then pass
 * to that helper. The helper reports back through onLikeStateChanged, which writes the new state
 * into the Column and may refresh the row. updateLikeCount lets outside code sync state by column
 * id. A static application Context, set in the constructor, supplies strings to the static nested
 * holders, so an adapter must exist before any holder binds.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.helper.AnimationHelper;
import com.bilibili.column.helper.ColumnLikeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.base.ColumnListAdapter;
import com.bilibili.column.ui.item.ColumnCardHolder;
import com.bilibili.column.ui.item.ColumnCardViewHolder;
import com.bilibili.column.ui.item.ColumnCompactViewHolder;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnViewHolder;

import java.util.List;

public class ColumnAdapter extends ColumnListAdapter implements ColumnLikeHelper.LikeView, ColumnLikeHelper.LikeListener {

    /**
     * Static so the static nested holders can read strings without an adapter reference; it is
     * reassigned on every construction and is null until the first adapter is built.
     */
    private static Context appContext;

    private ColumnLikeHelper helper;

    public ColumnAdapter(Context context, Fragment fragment) {
        super(context);
        // The adapter is passed as both the like view and the like listener. Holders reuse this
        // same helper and read its fragment when they open an article.
        helper = new ColumnLikeHelper(this, fragment, this);
        appContext = ColumnApplication.getInstance().getApplication();
    }

    /**
     * basic params
     */
    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Both this tag and getFromType() are handed to every holder at creation and to article
     * routing, so overriding either changes what routing receives.
     */
    public String getSourceTag() {
        return "0";
    }

    public int getFromType() {
        return 0;
    }

    /**
     * Walks the list from its end backwards, joining up to howMany ids with commas, newest first.
     * With ids [5,6,7,8] and howMany 2 the result is "8,7"; with howMany 10 it is "8,7,6,5". A
     * null or empty list, or howMany 0, gives "".
     */
    public String getRecentIds(int howMany) {
        String lastColumns = "";
        if (columns != null && !columns.isEmpty() && howMany != 0) {
            StringBuilder sb = new StringBuilder();
            final int size = columns.size();
            if (size >= howMany){
                for (int i = size - 1; i >= size - howMany; i--) {
                    sb.append(String.valueOf(columns.get(i).id));
                    sb.append(",");
                }
            } else {
                for (int i = size - 1; i >= 0; i--) {
                    sb.append(String.valueOf(columns.get(i).id));
                    sb.append(",");
                }
            }
            // A negative howMany makes the first loop run zero times (for size 4 and howMany -1 it
            // starts at 3 and needs i >= 5), so the builder is empty and there is no comma to
            // strip.
            if (sb.length() < 1)
                return "";
            // Removes the trailing comma that the loops leave after the last id.
            sb.delete(sb.length() - 1, sb.length());
            lastColumns = sb.toString();
        }
        return lastColumns;
    }

    /**
     * item click
     */
    @Override
    public void onItemViewCreated(View view) {
        // Only views tagged with a Column open an article; views with any other tag or no tag are
        // ignored.
        final Object object = view.getTag();
        if (object instanceof Column) {
            final Column column = (Column) object;
            // Passes 0L here, while the comment-area taps in the holders pass -2L for the same
            // argument.
            ColumnRouter.openArticleWithSource(view.getContext(), helper.fragment, column, getFromType(), 0L, getSourceTag());
        }
    }

    @Override
    public void onLikeStateChanged(boolean liked, Column column, boolean should_notify) {
        // Acts only when the reported state differs from the Column's, so a repeated report with
        // the same state changes nothing.
        if (liked != column.isMyLike()) {
            column.likeState = liked ? 1 : 0;
            column.changeMyLikeState(liked);
            if (!should_notify) {
                // The row is refreshed only when should_notify is false. indexOf finds the row by
                // the Column's equality and returns -1 when the Column is not in the list.
                notifyItemChanged(columns.indexOf(column));
            }
        }
    }

    /**
     * Matches rows by id and changes them only when likeCount differs from the stored count. The
     * direction of the difference sets the state: with a stored 10, an incoming 11 marks the row
     * liked, 9 marks it unliked, and 10 does nothing. The stored count itself is only compared,
     * never written. The loop does not stop at the first match, so every row with that id is
     * updated.
     */
    public void updateLikeCount(long columnId, int likeCount, boolean shouldPlus) {
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column data = columns.get(i);
                if (columnId == data.id && likeCount != data.getLikeCount()) {
                    if (likeCount > data.getLikeCount()) {
                        data.likeState = 1;
                        data.changeMyLikeState(true);
                    } else {
                        data.likeState = 0;
                        data.changeMyLikeState(false);
                    }
                    if (shouldPlus) {
                        // With shouldPlus the notified position is one past the list index i.
                        notifyItemChanged(i + 1);
                    } else {
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * adapter viewholder
     */
    @Override
    public ColumnViewHolder<Column> createItemViewHolder(ViewGroup parent, int viewType) {
        ColumnViewHolder viewHolder;
        // View type 3 gives the multi-picture card, 4 the header-picture card and 999 the
        // like-feed card; any other value gives an empty holder. The holders store getFromType()
        // in their position field.
        switch (viewType) {
            case 3:
                viewHolder = CardFeedHolder.create(parent, helper, getFromType(), getSourceTag());
                break;
            case 4:
                viewHolder = ColumnAdapter.CompactFeedHolder.create(parent, helper, getFromType(), getSourceTag());
                break;
            case 999:
                viewHolder = LikeFeedHolder.create(parent, helper, getFromType(), getSourceTag());
                break;
            default:
                viewHolder = EmptyColumnViewHolder.create(parent);
        }
        return viewHolder;
    }

    /**
     * Compact holder built from the recommend layout. It keeps the bound Column so its click
     * handling can read and toggle the like state.
     */
    private static class LikeFeedHolder extends ColumnCompactViewHolder {

        private ColumnLikeHelper listener;
        /**
         * Null until bind runs. The like and comment branches of onClick use it without a null
         * check.
         */
        private Column column;
        private int position;
        private String fromTag;

        public static LikeFeedHolder create(ViewGroup parent, ColumnLikeHelper listener, int position, String fromTag) {
            return new LikeFeedHolder(ColumnItemFactory.createRecommend(2, parent), listener, position, fromTag);
        }

        public LikeFeedHolder(View itemView, ColumnLikeHelper listener, int position, String fromTag) {
            super(itemView);
            this.listener = listener;
            this.position = position;
            this.fromTag= fromTag;
        }

        @Override
        public void bind(Column data) {
            super.bind(data);
            // Stored after super.bind so the click handlers below work on the item now shown.
            this.column = data;
        }

        /**
         * The empty body means this holder does nothing in bindExtra.
         */
        @Override
        public void bindExtra(Column data) {
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs first; the id checks below then add the like, comment
            // and category actions.
            super.onClick(v);
            if (v.getId() == ColumnResources.IdRes.likes_layout || v.getId() == ColumnResources.IdRes.like_icon || v.getId() == ColumnResources.IdRes.likes) {
                // Taps from a logged-out user change nothing here beyond what super.onClick does.
                if (listener.isLoggedIn()) {
                    // The count shown is worked out from the Column's stored count, which is not
                    // changed here. An unliked item with 4 likes shows 5. A liked item with 1 like
                    // drops to 0, so the placeholder string is shown instead. A liked item with 5
                    // shows 4.
                    if (!column.isMyLike()) {
                        AnimationHelper.bounceScale(likeIconView);
                        showLiked();
                        likesView.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
                    } else {
                        showUnliked();
                        if ((column.getLikeCount() - 1) <= 0) {
                            likesView.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_like));
                        } else {
                            likesView.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
                        }
                    }
                    // Called after the screen update; the helper later reports the outcome through
                    // onLikeStateChanged.
                    listener.onLikeClick(column, column.id);
                }
            } else if (v.getId() == ColumnResources.IdRes.comments_layout) {
                ColumnRouter.openArticleWithSource(v.getContext(), listener.fragment, column, position, -2L, fromTag);
            } else if (v.getId() == ColumnResources.IdRes.category && column != null && column.categories != null && column.categories.size() == 2) {
                ColumnRouter.openTag(v.getContext(), column.categories.get(0).id, column.categories.get(1).id);
            }
        }

        /**
         * Resets the icon and sets the count text to the gray colour, undoing what showLiked
         * applies.
         */
        private void showUnliked() {
            likeIconView.setImageResource(ColumnResources.DrawableRes.ic_column_input_unlike);
            likesView.setTextColor(ColumnUtils.getColorCompat(ColumnResources.ColorRes.gray_dark));
        }

        private void showLiked() {
            likeIconView.setImageResource(ColumnResources.DrawableRes.ic_column_input_like);
            // Tints the drawable currently in the icon, so it must run after setImageResource has
            // set the liked image.
            ThemeUtils.tintDrawable(likeIconView.getContext(), likeIconView.getDrawable(), ColumnResources.ColorRes.theme_color_secondary);
            likesView.setTextColor(ThemeUtils.getThemeColor(likesView.getContext(), ColumnResources.ColorRes.theme_color_secondary));
        }
    }

    /**
     * Card holder for the multi-picture layout. bind fills in the comment, view and like counts,
     * showing placeholder text for counts of zero or less.
     */
    private static class CardFeedHolder extends ColumnCardHolder {

        private ColumnLikeHelper listener;
        private Column column;
        private int position;
        private String fromTag;

        public static CardFeedHolder create(ViewGroup parent, ColumnLikeHelper listener, int position, String fromTag) {
            return new CardFeedHolder(ColumnItemFactory.createMultiPictureForCategory(2, parent), listener, position, fromTag);
        }

        public CardFeedHolder(View itemView, ColumnLikeHelper listener, int position, String fromTag) {
            super(itemView);
            this.listener = listener;
            this.position = position;
            this.fromTag = fromTag;
        }

        @Override
        public void bindExtra(Column data) {
            // Hides the time view when the layout has one.
            if (time != null) {
                time.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Column data) {
            super.bind(data);
            this.column = data;
            // Each view is null-checked before use, so a layout that lacks one of these views
            // still binds.
            if (comments != null) {
                if (data.getReplyCount() <= 0) {
                    comments.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_comment));
                } else
                    comments.setText(NumberFormatter.formatCountPlain(data.getReplyCount()));
            }
            if (category != null) {
                // With category "Games" and 1200 views the text is "Games", then " · ", then the
                // formatted count and the read-suffix string. With 0 or fewer views it is just
                // "Games".
                String categoryNameForRead = (data.getViewCount() <= 0) ? data.getCategoryName() : data.getCategoryName() + " · " + NumberFormatter.formatCountPlain(data.getViewCount()) + appContext.getString(ColumnResources.StringRes.column_category_feed_card_read);
                category.setText(categoryNameForRead);
            }
            if (views != null) {
                views.setText(NumberFormatter.formatCountPlain(data.getViewCount()));
            }
            if (likes != null) {
                if (data.getLikeCount() <= 0) {
                    likes.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_like));
                } else
                    likes.setText(NumberFormatter.formatCountPlain(data.getLikeCount()));
            }
            // The icon state is set on every bind, so a recycled holder never keeps the previous
            // item's liked look.
            if (data.isMyLike()) {
                showLiked();
            } else {
                showUnliked();
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Same like, comment and category handling as the like-feed holder, using this
            // layout's likeIcon and likes views.
            if (v.getId() == ColumnResources.IdRes.likes_layout || v.getId() == ColumnResources.IdRes.like_icon || v.getId() == ColumnResources.IdRes.likes) {
                if (listener.isLoggedIn()) {
                    if (!column.isMyLike()) {
                        AnimationHelper.bounceScale(likeIcon);
                        showLiked();
                        // Example: an unliked item with 9 likes shows 10 before the helper is
                        // called.
                        likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
                    } else {
                        showUnliked();
                        // A count that would fall to zero or below shows the placeholder like
                        // string rather than a number.
                        if ((column.getLikeCount() - 1) <= 0) {
                            likes.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_like));
                        } else {
                            likes.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
                        }
                    }
                    listener.onLikeClick(column, column.id);
                }
            } else if (v.getId() == ColumnResources.IdRes.comments_layout) {
                ColumnRouter.openArticleWithSource(v.getContext(), listener.fragment, column, position, -2L, fromTag);
            } else if (v.getId() == ColumnResources.IdRes.category && column != null && column.categories != null && column.categories.size() == 2) {
                ColumnRouter.openTag(v.getContext(), column.categories.get(0).id, column.categories.get(1).id);
            }
        }

        private void showUnliked() {
            likeIcon.setImageResource(ColumnResources.DrawableRes.ic_column_input_unlike);
            likes.setTextColor(ColumnUtils.getColorCompat(ColumnResources.ColorRes.gray_dark));
        }

        private void showLiked() {
            likeIcon.setImageResource(ColumnResources.DrawableRes.ic_column_input_like);
            ThemeUtils.tintDrawable(likeIcon.getContext(), likeIcon.getDrawable(), ColumnResources.ColorRes.theme_color_secondary);
            likes.setTextColor(ThemeUtils.getThemeColor(likes.getContext(), ColumnResources.ColorRes.theme_color_secondary));
        }
    }

    /**
     * Holder for the header-picture layout. It binds and handles clicks the same way as the
     * multi-picture card, using the base class's differently named views.
     */
    private static class CompactFeedHolder extends ColumnCardViewHolder {

        private ColumnLikeHelper listener;
        private Column column;
        private int position;
        private String fromTag;

        public static CompactFeedHolder create(ViewGroup parent, ColumnLikeHelper listener, int position, String fromTag) {
            return new CompactFeedHolder(ColumnItemFactory.createHeaderPictureForCategory(2, parent), listener, position, fromTag);
        }

        public CompactFeedHolder(View itemView, ColumnLikeHelper listener, int position, String fromTag) {
            super(itemView);
            this.listener = listener;
            this.position = position;
            this.fromTag = fromTag;
        }

        @Override
        public void bindExtra(Column data) {
            // Hides the time view when the layout has one.
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Column data) {
            super.bind(data);
            this.column = data;
            // Zero or fewer replies shows the placeholder comment string in place of a number.
            if (commentsView != null) {
                if (data.getReplyCount() <= 0) {
                    commentsView.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_comment));
                } else
                    commentsView.setText(NumberFormatter.formatCountPlain(data.getReplyCount()));
            }
            if (categoryView != null) {
                // Adds the formatted view count and read suffix to the category name only when the
                // view count is above zero.
                String categoryNameForRead = (data.getViewCount() <= 0) ? data.getCategoryName() : data.getCategoryName() + " · " + NumberFormatter.formatCountPlain(data.getViewCount()) + appContext.getString(ColumnResources.StringRes.column_category_feed_card_read);
                categoryView.setText(categoryNameForRead);
            }
            if (viewsView != null) {
                viewsView.setText(NumberFormatter.formatCountPlain(data.getViewCount()));
            }
            if (likesView != null) {
                if (data.getLikeCount() <= 0) {
                    likesView.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_like));
                } else
                    likesView.setText(NumberFormatter.formatCountPlain(data.getLikeCount()));
            }
            // The liked or unliked look is reapplied on each bind so a reused holder matches its
            // current item.
            if (data.isMyLike()) {
                showLiked();
            } else {
                showUnliked();
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == ColumnResources.IdRes.likes_layout || v.getId() == ColumnResources.IdRes.like_icon || v.getId() == ColumnResources.IdRes.likes) {
                // Logged-out taps on the like views fall through with no change to the screen and
                // no call to the helper.
                if (listener.isLoggedIn()) {
                    if (!column.isMyLike()) {
                        AnimationHelper.bounceScale(likeIconView);
                        showLiked();
                        likesView.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() + 1)));
                    } else {
                        showUnliked();
                        if ((column.getLikeCount() - 1) <= 0) {
                            likesView.setText(appContext.getString(ColumnResources.StringRes.column_category_feed_card_like));
                        } else {
                            likesView.setText(String.valueOf(NumberFormatter.formatCountPlain(column.getLikeCount() - 1)));
                        }
                    }
                    // The helper receives the Column and its id after the screen has already shown
                    // the new count.
                    listener.onLikeClick(column, column.id);
                }
            } else if (v.getId() == ColumnResources.IdRes.comments_layout) {
                // The position field here holds the adapter's getFromType() value and is passed on
                // as the from-type argument.
                ColumnRouter.openArticleWithSource(v.getContext(), listener.fragment, column, position, -2L, fromTag);
            } else if (v.getId() == ColumnResources.IdRes.category && column != null && column.categories != null && column.categories.size() == 2) {
                ColumnRouter.openTag(v.getContext(), column.categories.get(0).id, column.categories.get(1).id);
            }
        }

        private void showUnliked() {
            likeIconView.setImageResource(ColumnResources.DrawableRes.ic_column_input_unlike);
            likesView.setTextColor(ColumnUtils.getColorCompat(ColumnResources.ColorRes.gray_dark));
        }

        /**
         * Swaps to the liked icon, then tints it and the count text with the theme secondary
         * colour.
         */
        private void showLiked() {
            likeIconView.setImageResource(ColumnResources.DrawableRes.ic_column_input_like);
            ThemeUtils.tintDrawable(likeIconView.getContext(), likeIconView.getDrawable(), ColumnResources.ColorRes.theme_color_secondary);
            likesView.setTextColor(ThemeUtils.getThemeColor(likesView.getContext(), ColumnResources.ColorRes.theme_color_secondary));
        }
    }

}
