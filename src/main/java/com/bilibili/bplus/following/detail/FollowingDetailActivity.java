package com.bilibili.bplus.following.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.Menu;
import android.view.MenuItem;

import app.player.ToastHelper;

import com.bilibili.bplus.following.detail.card.FollowingDetailFragment;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * A dynamic's detail page (activity://following/detail, bilibili://following/detail/:dynamicId,
 * bilibili://album/, painting/pictureshow detail, the h5 doc links): FollowingDetailFragment's host,
 * which hands it the card the opener gives ("dynamicId", "cardString", "usage", "docId", "from",
 * "requestId", "cardType", "pattern", "voteExtendString") and shows what the fragment loads. Its
 * menu reports the dynamic, or deletes it when it is the signed-in user's own.
 */
public class FollowingDetailActivity extends BaseToolbarActivity implements FollowingDetailContract.DetailView {

    private static final int MENU_REPORT = 1;
    private static final int MENU_DELETE = 2;

    /** Cleared by the fragment for the cards (type 4301) whose page has no menu. */
    public boolean menuEnabled = true;

    private AppBarLayout appBarLayout;

    @Nullable
    private FollowingCard card;

    private DetailPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_detail);
        initToolbar();
        showBackButton();
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        presenter = new DetailPresenterImpl(this);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            FollowingDetailFragment fragment = FollowingDetailFragment.newInstance(longExtra(extras, "dynamicId"),
                    extras.getString("cardString"), extras.getInt("usage", -1), longExtra(extras, "docId"),
                    extras.getInt("from", -1), extras.getString("extra_location_type"),
                    extras.getString("voteExtendString"), extras.getString("requestId"),
                    extras.getInt("cardType", -1), extras.getInt("pattern", -1));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
        }
    }

    /** A long extra, also when a route's path gives it as text; -1 when absent. */
    private static long longExtra(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    @Nullable
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /** The card the page shows, as the fragment loaded it (a null result keeps the one before). */
    public void bindCard(@Nullable FollowingCard result, boolean isFromCache) {
        if (result != null) {
            card = result;
        }
        supportInvalidateOptionsMenu();
    }

    @Nullable
    public FollowingCard getCard() {
        return card;
    }

    /** The author's follow state could not be read: the page's menu is built again. */
    public void markDetailLoaded() {
        supportInvalidateOptionsMenu();
    }

    public void showLoadFailed() {
        ToastHelper.showShort(this, R.string.following_list_load_failed);
    }

    public void showNotExist() {
        ToastHelper.showShort(this, R.string.light_browser_not_exist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuEnabled && card != null) {
            if (card.getUserId() == BiliAccount.getInstance(this).getMid()) {
                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete_label);
            } else {
                menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, R.string.following_report);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (card != null && item.getItemId() == MENU_REPORT) {
            presenter.reportDynamic(this, card.getDynamicId(), card.getUserId());
            return true;
        }
        if (card != null && item.getItemId() == MENU_DELETE) {
            presenter.deleteDynamic(card.getDynamicId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isDetached() {
        return isFinishing() || isDestroyed();
    }

    /** The dynamic is gone: the page closes, telling its opener. */
    @Override
    public void onDeleted() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** Likes are given on the card itself (its own like button); the page keeps no like state. */
    @Override
    public void setLikeState(FollowingLikeState state) {
    }

    @Override
    public void onResultCode(int textCode) {
        ToastHelper.showShort(this, textCode);
    }

    @Override
    public void onResultMessage(String text) {
        ToastHelper.showShort(this, text);
    }
}
