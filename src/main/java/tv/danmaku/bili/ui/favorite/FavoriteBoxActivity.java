package tv.danmaku.bili.ui.favorite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import app.player.ItemPagerAdapter2;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;

/**
 * The user's favourites (bilibili://main/favorite): one tab a kind, whose page the kind's module
 * gives through its route (bilibili://.../favorite/...) as a fragment factory, or as the page itself
 * (the bangumi and cinema follow pages); a kind whose module gives none is left out. The "tab" extra (the link's query) names the tab shown first. The
 * favourites are the account's: signed out, the sign-in screen opens instead.
 */
public class FavoriteBoxActivity extends AppCompatActivity {
    /** The kinds: the tab's name, its title, the route of its page. */
    private static final Object[][] KINDS = {
            {"video", R.string.favorite_tab_video, "bilibili://main/favorite/playlist"},
            {"bangumi", R.string.favorite_tab_bangumi, "bilibili://pgc/favorite/bangumi"},
            {"cinema", R.string.favorite_tab_cinema, "bilibili://pgc/favorite/cinema"},
            {"topic", R.string.favorite_tab_topic, "bilibili://main/favorite/topic"},
            {"article", R.string.favorite_tab_article, "bilibili://column/favorite/article"},
            {"clip", R.string.favorite_tab_clip, "bilibili://clip/favorite"},
            {"comic", R.string.favorite_tab_comic, "bilibili://comic/favorite/list"},
            {"album", R.string.favorite_tab_album, "bilibili://music/favorite/album"},
            {"menu", R.string.favorite_tab_menu, "bilibili://music/favorite/menu"},
            {"picture", R.string.favorite_tab_picture, "bilibili://pictureshow/favorite"},
            {"goods", R.string.favorite_tab_goods, "bilibili://mall/favorite/goods"},
            {"ticket", R.string.favorite_tab_ticket, "bilibili://mall/favorite/ticket"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LoginNavigator.checkLogin(this)) {
            finish();
            return;
        }
        setTitle(R.string.favorite_title);
        ItemPagerAdapter2 adapter = new ItemPagerAdapter2(this, getSupportFragmentManager());
        String tab = getIntent().getStringExtra("tab");
        int selected = 0;
        for (Object[] kind : KINDS) {
            Object page = Router.getGlobal().withContext(this).get((String) kind[2]);
            if (page instanceof Fragment) {
                Fragment fragment = (Fragment) page;
                page = (ItemPagerAdapter2.FragmentFactory) () -> fragment;
            }
            if (page instanceof ItemPagerAdapter2.FragmentFactory) {
                if (kind[0].equals(tab)) {
                    selected = adapter.getCount();
                }
                adapter.addItem(new KindPage(adapter.getCount(), (Integer) kind[1], (ItemPagerAdapter2.FragmentFactory) page));
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        // a tab a kind of favourite: fixed tabs on a phone's width cut each title to a letter
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.favorite_pager);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        pager.setCurrentItem(selected);
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private static class KindPage implements ItemPagerAdapter2.PageItem {
        private final int id;
        private final int title;
        private final ItemPagerAdapter2.FragmentFactory factory;

        KindPage(int id, int title, ItemPagerAdapter2.FragmentFactory factory) {
            this.id = id;
            this.title = title;
            this.factory = factory;
        }

        @Override
        public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
            return factory;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public CharSequence getTitle4(Context context) {
            return context.getString(title);
        }
    }
}
