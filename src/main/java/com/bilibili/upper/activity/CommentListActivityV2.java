package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

import java.util.List;

import app.player.ArticleListFragment;
import app.player.CommentListFragment;
import app.player.DanmuListFragment;
import app.player.UpperCommentListFragment;
import app.player.VideoListFragment;

import app.player.R;

/**
 * The uploader's comment management: three tabs, the comments on videos, on articles, and the
 * danmaku (index 2); opened for one video, its tabs start on that video. Its Edit button puts the
 * shown tab's list into its select mode (checks and a bar of batch actions); Done, or another tab,
 * ends it.
 */
public class CommentListActivityV2 extends BaseToolbarActivity {

    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_AID = "aid";
    private static final String EXTRA_TITLE = "title";

    private static final int MENU_EDIT = 1;

    private ViewPager pager;
    /** The tab whose list is in select mode, -1 for none. */
    private int editingPage = -1;

    private static final int TAB_COUNT = 3;

    public static Intent createIntent(Context context) {
        return createIntentForIndex(context, 0);
    }

    public static Intent createIntentForIndex(Context context, int index) {
        return new Intent(context, CommentListActivityV2.class).putExtra(EXTRA_INDEX, index);
    }

    public static Intent createIntentForVideo(Context context, long aid, String title) {
        return createIntent(context).putExtra(EXTRA_AID, aid).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_comment_list);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_comment_manager);
        final long aid = getIntent().getLongExtra(EXTRA_AID, 0);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String[] titles = getResources().getStringArray(R.array.upper_comment_tabs);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return aid > 0 ? VideoListFragment.newInstance(aid, title) : VideoListFragment.newInstance();
                }
                return position == 1 ? ArticleListFragment.newInstance() : DanmuListFragment.newInstance(aid, title);
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (editingPage >= 0) {
                    setEditing(editingPage, false);
                }
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, editingPage >= 0 ? R.string.upper_done : R.string.upper_menu_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_EDIT) {
            return super.onOptionsItemSelected(item);
        }
        if (editingPage >= 0) {
            setEditing(editingPage, false);
        } else {
            setEditing(pager.getCurrentItem(), true);
        }
        return true;
    }

    /** The tab's list enters or leaves its select mode; the button follows (a list also leaves it by itself). */
    private void setEditing(int index, boolean on) {
        Fragment page = page(index);
        if (page instanceof CommentListFragment) {
            CommentListFragment comments = (CommentListFragment) page;
            comments.setEditModeListener(this::onEditModeExit);
            if (on) {
                comments.enterEditMode();
            } else {
                comments.exitEditMode();
            }
        } else if (page instanceof UpperCommentListFragment) {
            UpperCommentListFragment danmaku = (UpperCommentListFragment) page;
            danmaku.setFilterListener(this::onEditModeExit);
            if (on) {
                danmaku.enterSelectMode();
            } else {
                danmaku.exitSelectMode();
            }
        } else {
            return;
        }
        if (on) {
            editingPage = index;
            invalidateOptionsMenu();
        }
    }

    private void onEditModeExit() {
        editingPage = -1;
        invalidateOptionsMenu();
    }

    /**
     * A manuscript picked in one tab's menu (the videos' 0, the danmaku's 2) is picked in the other
     * tab's menu too, with the picking tab's menu items.
     */
    public void setVideoFilter(long aid, String title, int index) {
        Fragment target = page(index);
        Fragment current = page(pager.getCurrentItem());
        List<DropDownMenuItem> items = current instanceof VideoListFragment ? ((VideoListFragment) current).getMenuItems()
                : current instanceof DanmuListFragment ? ((DanmuListFragment) current).getMenuItems() : null;
        if (target instanceof VideoListFragment) {
            ((VideoListFragment) target).setMenuData(aid, items);
        } else if (target instanceof DanmuListFragment) {
            ((DanmuListFragment) target).setMenuData(aid, items);
        }
    }

    /** The tab's page once the pager made it (FragmentPagerAdapter's tag), else null. */
    @Nullable
    private Fragment page(int index) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }
}
