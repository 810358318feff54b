/*
 * Shows favorited column articles as cards, choosing one of two card holders by the int passed to
 * createItemViewHolder and an empty holder for any other value. When an item view is created with
 * a favorite as its tag, the favorite's link is opened through ColumnRouter, gaining a from
 * parameter if it has none. Binding an item hands the column to the registered click listener.
 * Both holders hide the author, time, view and comment fields and put the favorite time in the
 * category slot.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnFavorite;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.base.ColumnListAdapter;
import com.bilibili.column.ui.item.ColumnCardHolder;
import com.bilibili.column.ui.item.ColumnCardViewHolder;
import com.bilibili.column.ui.item.ColumnItemFactory;
import com.bilibili.column.ui.item.ColumnViewHolder;

public class ColumnFavoriteAdapter extends ColumnListAdapter {
    /**
     * Optional; while it is null, onBindItem does nothing.
     */
    private ColumnClickListener listener;

    public interface ColumnClickListener {
        void onColumnClick(Column column);
    }

    public ColumnFavoriteAdapter(Context context) {
        super(context);
    }

    /**
     * Its value "0" becomes the from query parameter that onItemViewCreated appends.
     */
    public String ensureLoggedIn() {
        return "0";
    }

    @Override
    public ColumnViewHolder<Column> createItemViewHolder(ViewGroup parent, int position) {
        // The position argument acts as a selector: 3 gives the multi-picture card, 4 the
        // header-picture card, and anything else an empty holder cast to the column holder type.
        switch (position) {
            case 3:
                return FavoriteHolder.create(parent);
            case 4:
                return FavoriteCompactHolder.create(parent);
            default:
                return (ColumnViewHolder<Column>) EmptyColumnViewHolder.create(parent);
        }
    }

    @Override
    public void onItemViewCreated(View view) {
        // Only views tagged with a ColumnFavorite open a link; other tags and a null tag are
        // ignored.
        Object object = view.getTag();
        if (object instanceof ColumnFavorite) {
            ColumnFavorite columnFavorite = (ColumnFavorite) object;
            Uri uri = Uri.parse(columnFavorite.uri);
            if (TextUtils.isEmpty(uri.getQueryParameter("from"))) {
                Uri.Builder builder = uri
                        .buildUpon()
                        .appendQueryParameter("from", String.valueOf(ensureLoggedIn()));
                ColumnRouter.openUri(view.getContext(),
                        builder.build().toString());
            } else {
                ColumnRouter.openUri(view.getContext(),
                        columnFavorite.uri);
            }
        }
    }

    @Override
    public void onBindItem(Column column) {
        if (listener != null) {
            listener.onColumnClick(column);
        }
    }

    public void setListener(ColumnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Multi-picture card whose title is pushed 14dp down and whose extra fields are hidden.
     */
    private static class FavoriteHolder extends ColumnCardHolder {
        public static FavoriteHolder create(ViewGroup parent) {
            return new FavoriteHolder(ColumnItemFactory.createMultiPicture(2, parent));
        }

        public FavoriteHolder(View itemView) {
            super(itemView);
            // The cast assumes the title's layout params carry margins; any other params type
            // would throw ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            layoutParams.topMargin = ColumnUtils.dpToPx(itemView.getContext(), 14);
            title.setLayoutParams(layoutParams);
        }

        @Override
        public void bindExtra(Column data) {
            if (comments != null) comments.setVisibility(View.GONE);
            if (headerName != null) headerName.setVisibility(View.GONE);
            if (avatar != null) avatar.setVisibility(View.GONE);
            if (time != null) time.setVisibility(View.GONE);
            if (views != null) views.setVisibility(View.GONE);
        }

        @Override
        public void bind(Column data) {
            // The base binding runs first, so the category text set below is the last value
            // written.
            super.bind(data);

            if (category != null) {
                category.setText(ColumnApplication.getInstance().getApplication().getString(
                        ColumnRes.StringRes2.column_article_favorite,
                        ColumnUtils.formatNumber(data.favoriteTime * 1000L)));
            }
        }
    }

    /**
     * Header-picture variant with the same 14dp title offset, hidden fields and favorite-time
     * category as FavoriteHolder, using the view-suffixed field names of its base class.
     */
    private static class FavoriteCompactHolder extends ColumnCardViewHolder {
        public static FavoriteCompactHolder create(ViewGroup parent) {
            return new FavoriteCompactHolder(ColumnItemFactory.createHeaderPicture(2, parent));
        }

        public FavoriteCompactHolder(View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = ColumnUtils.dpToPx(itemView.getContext(), 14);
            titleView.setLayoutParams(layoutParams);
        }

        @Override
        public void bindExtra(Column data) {
            if (commentsView != null) commentsView.setVisibility(View.GONE);
            if (headerNameView != null) headerNameView.setVisibility(View.GONE);
            if (avatarView != null) avatarView.setVisibility(View.GONE);
            if (timeView != null) timeView.setVisibility(View.GONE);
            if (viewsView != null) viewsView.setVisibility(View.GONE);
        }

        @Override
        public void bind(Column data) {
            super.bind(data);

            if (categoryView != null) {
                categoryView.setText(ColumnApplication.getInstance().getApplication().getString(
                        ColumnRes.StringRes2.column_article_favorite,
                        ColumnUtils.formatNumber(data.favoriteTime * 1000L)));
            }
        }
    }

}
