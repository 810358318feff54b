/*
 * Screen that hosts the followed-users list in content_layout and returns the user the person
 * picks. After recreation, a fragment already registered under the "AttentionListFragment" tag is
 * reused rather than added again. A pick is sent back as a RESULT_OK intent extra, and a copy is
 * saved as a recent contact for the signed-in account.
 */
package com.bilibili.bplus.following.attention.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.player.AppResources8;
import app.player.BaseActivity2;
import app.player.KeyboardUtils;
import app.player.RecentAttentionCache;

import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.lib.account.BiliAccount;

public class AttentionListActivity extends BaseActivity2 {
    private AttentionListFragment attentionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources8.layout.activity_following_userlist);
        setupFragment();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling, which may pop the search
        // fragment off the back stack.
        if (attentionFragment != null) {
            KeyboardUtils.hideKeyboard(toolbar);
        }
        super.onBackPressed();
    }

    private void setupFragment() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppResources8.string.following_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        removeToolbarShadow();

        // The fragment manager keeps fragments across recreation, so the existing instance is
        // looked up by tag first. The instanceof check also rejects a null lookup.
        final Fragment fold = getSupportFragmentManager()
                .findFragmentByTag("AttentionListFragment");
        if (fold instanceof AttentionListFragment) {
            attentionFragment = (AttentionListFragment) fold;

        }
        if (attentionFragment == null) {
            // Passes content_layout as the container id, so the fragment can later replace itself
            // with the search fragment in the same container.
            attentionFragment = AttentionListFragment.newInstance(AppResources8.id.content_layout);
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources8.id.content_layout, attentionFragment, "AttentionListFragment")
                    .commit();
            // The selection listener is attached only when the fragment is created here. Only
            // onItemSelected and onShow do anything.
            attentionFragment.setListener(new PublishActionListener<AttentionInfo>() {
                @Override
                public void onItemSelected(AttentionInfo attentionInfo) {
                    returnResult(attentionInfo);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onReset() {

                }

                @Override
                public void onShow() {
                    if (attentionFragment != null) {
                        KeyboardUtils.hideKeyboard(toolbar);
                    }
                }

                @Override
                public void onHide() {
                }
            });
        }

    }

    /**
     * finish() does not stop this method, so the recent-contact save below still runs after the
     * result is set.
     */
    private void returnResult(AttentionInfo info) {
        Intent intent = new Intent();
        intent.putExtra("key_attetion", info);
        setResult(RESULT_OK, intent);
        finish();

        //保存联系人
        AttentionInfo saveInfo = new AttentionInfo();
        saveInfo.face = info.face;
        saveInfo.group = 1;
        saveInfo.uid = info.uid;
        saveInfo.uname = info.uname;
        saveInfo.mobileVerify=info.mobileVerify;
        saveInfo.rank = info.rank;
        RecentAttentionCache.saveRecentAttention(getApplicationContext(), BiliAccount.getInstance(getApplicationContext()).getMid(), saveInfo);
    }
}
