package com.bilibili.biligame.ui.featured.notice;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.biligame.widget.PagedListFragment;

import shared.R;

/**
 * The game center's message center: replies, likes, notices and system messages, one tab each;
 * opened with key_system_notice it shows the system messages first.
 */
public class MessageNoticeActivity extends BaseTranslucentActivity {

    private final PagedListFragment[] pages = new PagedListFragment[4];

    @Override
    protected boolean shouldReport() {
        return true;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        pages[0] = CommentMessageFragment.newInstance(0);
        pages[1] = CommentMessageFragment.newInstance(1);
        pages[2] = new NoticeMessageFragment();
        pages[3] = new SystemNoticeFragment();
        for (int i = 0; i < pages.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (restored instanceof PagedListFragment) {
                pages[i] = (PagedListFragment) restored;
            }
        }
        final int[] titles = {R.string.biligame_message_reply, R.string.biligame_message_like,
                R.string.biligame_message_notice, R.string.biligame_message_system};

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.pager);
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pages.length; i++) {
                    pages[i].setPageSelected(i == position);
                }
            }
        });
        tabs.setupWithViewPager(pager);
        int first = TextUtils.isEmpty(getIntent().getStringExtra("key_system_notice")) ? 0 : 3;
        pages[first].setPageSelected(true);
        pager.setCurrentItem(first);
    }
}
