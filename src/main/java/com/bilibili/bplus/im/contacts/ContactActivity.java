package com.bilibili.bplus.im.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bilibili.bplus.im.share.ShareContactItemModel;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The account's contacts: the users it follows and its fans (FollowListFragment's two lists). A
 * row opens the chat with that user; in mode 2 (a share picks its receiver) the picked user is
 * handed back to the caller as "share_result".
 */
public class ContactActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactActivity.class);
    }

    public static Intent createIntentWithMode(Context context, int mode) {
        return createIntent(context).putExtra("mode", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_contacts);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_contacts_title);

        final int action = getIntent().getIntExtra("mode", 1) == 2 ? 2 : 1;
        final int[] titles = {R.string.im_contacts_tab_followings, R.string.im_contacts_tab_fans};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // list mode 0 is the followings, 1 the fans
                return new FollowListFragment().setMode(position).setAction(action);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /** Hands the picked receiver of a share back to the caller. */
    public void returnShareResult(ShareContactItemModel model) {
        setResult(RESULT_OK, new Intent().putExtra("share_result", model));
        finish();
    }
}
