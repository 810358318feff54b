package com.bilibili.bplus.following.publish.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bilibili.bplus.following.publish.view.fragmentV2.PublishFragment;
import com.bilibili.bplus.following.publish.view.fragmentV2.ShareRepostFragment;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.PublishBaseFragment;
import tv.danmaku.bili.R;

/**
 * Publishes a dynamic (activity://following/publish, bilibili://following/publishInfo,
 * bilibili://following2/publishInfo): PublishFragment's host, or ShareRepostFragment's for a
 * repost ("key_repost", with the reposted card under "cardInfo" and where it came from under "from").
 */
public class FollowingPublishActivity extends BaseToolbarActivity {

    public static Intent createBaseIntent(Context context) {
        return new Intent(context, FollowingPublishActivity.class);
    }

    public static Intent createIntent(Context context) {
        return createBaseIntent(context);
    }

    public static Intent createRepostFlagIntent(Context context, boolean repost) {
        return createBaseIntent(context).putExtra("key_repost", repost);
    }

    public static Intent createRepostLastEditorIntent(Context context, boolean repost, boolean lastEditor) {
        return createRepostFlagIntent(context, repost).putExtra("key_last_editor", lastEditor);
    }

    public static Intent createRepostIntent(Context context, RepostInfo info, int from) {
        return createRepostFlagIntent(context, true).putExtra("cardInfo", info).putExtra("from", from);
    }

    /** Finishes a moment later, once the keyboard has gone down. */
    public void closeWithDelay() {
        getWindow().getDecorView().postDelayed(this::finish, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, getIntent().getBooleanExtra("key_repost", false)
                            ? ShareRepostFragment.createWithIntent(getIntent()) : PublishFragment.newInstance())
                    .commit();
        }
    }

    /** Once the page's view is there, its own bar (with its post button), titled by the page, is the action bar. */
    @Override
    protected void onStart() {
        super.onStart();
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        Toolbar pageBar = page instanceof PublishBaseFragment ? ((PublishBaseFragment) page).getToolbar() : null;
        if (pageBar != null && pageBar != mToolbar) {
            mToolbar.setVisibility(View.GONE);
            mToolbar = pageBar;
            configureToolbar();
            showBackButton();
            setTitle(((PublishBaseFragment) page).getTitle());
        }
    }

    /** The page asks before it closes with something to publish (its close request). */
    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (!(page instanceof PublishBaseFragment) || !((PublishBaseFragment) page).needsToolbar()) {
            super.onBackPressed();
        }
    }
}
