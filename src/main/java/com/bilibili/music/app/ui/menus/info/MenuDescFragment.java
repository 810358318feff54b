/*
 * Shows the description page of a song menu or album: a collapsing header with a blurred
 * background and cover, then a list whose first row holds the title, intro, tags and album or
 * creator details, followed by rows of related bangumi. The fragment creates a MenuInfoPresenter
 * for menuId in onViewCreated and starts a refresh, and the presenter answers through showMenu,
 * showBangumis or showError on the main thread. The menu and bangumis fields are shared by the
 * header views and both view holders, so each notifyDataSetChanged rebinds every row from them.
 * Scrolling near the end of the list asks the presenter for further bangumi pages.
 */
package com.bilibili.music.app.ui.menus.info;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import app.player.ImageRequestBuilder2;
import app.player.LoadMoreScrollListener3;
import app.player.MusicRouter;
import app.player.PageAnnotation;
import app.player.R;

import com.bilibili.magicasakura.widgets.TintAppBarLayout;
import com.bilibili.magicasakura.widgets.TintToolbar;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.AvLinkifier;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.menus.Bangumi;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuInfo;
import com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.music.app.ui.view.MusicSpanTextView;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;
import tv.danmaku.bili.widget.FlowLayoutParams;

@PageAnnotation(name = "menuDesc")
public class MenuDescFragment extends MusicFragment implements LoadMoreScrollListener3.LoadMoreCallback, MenuInfoContract.MenuInfoView {
    private TintToolbar toolbar;
    private TintAppBarLayout appBar;

    /**
     * Read only in onViewCreated, where the presenter copies it, so it must be set before the view
     * is created, for example by MenuDescPager's bind or restoreInstance; later changes do not
     * reach the presenter.
     */
    long menuId;

    private RecyclerView recyclerView;
    private LoadingErrorEmptyView loadingView;

    private ConstraintLayout coverLayout;
    private SimpleDraweeView headBackground;//背景图
    private SimpleDraweeView coverImage;//封面
    private SimpleDraweeView albumCover;//封面
    private ImageView mask;
    private ImageView albumMask;
    private TextView payTag;//付费

    private MenuInfoContract.Presenter presenter;

    /**
     * Null until the first successful refresh; while it is null the adapter reports no rows and
     * updateViews does nothing.
     */
    private MenuInfo menu;
    /**
     * Accumulates pages of related bangumi: cleared when a first page arrives and appended to on
     * later pages. Adapter row n (n of at least 1) shows element n - 1.
     */
    private List<Bangumi> bangumis = new ArrayList<>();
    private Adapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The page lays out its own TintToolbar inside the app bar, so the base toolbar is hidden
        // and the status bar is set to immersive.
        setShowToolbar(false);
        applyStatusBarMode();
        setStatusBarMode(StatusBarMode.IMMERSIVE);
    }

    @Override
    protected String getPageTitle2() {
        return getString(R.string.music_song_menu_desc);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up before the adapter and the scroll listener touch recyclerView.
        initViews(view);

        adapter = new Adapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The listener gets this fragment as its callback, whose loadMore, hasMore and isLoading
        // all forward to the presenter.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener3(true, this));

        // The presenter keeps its own copy of menuId from this point on.
        presenter = new MenuInfoPresenter(this, menuId);
        presenter.attach();

        // The loading view stays until showMenu hides it or showError replaces it with a retry
        // state.
        showLoading();
        presenter.refresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout parent) {
        return inflater.inflate(R.layout.music_fragment_menu_desc, parent, false);
    }

    private void updateViews() {
        if (menu != null) {
            if (getContext() != null) {
                // The sharp cover, converted by ImageUrlUtils.toLargeImageUrl, goes into
                // albumCover for albums and coverImage otherwise; the context check skips it when
                // the fragment has no context.
                ImageLoader.INSTANCE.load(ImageUrlUtils.toLargeImageUrl(getContext(), menu.coverUrl), isAlbum() ? albumCover : coverImage);
            }

            // The header background uses the same cover URL, blurred by Fresco's
            // IterativeBoxBlurPostProcessor with 2 iterations and radius 50.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(menu.coverUrl))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(2, 50))
                    .build();

            // Passing the current controller through setOldController lets Fresco reuse it rather
            // than start from scratch.
            DraweeController controller = ImageRequestBuilder2
                    .newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .setOldController(headBackground.getController())
                    .build();

            headBackground.setController(controller);
            // Each view here gets its visibility set in both directions, so no state from an
            // earlier bind is left behind; albums show albumCover and albumMask, other menus
            // coverImage and mask.
            payTag.setVisibility(AlbumFlagChecker.isPaid(menu.menuAttr) ? View.VISIBLE : View.GONE);
            mask.setVisibility(isAlbum() ? View.GONE : View.VISIBLE);
            coverImage.setVisibility(isAlbum() ? View.GONE : View.VISIBLE);
            albumCover.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
            albumMask.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        loadingView = view.findViewById(R.id.lee);
        appBar = view.findViewById(R.id.app_bar);
        coverLayout = view.findViewById(R.id.layout_cover);
        toolbar = view.findViewById(R.id.nav_top_bar);
        headBackground = view.findViewById(R.id.head_background);
        coverImage = view.findViewById(R.id.iv_cover);
        mask = view.findViewById(R.id.iv_mask);
        albumMask = view.findViewById(R.id.iv_album_mask);
        payTag = view.findViewById(R.id.tv_pay_tag);
        albumCover = view.findViewById(R.id.iv_album_cover);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fraction of the collapsible height still open, measured against the scroll range
                // minus the toolbar height. Example: range 600 and toolbar 100 give 500; offset
                // -250 yields 1 - 250/500 = 0.5, so the cover is half faded and half scaled, and
                // at offset -500 it reaches 0.
                float i = 1f - ((float) (Math.abs(offset)) / ((float) appBarLayout.getTotalScrollRange() - toolbar.getHeight()));
                coverLayout.setAlpha(i);
                coverLayout.setAlpha(i);
                coverLayout.setScaleX(i);
                coverLayout.setScaleY(i);
            }
        });
    }

    @Override
    public void setPresenter(MenuInfoContract.Presenter presenter) {

    }

    /**
     * Called directly from onViewCreated; showLoading and hideLoading are not part of
     * MenuInfoView.
     */
    public void showLoading() {
        loadingView.showLoading(null);
    }

    @Override
    public void showError() {
        // Retry runs the full refresh again, which resets paging to page 1.
        loadingView.showError(null, () -> presenter.refresh());
    }

    @Override
    public void showMenu(MenuInfo menu) {
        // Header visuals are updated before the adapter refresh; the first notifyDataSetChanged
        // after menu becomes non-null is what takes getItemCount from 0 to at least 1.
        this.menu = menu;
        hideLoading();
        updateViews();
        adapter.notifyDataSetChanged();
    }

    public void hideLoading() {
        loadingView.hideAnimated();
    }

    @Override
    public void showBangumis(List<Bangumi> bangumis, boolean first) {
        // first is true for the page that comes with refresh, so a retry replaces earlier items
        // instead of duplicating them.
        if (first) {
            this.bangumis.clear();
        }

        this.bangumis.addAll(bangumis);
        // This also rebinds the header, which matters because InfoViewHolder.bind shows the
        // bangumi heading only when this list is non-empty, and showMenu runs before showBangumis,
        // so the header's first bind still sees an empty list.
        adapter.notifyDataSetChanged();

    }

    // menu type 5 is an album
    private boolean isAlbum() {
        return menu != null && menu.type == 5;
    }

    // menu type 6 shows no author or tag section
    private boolean isSpecialMenu() {
        return menu != null && menu.type == 6;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's pending subscriptions so no callback reaches views that no longer
        // exist.
        presenter.detach();
    }

    @Override
    public void loadMore() {
        presenter.loadMore();
    }

    @Override
    public boolean hasMore() {
        return presenter.hasMore();
    }

    @Override
    public boolean isLoading() {
        return presenter.isLoading();
    }

    /**
     * Row 0 is the info header once menu is set, and every later row is a bangumi. Example: with 3
     * bangumis getItemCount is 4 and row 2 binds bangumis.get(1).
     */
    class Adapter extends RecyclerView.Adapter {


        @Override
        public int getItemViewType(int position) {
            // Type 1 is the header and type 2 a bangumi row; while menu is null the count is 0, so
            // no row at position 0 is ever bound as type 2.
            if (menu != null && position == 0) {
                return 1;
            }

            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 1:

                    viewHolder = new InfoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.music_item_menu_desc, parent, false));
                    break;

                case 2:
                    BangumiViewHolder holder = new BangumiViewHolder(LayoutInflater.from(getContext())
                            .inflate(R.layout.music_item_album_associate_bangumi, parent, false));
                    // The handler reads the holder's adapter position at tap time rather than a
                    // bound index, and subtracts 1 to skip the header row.
                    holder.itemView.setOnClickListener(v -> {
                        // Opens that bangumi's season page through MusicRouter with fixed query
                        // parameters, then reports a click event.
                        MusicRouter.open(getContext(), Uri.parse("http://www.bilibili.com/bangumi/play/ss" + bangumis.get(holder.getAdapterPosition() - 1).seasonId)
                                .buildUpon().appendQueryParameter("intentFrom", "38")
                                .appendQueryParameter("from_spmid", "music.music-album-work.0.0")
                                .build(), false);
                        DataStatistics.getInstance().reportEvent("menu_desc_click_bangumi");
                    });

                    viewHolder = holder;
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again from the position, matching the holder that
            // onCreateViewHolder built for it.
            int type = getItemViewType(position);

            switch (type) {
                case 1:
                    InfoViewHolder vh = (InfoViewHolder) holder;
                    vh.bind();
                    break;
                case 2:
                    BangumiViewHolder vh2 = (BangumiViewHolder) holder;
                    // Shifted by one to skip the header row.
                    vh2.bind(position - 1);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // No rows appear until the menu loads, even if bangumis have already arrived; after
            // that the header adds one row.
            return menu == null ? 0 : bangumis.size() + 1;
        }
    }


    /**
     * Binds the single header row straight from the fragment's menu and bangumis fields and keeps
     * no data of its own.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private MusicSpanTextView descView;
        private FlowLayout tagsLayout;
        private TextView creatorView;
        //作者信息
        private View moreLayout;
        private View creatorLayout;
        private TextView authorView;
        private TextView projectView;
        private TextView publishTimeView;
        private TextView publishCompanyView;
        //番剧
        private View bangumiSpace;
        private TextView bangumiTitleView;

        public InfoViewHolder(View view) {
            super(view);

            authorView = view.findViewById(R.id.tv_author);
            projectView = view.findViewById(R.id.tv_project);
            publishCompanyView = view.findViewById(R.id.tv_publish_company);
            publishTimeView = view.findViewById(R.id.tv_publish_time);
            titleView = view.findViewById(R.id.tv_title);
            descView = view.findViewById(R.id.tv_desc);
            tagsLayout = view.findViewById(R.id.tagsView);
            creatorView = view.findViewById(R.id.tv_creator);
            bangumiSpace = view.findViewById(R.id.bangumi_space);
            bangumiTitleView = view.findViewById(R.id.bangumi_title);
            creatorLayout = view.findViewById(R.id.layout_creator);
            moreLayout = view.findViewById(R.id.layout_more);
        }

        void bind() {

            if (menu == null) {
                 return;
            }

            titleView.setText(menu.title);
            // An empty or null intro falls back to a placeholder string; otherwise the intro is
            // passed through AvLinkifier.linkifyAvNumbers.
            descView.setText(TextUtils.isEmpty(menu.intro) ? getString(R.string.music_no_menu_desc) : AvLinkifier.getInstance().linkifyAvNumbers(getContext(), menu.intro));
            if (isSpecialMenu()) {
                moreLayout.setVisibility(View.GONE);
            } else {
                // Albums show author, project, publish time and publisher; other menus show the
                // creator row only when uname is non-empty.
                publishTimeView.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
                publishCompanyView.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
                authorView.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
                projectView.setVisibility(isAlbum() ? View.VISIBLE : View.GONE);
                creatorLayout.setVisibility(isAlbum() ? View.GONE : TextUtils.isEmpty(menu.uname) ? View.GONE : View.VISIBLE);
                // The bangumi heading follows the current list size, so it appears once
                // showBangumis delivers a non-empty page and the header is bound again.
                bangumiSpace.setVisibility(bangumis.size() > 0 ? View.VISIBLE : View.GONE);
                bangumiTitleView.setVisibility(bangumis.size() > 0 ? View.VISIBLE : View.GONE);
                // The header is bound again on each notifyDataSetChanged, so old tag views are
                // removed first; without this the tags would pile up on every bind.
                tagsLayout.removeAllViews();
                for (MenuCategory.MenuSubCategory menuSubCategory : menu.tags) {

                    ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.music_item_menu_desc_category, tagsLayout, false);
                    TextView categoryView = viewGroup.findViewById(R.id.cate_title);

                    categoryView.setOnClickListener(v -> {
                        // Each tag opens the menu list for its category and item, labelled album
                        // or menu by the current type; each lambda captures its own loop variable.
                        MenusContainerFragment.open(getContext(), menuSubCategory.cateId, menuSubCategory.itemId, menuSubCategory.itemVal, isAlbum() ? "album" : "menu");
                    });
                    FlowLayoutParams params = new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewGroup.setLayoutParams(params);
                    categoryView.setText(menuSubCategory.itemVal);
                    tagsLayout.addView(viewGroup);
                }
                if (isAlbum()) {

                    authorView.setText(getString(R.string.music_album_desc_author, menu.mbnames));

                    projectView.setText(getString(R.string.music_album_desc_project, menu.originalWorks));

                    // pubTime is scaled by 1000 before formatting as yyyy-MM-dd; the 1000L makes
                    // the product a long.
                    publishTimeView.setText(getString(R.string.music_album_desc_pubtime, TimeFormatUtils.formatWithPattern(menu.pubTime * 1000L, "yyyy-MM-dd")));

                    publishCompanyView.setText(getString(R.string.music_album_desc_puber, menu.publisher));

                } else {
                    // The text is set only while creatorView itself is visible; this method
                    // changes only creatorLayout's visibility, never creatorView's.
                    if (creatorView.getVisibility() == View.VISIBLE) {
                        creatorView.setText(menu.uname);
                    }
                }
            }
        }
    }


    /**
     * Binds one related bangumi row from the fragment's bangumis list at the index passed by the
     * adapter.
     */
    class BangumiViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView coverView;
        private TextView titleView;
        private TextView playCountView;
        private TextView favoriteCountView;
        private TextView scoreView;
        private TextView voteCountView;
        private TextView typeView;
        private TextView fenView;

        public BangumiViewHolder(View v) {
            super(v);

            coverView = v.findViewById(R.id.iv_cover);
            titleView = v.findViewById(R.id.tv_title);
            playCountView = v.findViewById(R.id.tv_play_count);
            favoriteCountView = v.findViewById(R.id.tv_favo_count);
            scoreView = v.findViewById(R.id.tv_score);
            voteCountView = v.findViewById(R.id.tv_vote_count);
            typeView = v.findViewById(R.id.tv_type);
            fenView = v.findViewById(R.id.tv_fen);

        }

        void bind(int position) {
            final Bangumi bangumi = bangumis.get(position);

            ImageLoader.INSTANCE.load(bangumi.cover, coverView);
            titleView.setText(bangumi.title);
            playCountView.setText(NumberFormatter.formatCount(bangumi.playCount));
            favoriteCountView.setText(NumberFormatter.formatCount(bangumi.followCount));

            // Rows are recycled, so both branches set the visibility of the score, vote count and
            // fen views explicitly; without a rating all three are hidden.
            if (bangumi.rating == null) {
                scoreView.setVisibility(View.GONE);
                voteCountView.setVisibility(View.GONE);
                fenView.setVisibility(View.GONE);
            } else {
                scoreView.setVisibility(View.VISIBLE);
                voteCountView.setVisibility(View.VISIBLE);
                fenView.setVisibility(View.VISIBLE);
                scoreView.setText(String.valueOf(bangumi.rating.score));
                // The vote count is formatted by NumberFormatter.formatCount before it is put into
                // the string resource.
                voteCountView.setText(getString(R.string.music_bangumi_vote_count, NumberFormatter.formatCount(bangumi.rating.count)));
            }

            typeView.setText(bangumi.seasonTypeName);
        }
    }
}
