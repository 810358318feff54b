/*
 * Binds a home-page row of up to three song menus, each with cover, title, play count and an
 * optional icon. SongMenuItem holds a copied menu list, a type that picks which click statistic is
 * reported, and a weak reference to the home view. That view is cast to PageRouter to open the
 * menu page. bindItem fills the visible slots, hides the rest, and after layout installs a touch
 * delegate that splits the item into three equal columns.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.ui.home.MusicHomeContract;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThreeSongMenuViewHolder extends ItemViewHolder2<ThreeSongMenuViewHolder.SongMenuItem> {

    public static final int layoutRes = R.layout.music_item_home_3_song_menu;
    private final ImageView[] covers;
    private final View[] menuViews;
    private final TextView[] titles;
    private final TextView[] playCounts;
    private final TintImageView[] missevanIcons;

    /**
     * ThreeAlbumViewHolder.ThreeAlbumItem extends this class and overrides getViewType, so these
     * constructor defaults also apply there.
     */
    public static class SongMenuItem implements ViewTyped {
        public List<MenuListPage.Menu> menus;
        public int type;
        WeakReference<MusicHomeContract.HomeView> contextRef;

        public SongMenuItem(List<MenuListPage.Menu> menus, int type, MusicHomeContract.HomeView context) {
            // Defaults come first so that a null list still gives an item that binds to three
            // hidden slots: an empty list, type 0, and a weak reference holding null.
            this.menus = new ArrayList<>(3);
            this.type = 0;
            contextRef = new WeakReference<MusicHomeContract.HomeView>(null);
            if (menus == null) {
                return;
            }
            // The list is copied rather than kept, so later changes to the caller's list don't
            // reach the item.
            this.menus.clear();
            this.menus.addAll(menus);
            this.type = type;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }

    public ThreeSongMenuViewHolder(View itemView) {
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
                (TextView) itemView.findViewById(R.id.title3),
        };

        playCounts = new TextView[]{
                (TextView) itemView.findViewById(R.id.play_count1),
                (TextView) itemView.findViewById(R.id.play_count2),
                (TextView) itemView.findViewById(R.id.play_count3)
        };

        missevanIcons = new TintImageView[]{
                (TintImageView) itemView.findViewById(R.id.iv_missevan1),
                (TintImageView) itemView.findViewById(R.id.iv_missevan2),
                (TintImageView) itemView.findViewById(R.id.iv_missevan3)
        };
    }

    @Override
    public void bindItem(final SongMenuItem item) {
        int i;
        // At most three menus can be bound, since every array has three slots.
        for (i = 0; i < item.menus.size(); i++) {
            final MenuListPage.Menu menu = item.menus.get(i);
            ImageLoader.INSTANCE.load
                    (ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), menu.getCoverUrl()), covers[i]);

            titles[i].setText(menu.getTitle());

            playCounts[i].setText(NumberFormatter.formatCount(menu.getPlayNum()));

            // GONE, not INVISIBLE, so the icon frees its space when the menu doesn't flag it.
            missevanIcons[i].setVisibility(menu.isMissevan() ? View.VISIBLE : View.GONE);

            menuViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 reports a recommend-menu click by id and type 2 a maoer click by id.
                    // Any other type, such as 1 or 3, reports a category click by title instead of
                    // id.
                    if (item.type == 0) {
                        DataStatistics.getInstance().reportRecommendMenuClick(menu.getMenuId() + "");
                    } else if (item.type == 2) {
                        DataStatistics.getInstance().reportMaoerItemClick(menu.getMenuId() + "");
                    } else {
                        DataStatistics.getInstance().reportCategoryMenuClick(menu.getTitle());
                    }
                    PageRouter pageRouter = (PageRouter) item.contextRef.get();
                    if (pageRouter != null) {
                        pageRouter.openUri("bilibili://music/menu/detail?menuId=" + menu.getMenuId());
                    }
                }
            });

            menuViews[i].setVisibility(View.VISIBLE);
            titles[i].setVisibility(View.VISIBLE);
            playCounts[i].setVisibility(View.VISIBLE);
            covers[i].setVisibility(View.VISIBLE);
            menuViews[i].setEnabled(true);
        }

        for (; i < 3; i++) {
            menuViews[i].setVisibility(View.INVISIBLE);
            titles[i].setVisibility(View.INVISIBLE);
            playCounts[i].setVisibility(View.INVISIBLE);
            covers[i].setVisibility(View.INVISIBLE);
            // Like bound slots without the flag, the icon becomes GONE here while the other views
            // only become INVISIBLE.
            missevanIcons[i].setVisibility(View.GONE);
            menuViews[i].setEnabled(false);
        }

        // Runs after layout so the view has its measured size. For a 600 px wide item the columns
        // are 0-200, 200-400 and 400-600, given in the order of menuViews.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                List<Rect> rects = new ArrayList<>();
                rects.add(new Rect(0, 0, itemView.getWidth() / 3, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() / 3, 0, itemView.getWidth() * 2 / 3, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() * 2 / 3, 0, itemView.getWidth(), itemView.getHeight()));
                itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, Arrays.asList(menuViews)));
            }
        });
    }
}
