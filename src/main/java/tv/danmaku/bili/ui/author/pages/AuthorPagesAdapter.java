/*
 * Builds an author-space page list from many section adapters and supplies layout rules keyed by
 * view type. The constructor creates every section with the same activity and data source and
 * appends them in a fixed order. spanForType gives each view type a span width, and
 * createItemDecoration gives each type its insets. HeaderItem holds the data for a section title
 * row, which HeaderViewHolder renders into a SectionHeaderView. AuthorSection and AuthorViewHolder
 * are bases that keep the context and data source, and let a holder check whether its activity's
 * space data is loaded.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.MultiSectionAdapter;
import app.player.RecyclerAdapterBase;
import app.player.RenderableSection;
import app.player.ThemeUtils;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.widget.SectionHeaderView;
import tv.danmaku.bili.utils.CountFormatter;

public class AuthorPagesAdapter extends MultiSectionAdapter {

    private Activity activity;
    private AuthorSpaceDataSource space;

    private SpaceShopModule.ShopSection accountSection;
    private SpaceVideos.SubmitVideoAdapter headerSection;
    private SpaceArticleViews.ArticleSectionAdapter cardSection;
    private SpaceAudioPages.AudioSectionAdapter tagSection;
    private UgcSeasonItems.UgcSeasonAdapter spaceSection;
    private SpaceClipViews.ClipSectionAdapter videoSection;
    private SpaceAlbumPages.AlbumSectionAdapter dynamicSection;
    private SpaceLiveModule.LiveSection listSection;

    private AuthorPageHolders.FavSectionAdapter favoriteSection;
    private SpaceBangumiPages.BangumiSectionAdapter seasonSection;
    private SpaceTagsModule.TagsSection audioSection;


    private SpaceVideos.CoinVideoAdapter commentSection;
    private SpaceVideos.LikeVideoAdapter pageSection;
    private SpaceGameModule.GameSection clipSection;

    /**
     * Each section gets the same activity and data source. appendSection is called once per field,
     * and the order of these calls is the order in which the sections are appended.
     */
    public AuthorPagesAdapter(Activity activity, AuthorSpaceDataSource space) {
        this.activity = activity;
        this.space = space;

        accountSection = new SpaceShopModule.ShopSection(activity, space);
        appendSection(accountSection);

        headerSection = new SpaceVideos.SubmitVideoAdapter(activity, space);
        appendSection(headerSection);

        cardSection = new SpaceArticleViews.ArticleSectionAdapter(activity, space);
        appendSection(cardSection);

        tagSection = new SpaceAudioPages.AudioSectionAdapter(activity, space);
        appendSection(tagSection);

        spaceSection = new UgcSeasonItems.UgcSeasonAdapter(activity, space);
        appendSection(spaceSection);

        videoSection = new SpaceClipViews.ClipSectionAdapter(activity, space);
        appendSection(videoSection);

        dynamicSection = new SpaceAlbumPages.AlbumSectionAdapter(activity, space);
        appendSection(dynamicSection);

        listSection = new SpaceLiveModule.LiveSection(activity, space);
        appendSection(listSection);

        favoriteSection = new AuthorPageHolders.FavSectionAdapter(activity, space);
        appendSection(favoriteSection);

        seasonSection = new SpaceBangumiPages.BangumiSectionAdapter(activity, space);
        appendSection(seasonSection);

        audioSection = new SpaceTagsModule.TagsSection(activity, space);
        appendSection(audioSection);

        commentSection = new SpaceVideos.CoinVideoAdapter(activity, space);
        appendSection(commentSection);

        pageSection = new SpaceVideos.LikeVideoAdapter(activity, space);
        appendSection(pageSection);

        clipSection = new SpaceGameModule.GameSection(activity, space);
        appendSection(clipSection);
    }

    /**
     * Public entry point that does nothing but call the base adapter's refresh.
     */
    public void refreshItems() {
        refresh();
    }

    // span size taken by each view type
    int spanForType(int viewType) {
        // Types 1, 2, 3, 5, 6, 7, 13, 14 and 15 take 6, the widest value here, and 9 and 11 take
        // 2, a third of that. Every other type, including unknown ones, falls through to 3, half
        // the width.
        switch (viewType) {
        case 3:
        case 2:
        case 1:
        case 5:
        case 6:
        case 13:
        case 14:
        case 15:
        case 7:
            return 6;
        case 9:
        case 11:
            return 2;
        }
        return 3;
    }

    RecyclerView.ItemDecoration createItemDecoration(Context context) {
        // Insets are given in dp and multiplied by the display density, with the int cast
        // truncating. At density 2.0 this gives 6 px small, 10 px normal and 30 px top; at 1.5 it
        // gives 4, 7 and 22.
        final float density = context.getResources().getDisplayMetrics().density;
        final int itemPaddingSmall = (int) (3 * density);
        final int itemPadding = (int) (5 * density);
        final int paddingTop = (int) (15 * density);

        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Starts from a uniform inset on all sides, then may override top and bottom. At
                // density 2.0, type 1 gets 10 px sides, 30 px top and 0 bottom. Type 2 gets 6 px
                // sides, 30 px top and 6 px bottom. Type 9 gets 10 px all round.
                int viewType = parent.getChildViewHolder(view).getItemViewType();
                if (!isSmallPadding(viewType)) {
                    outRect.set(itemPadding, itemPadding, itemPadding, itemPadding);
                } else {
                    outRect.set(itemPaddingSmall, itemPaddingSmall, itemPaddingSmall, itemPaddingSmall);
                }
                if (hasTopMargin(viewType)) {
                    outRect.top = paddingTop;
                }
                if (viewType == 1) {
                    outRect.bottom = 0;
                }
            }

            // True for types 1, 2 and 3, whose top inset is replaced by the 15 dp value.
            private boolean hasTopMargin(int viewType) {
                return viewType == 1 || viewType == 3 || viewType == 2;
            }

            // True for every type except 9, 1 and 15. Those three get the 5 dp inset and all other
            // types get the 3 dp one.
            private boolean isSmallPadding(int viewType) {
                return viewType != 9 && viewType != 1 && viewType != 15;
            }
        };
    }


    /**
     * Consumed by HeaderViewHolder.bindData. A subTitleRes of 0 means no subtitle, and titleNumber
     * is shown through CountFormatter.
     */
    static class HeaderItem {
        @StringRes
        public int titleRes;
        public View.OnClickListener clickListener;
        public int titleNumber;
        public boolean subTitleIconVisible;
        @StringRes
        public int subTitleRes;

        public HeaderItem() {
        }

        /**
         * The shorter constructors chain to the five-argument one, defaulting the icon to hidden
         * and the subtitle to 0, meaning none.
         */
        public HeaderItem(@StringRes int title, int count, View.OnClickListener click) {
            this(title, count, false, 0, click);
        }

        public HeaderItem(@StringRes int title, int count, boolean iconVisible, View.OnClickListener click) {
            this(title, count, iconVisible, 0, click);
        }

        public HeaderItem(@StringRes int title, int count, boolean iconVisible, @StringRes int sub, View.OnClickListener click) {
            titleRes = title;
            titleNumber = count;
            subTitleIconVisible = iconVisible;
            subTitleRes = sub;
            clickListener = click;
        }
    }

    abstract static class AuthorSection extends RenderableSection {
        protected Context context;
        protected AuthorSpaceDataSource space;

        AuthorSection(Context context, AuthorSpaceDataSource space) {
            this.context = context;
            this.space = space;
        }
    }

    abstract static class AuthorViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        public AuthorViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Resolves the context to its activity through ThemeUtils. Returns true only when that
         * activity implements AuthorSpaceDataSource and reports isLoaded; any other activity, or
         * none, gives false.
         */
        static boolean isInSpace(Context context) {
            Activity activity = ThemeUtils.getActivity(context);
            if (activity instanceof AuthorSpaceDataSource) {
                return ((AuthorSpaceDataSource) activity).isLoaded();
            }
            return false;
        }
    }

    static class HeaderViewHolder extends AuthorViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static View createView(ViewGroup root) {
            View itemView = new SectionHeaderView(root.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            return itemView;
        }

        public static HeaderViewHolder create(ViewGroup root) {
            return new HeaderViewHolder(createView(root));
        }

        @Override
        public void bindData(Object data) {
            // Null also fails the instanceof test, so any non-HeaderItem value leaves the view as
            // it was.
            if (data == null || !(data instanceof HeaderItem)) return;
            HeaderItem header = (HeaderItem) data;
            Context context = itemView.getContext();
            SectionHeaderView headerView = (SectionHeaderView) itemView;
            headerView.setTitle(context.getString(header.titleRes));
            headerView.setTitleNumber(CountFormatter.formatCount(header.titleNumber, null));

            // Subtitle and icon are set in both branches because holders are recycled. Skipping an
            // else branch would leave the previous row's subtitle or icon showing.
            if (header.subTitleRes == 0) {
                headerView.setSubTitle(null);
            } else {
                headerView.setSubTitle(context.getString(header.subTitleRes));
            }

            if (header.subTitleIconVisible) {
                headerView.setSubTitleIcon(R.drawable.ic_invisible);
            } else {
                headerView.setSubTitleIcon(0);
            }

            // The click listener is replaced on every bind, and is set to null when the item has
            // none.
            headerView.setIndicatorVisibility(View.VISIBLE);
            itemView.setOnClickListener(header.clickListener);
        }
    }
}
