/*
 * Builds the shop entry of an author space page. ShopSection shows one row when the data source
 * holds a Mall with both a link and a name, unless teenager mode restricts "mall", and passes that
 * Mall as the row's data. ShopEntryViewHolder shows the name and icon and keeps the Mall on its
 * item view. On tap it opens the Mall uri, logs a testable event and, when the context is an
 * AuthorSpaceDataSource, sends a bar click.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.RecyclerAdapterBase.ViewHolderBase;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;
import app.player.UriOpener;

import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpace;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorViewHolder;

public final class SpaceShopModule {
    public static class ShopEntryViewHolder extends AuthorViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView action;
        private ImageView icon;

        public ShopEntryViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            action = (TextView) v.findViewById(R.id.action);
            icon = (ImageView) v.findViewById(R.id.icon);
            // The whole row is clickable; onClick finds the Mall through the view tag set in
            // bindData.
            v.setOnClickListener(this);
            Context ctx = v.getContext();
            // The right arrow is a vector drawable tinted with the theme's secondary color and
            // drawn at the end of the action text.
            Drawable arrow = VectorDrawableCompat.create(ctx.getResources(), R.drawable.ic_vector_arrow_right, ctx.getTheme());
            arrow = ThemeUtils.tintDrawable(arrow, ThemeUtils.getThemeColor(ctx, R.color.theme_color_secondary));
            action.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        }

        @Override
        public void bindData(Object data) {
            // The instanceof check on its own already rejects null.
            if (data != null && data instanceof BiliSpace.Mall) {
                BiliSpace.Mall item = (BiliSpace.Mall) data;
                name.setText(item.name);
                // An empty icon URL skips loading, so the icon view keeps whatever it showed
                // before.
                if (!TextUtils.isEmpty(item.icon)) {
                    ImageLoader.getInstance().loadImage(item.icon, icon);
                }
                // This tag is what onClick reads; a tap before a Mall has been bound finds no Mall
                // and does nothing.
                this.itemView.setTag(item);
            }
        }

        @Override
        public void onClick(View v) {
            Context ctx = v.getContext();
            if (ctx != null) {
                Object object = v.getTag();
                if (object instanceof BiliSpace.Mall) {
                    BiliSpace.Mall mall = (BiliSpace.Mall) object;
                    UriOpener.openUri(ctx, mall.uri);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "15", "1", "1"));
                    // The bar click carries the mall uri and is sent only when the context itself
                    // is an AuthorSpaceDataSource.
                    if (ctx instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportBarClick(((AuthorSpaceDataSource) ctx).getMid(), SpaceReportHelper.SpaceModeEnum.SHOP.type, mall.uri);
                    }
                }
            }
        }

        static ShopEntryViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ShopEntryViewHolder(inflater.inflate(R.layout.bili_app_list_item_author_space_shop_entry_item, parent, false));
        }
    }

    static class ShopSection extends AuthorSection {
        ShopSection(Context context, AuthorSpaceDataSource dataSource) {
            super(context, dataSource);
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // Type 2 is the only type getItemViewType returns; anything else gets null.
            switch (viewType) {
                case 2:
                    return ShopEntryViewHolder.create(parent);
            }
            return null;
        }

        @Override
        public Object getItem2(int position) {
            LoadResult<BiliSpace.Mall> mallResult = getMallState();
            // The position is ignored because there is at most one row; a missing state yields
            // null.
            return mallResult == null ? null : mallResult.value;
        }

        // shown only when the shop has both a link and a name
        @Override
        public int getCount5() {
            return TeenagerModeManager.getInstance().isRestricted("mall") ? 0 : getMallState() != null && !getMallState().hasError && getMallState().value != null
                    && !TextUtils.isEmpty(getMallState().value.uri) && !TextUtils.isEmpty(getMallState().value.name) ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        private LoadResult<BiliSpace.Mall> getMallState() {
            // A null data source yields null state, which makes getCount5 return 0 and getItem2
            // return null.
            return space == null ? null : space.getMallList();
        }
    }
}
