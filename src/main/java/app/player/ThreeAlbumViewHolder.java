/*
 * Binds a home-page row of up to three album menus, each with cover, title, subtitle, play count
 * and a paid tag. ThreeAlbumItem reuses SongMenuItem's storage with type 3 and changes only the
 * view type. The constructor sizes the paid-tag margins from the screen width when each holder is
 * built. bindItem fills the visible slots, hides the rest, and after layout installs a touch
 * delegate that splits the item into three equal columns matched to the three menu views.
 */
package app.player;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.DensityUtils;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.ui.home.MusicHomeContract;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThreeAlbumViewHolder extends ItemViewHolder2<ThreeAlbumViewHolder.ThreeAlbumItem> {

    public static final int layoutRes = R.layout.music_item_home_3_album;
    private final ImageView[] covers;
    private final View[] menuViews;
    private final TextView[] titles;
    private final TextView[] playCounts;
    private final TextView[] subtitles;
    private final View[] payTags;

    public static class ThreeAlbumItem extends ThreeSongMenuViewHolder.SongMenuItem {

        /**
         * Through the superclass constructor, a null menus list leaves the item empty, with type 0
         * and no home view.
         */
        public ThreeAlbumItem(List<MenuListPage.Menu> menus, MusicHomeContract.HomeView homeView) {
            super(menus, 3, homeView);
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }

    public ThreeAlbumViewHolder(View itemView) {
        super(itemView);

        covers = new ImageView[]{
                (ImageView) itemView.findViewById(R.id.cover1),
                (ImageView) itemView.findViewById(R.id.cover2),
                (ImageView) itemView.findViewById(R.id.cover3)
        };

        menuViews = new View[]{
                itemView.findViewById(R.id.menu1),
                itemView.findViewById(R.id.menu2),
                itemView.findViewById(R.id.menu3)
        };

        titles = new TextView[]{
                (TextView) itemView.findViewById(R.id.title1),
                (TextView) itemView.findViewById(R.id.title2),
                (TextView) itemView.findViewById(R.id.title3)
        };

        playCounts = new TextView[]{
                (TextView) itemView.findViewById(R.id.play_count1),
                (TextView) itemView.findViewById(R.id.play_count2),
                (TextView) itemView.findViewById(R.id.play_count3)
        };

        subtitles = new TextView[]{
                (TextView) itemView.findViewById(R.id.sub_title1),
                (TextView) itemView.findViewById(R.id.sub_title2),
                (TextView) itemView.findViewById(R.id.sub_title3),
        };
        payTags = new View[]{
                itemView.findViewById(R.id.pay_tag_1),
                itemView.findViewById(R.id.pay_tag_2),
                itemView.findViewById(R.id.pay_tag_3)
        };


        // scale the pay tag margin with the width of one of the three columns
        int marinRight = (DensityUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(itemView.getContext(), 44f))
                / 3 * 8 / 108;
                // Example: a 1080 px screen at density 3, where 44 dp is 132 px, gives (1080 -
                // 132) / 3 = 316, then 316 * 8 = 2528, then 2528 / 108 = 23 px after integer
                // division. The same margin is written to all three tags.
                for (View v : payTags) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                    lp.rightMargin = marinRight;
                    v.setLayoutParams(lp);
                }

    }

    @Override
    public void bindItem(final ThreeAlbumItem item) {
        int i;
        // The menu list must hold at most three entries, since every array here has three slots; a
        // fourth index would fall outside them.
        for (i = 0; i < item.menus.size(); i++) {
            final MenuListPage.Menu menu = item.menus.get(i);
            ImageLoader.INSTANCE.load
                    (ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), menu.getCoverUrl()), covers[i]);

            titles[i].setText(menu.getTitle());

            subtitles[i].setText(menu.getMbNames());

            playCounts[i].setText(NumberFormatter.formatCount(menu.getPlayNum()));
            menuViews[i].setOnClickListener(v -> {
                DataStatistics.getInstance().reportAlbumItemClick(menu.getMenuId() + "");
                // The home view held by the item is cast to PageRouter, so it must also implement
                // that interface. If it was collected, only the statistic above is reported.
                PageRouter pageRouter = (PageRouter) item.contextRef.get();
                if (pageRouter != null) {
                    pageRouter.openUri("bilibili://music/menu/detail?menuId=" + menu.getMenuId());
                }
            });

            menuViews[i].setVisibility(View.VISIBLE);
            titles[i].setVisibility(View.VISIBLE);
            playCounts[i].setVisibility(View.VISIBLE);
            covers[i].setVisibility(View.VISIBLE);
            // The paid tag uses INVISIBLE rather than GONE, so its slot keeps its space; its
            // margin was set in the constructor.
            payTags[i].setVisibility(AlbumFlagChecker.isPaid(menu.getMenuAttr()) ? View.VISIBLE : View.INVISIBLE);
            menuViews[i].setEnabled(true);
        }

        for (; i < 3; i++) {
            menuViews[i].setVisibility(View.INVISIBLE);
            titles[i].setVisibility(View.INVISIBLE);
            playCounts[i].setVisibility(View.INVISIBLE);
            covers[i].setVisibility(View.INVISIBLE);
            payTags[i].setVisibility(View.INVISIBLE);
            // Disabled so an empty slot does not respond to taps; bound slots are enabled again in
            // the loop above.
            menuViews[i].setEnabled(false);
        }

        // Posted so it runs after layout, when getWidth and getHeight hold real sizes. For a 900
        // px wide item the columns are 0-300, 300-600 and 600-900, listed in the same order as
        // menuViews.
        itemView.post(() -> {
            List<Rect> rects = new ArrayList<>();
            rects.add(new Rect(0, 0, itemView.getWidth() / 3, itemView.getHeight()));
            rects.add(new Rect(itemView.getWidth() / 3, 0, itemView.getWidth() * 2 / 3, itemView.getHeight()));
            rects.add(new Rect(itemView.getWidth() * 2 / 3, 0, itemView.getWidth(), itemView.getHeight()));
            itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, Arrays.asList(menuViews)));
        });
    }
}
