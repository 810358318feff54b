package com.bilibili.bplus.following.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;

import app.player.ToastHelper;

import com.bilibili.bplus.following.detail.card.FollowingDetailFragment;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * A dynamic's detail page (activity://following/detail, bilibili://following/detail/:dynamicId,
 * bilibili://album/, painting/pictureshow detail, the h5 doc links): FollowingDetailFragment's host,
 * which hands it the card the opener gives ("dynamicId", "cardString", "usage", "docId", "from",
 * "requestId", "cardType", "pattern", "voteExtendString") and shows what the fragment loads.
 */
public class FollowingDetailActivity extends BaseToolbarActivity {

    /** Cleared by the fragment for the cards (type 4301) whose page has no menu. */
    public boolean menuEnabled = true;

    private AppBarLayout appBarLayout;

    @Nullable
    private FollowingCard card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_detail);
        initToolbar();
        showBackButton();
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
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
    }

    @Nullable
    public FollowingCard getCard() {
        return card;
    }

    /** The author's follow state could not be read: the page's actions are offered again. */
    public void markDetailLoaded() {
        supportInvalidateOptionsMenu();
    }

    public void showLoadFailed() {
        ToastHelper.showShort(this, R.string.following_list_load_failed);
    }

    public void showNotExist() {
        ToastHelper.showShort(this, R.string.light_browser_not_exist);
    }
}
