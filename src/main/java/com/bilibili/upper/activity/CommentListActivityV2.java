package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.R;

/**
 * The uploader's comment management: three tabs, the comments on videos, on articles, and the
 * danmaku (index 2); opened for one video, its tabs start on that video.
 */
public class CommentListActivityV2 extends BaseToolbarActivity {

    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_AID = "aid";
    private static final String EXTRA_TITLE = "title";

    /**
     * The tabs' pages, by class, each made by its static newInstance (newInstance(aid, title) when a
     * video is given); the comment lists build with the comment pages' closure.
     */
    static final String[] TAB_PAGES = {"app.player.VideoListFragment", "app.player.ArticleListFragment", "app.player.DanmuListFragment"};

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
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return newPage(TAB_PAGES[position], position == 1 ? 0 : aid, title);
            }

            @Override
            public int getCount() {
                return TAB_PAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
    }

    static Fragment newPage(String page, long aid, @Nullable String title) {
        try {
            Class<?> type = Class.forName(page);
            if (aid <= 0) {
                try {
                    return (Fragment) type.getMethod("newInstance").invoke(null);
                } catch (NoSuchMethodException onlyForVideo) {
                    // the danmaku page is made for a video, 0 for none
                }
            }
            return (Fragment) type.getMethod("newInstance", long.class, String.class).invoke(null, aid, title);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no comment page " + page, e);
        }
    }
}
