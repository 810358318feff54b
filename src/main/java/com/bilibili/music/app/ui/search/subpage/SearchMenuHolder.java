/*
 * Binds one search-result menu entry into a list row: it loads the cover, picks one of two
 * background and cover geometries by menu type, shows a paid tag only in the album style, fills in
 * the title and counts, and sends clicks to the menu detail page. The constructor looks up the
 * row's views and builds five ConstraintLayout parameter sets once. bindItem then puts those
 * shared objects onto the views on every bind, so a recycled row switches style without allocating
 * new params. A click reports a statistics event chosen by where the row is hosted, then opens the
 * detail URI through the item's page router.
 */
package com.bilibili.music.app.ui.search.subpage;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ContextItem;
import app.player.ItemViewHolder2;
import app.player.R2;

import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.DensityUtils;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.search.SearchResult;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.facebook.drawee.view.SimpleDraweeView;

class SearchMenuHolder extends ItemViewHolder2<ContextItem<SearchResult.MenuItem>> {

    /**
     * The holder's view must be inflated from this layout, because the constructor looks up every
     * one of its ids in it.
     */
    public static final int layoutRes = R2.layout.music_item_search_menu;

    private final ImageView bgImage;
    private final SimpleDraweeView cover;
    private final TextView titleView;
    private final TextView countView;
    private final TextView playCountView;
    private final TextView favorCountView;
    private final View payTag;

    private final ConstraintLayout.LayoutParams albumBgLayout;
    private final ConstraintLayout.LayoutParams albumCoverLayout;
    private final ConstraintLayout.LayoutParams songBgLayout;
    private final ConstraintLayout.LayoutParams songCoverLayout;
    private final ConstraintLayout.LayoutParams payTagLayout;

    SearchMenuHolder(View itemView) {
        super(itemView);
        bgImage = (ImageView) itemView.findViewById(R2.id.menu_bg);
        cover = (SimpleDraweeView) itemView.findViewById(R2.id.cover);
        titleView = (TextView) itemView.findViewById(R2.id.title);
        countView = (TextView) itemView.findViewById(R2.id.count);
        playCountView = (TextView) itemView.findViewById(R2.id.play_count);
        favorCountView = (TextView) itemView.findViewById(R2.id.favor_count);
        payTag = itemView.findViewById(R2.id.pay_tag);

        // Album background is 71.28 by 66 dp, anchored to the row's top-left corner. With a 60 dp
        // cover and a 3 dp left margin, 71.28 - 63 = 8.28 dp of background shows to the right of
        // the cover.
        albumBgLayout = new ConstraintLayout.LayoutParams(
                DensityUtils.dpToPx(itemView.getContext(), 71.28f),
                DensityUtils.dpToPx(itemView.getContext(), 66f));
        albumBgLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        albumBgLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

        // Tying both the top and the bottom to the background centres the cover vertically, so 66
        // - 60 leaves 3 dp above and 3 dp below, matching the 3 dp left margin.
        albumCoverLayout = new ConstraintLayout.LayoutParams(
                DensityUtils.dpToPx(itemView.getContext(), 60f),
                DensityUtils.dpToPx(itemView.getContext(), 60f));
        albumCoverLayout.topToTop = R2.id.menu_bg;
        albumCoverLayout.leftToLeft = R2.id.menu_bg;
        albumCoverLayout.bottomToBottom = R2.id.menu_bg;
        albumCoverLayout.leftMargin = DensityUtils.dpToPx(itemView.getContext(), 3f);

        // Song-menu background is a 66 dp square at the same top-left anchor as the album one.
        songBgLayout = new ConstraintLayout.LayoutParams(
                DensityUtils.dpToPx(itemView.getContext(), 66f),
                DensityUtils.dpToPx(itemView.getContext(), 66f));
        songBgLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        songBgLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

        // The song cover has no top constraint, so it sits in the background's bottom-left corner:
        // all 6 dp of slack appears above it and none to its left.
        songCoverLayout = new ConstraintLayout.LayoutParams(
                DensityUtils.dpToPx(itemView.getContext(), 60f),
                DensityUtils.dpToPx(itemView.getContext(), 60f));
        songCoverLayout.leftToLeft = R2.id.menu_bg;
        songCoverLayout.bottomToBottom = R2.id.menu_bg;
        songCoverLayout.leftMargin = 0;

        // The pay tag is 32 by 18 dp and hangs from the background's top-right corner, 5.28 dp in
        // from the right edge. These params are applied only when the tag is shown.
        payTagLayout = new ConstraintLayout.LayoutParams(DensityUtils.dpToPx(itemView.getContext(), 32f),
                DensityUtils.dpToPx(itemView.getContext(), 18f));
        payTagLayout.topToTop = R2.id.menu_bg;
        payTagLayout.rightToRight = R2.id.menu_bg;
        payTagLayout.rightMargin = DensityUtils.dpToPx(itemView.getContext(), 5.28f);
    }

    @Override
    public void bindItem(final ContextItem<SearchResult.MenuItem> item) {
        final SearchResult.MenuItem menu = item.data;
        // Both branches below set the params and the background image, so nothing from an earlier
        // bind of a recycled row carries over.
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), menu.cover), cover);

        // menu type 5 is shown with the album background
        if (menu.menuType == 5) {
            bgImage.setLayoutParams(albumBgLayout);
            cover.setLayoutParams(albumCoverLayout);
            bgImage.setImageResource(R2.drawable.music_bg_album_small);
            // Paid status is read from the attribute flags. Hiding the tag with INVISIBLE rather
            // than GONE keeps its slot in the layout.
            if (AlbumFlagChecker.isPaid(menu.menuAttr)) {
                payTag.setVisibility(View.VISIBLE);
                payTag.setLayoutParams(payTagLayout);
            } else {
                payTag.setVisibility(View.INVISIBLE);
            }
        } else {
            bgImage.setLayoutParams(songBgLayout);
            cover.setLayoutParams(songCoverLayout);
            bgImage.setImageResource(R2.drawable.music_bg_song_menu_item);
            payTag.setVisibility(View.INVISIBLE);
        }

        // Title highlighting and the three formatted counts are the same for both styles.
        titleView.setText(TextSpanHelper.highlightKeywords(itemView.getContext(), menu.title));
        countView.setText(itemView.getContext().getString(R2.string.music_search_menu_song_count, NumberFormatter.formatCount(menu.musicCount)));
        playCountView.setText(NumberFormatter.formatCount(menu.playCount));
        favorCountView.setText(itemView.getContext().getString(R2.string.music_search_menu_song_favored, NumberFormatter.formatCount(menu.favorCount)));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose parent is a RecyclerView reports the menu-click event; the same row
                // placed in any other parent reports a different event.
                if (v.getParent() instanceof RecyclerView) {
                    DataStatistics.getInstance().reportEvent("search_click_menu");
                } else {
                    DataStatistics.getInstance().reportEvent("search_empty_reco");
                }

                // The router may be gone by the time of the click, and then the click only records
                // the event.
                PageRouter pageRouter = item.contextRef.get();
                if (pageRouter != null) {
                    pageRouter.openUri("bilibili://music/menu/detail/" + menu.id);
                }
            }
        });
    }
}
