package com.bilibili.bplus.following.lightBrowser.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.player.BrowserPagerAdapter;

import com.bilibili.bplus.following.widget.LightBrowserViewPager;
import com.bilibili.bplus.following.widget.draggableView.DragListener;
import com.bilibili.bplus.following.widget.draggableView.DraggableLayout;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.R;

/**
 * The light browser (activity://following/light_browser): a following card's pictures or video
 * full screen, one card a page (BrowserPagerAdapter, over the cards of the list it was opened from,
 * FollowingCardStore.sInstance), with a top bar (back, and the page's options) over a black
 * background that fades while a page is dragged to close: the pager itself (DraggableLayout), or
 * the page's own picture (a painting turns the pager's drag off).
 * Extras (CardRouter.openLightBrowser): current_id, the card's dynamic id; card_from, the list's
 * loader type; card_type, the type of the cards to page through; extra, the page's own (a Bundle).
 */
public class LightBrowserActivity extends BaseAppCompatActivity {

    private LightBrowserViewPager viewPager;
    private BrowserPagerAdapter adapter;
    private View topBar;
    private View backButton;
    private View moreButton;
    private ColorDrawable background;
    private DraggableLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_browser);
        background = new ColorDrawable(0xff000000);
        findViewById(R.id.background_color).setBackground(background);
        root = findViewById(R.id.light_browser_root);
        root.setDragListener(new DragListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragProgress(float progress) {
                setTransitionProgress(1f - progress);
            }

            @Override
            public void onExit() {
                traceSlideClose();
            }

            @Override
            public void onDragEnd() {
                createShowAnimator().start();
            }
        });
        topBar = findViewById(R.id.light_browser_top_bar);
        backButton = findViewById(R.id.light_browser_back);
        moreButton = findViewById(R.id.light_browser_more);
        backButton.setOnClickListener(v -> onBackPressed());
        moreButton.setOnClickListener(v -> {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment instanceof BaseLightBrowserFragment) {
                ((BaseLightBrowserFragment) fragment).onReady();
            }
        });
        viewPager = findViewById(R.id.light_browser_pager);

        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        FollowingCardStore store = FollowingCardStore.sInstance != null ? FollowingCardStore.sInstance : new FollowingCardStore();
        int cardFrom = extras.getInt("card_from", -1);
        adapter = new BrowserPagerAdapter(getSupportFragmentManager(), store, extras.getLong("current_id"),
                String.valueOf(cardFrom), cardFrom, extras.getInt("card_type"), extras.getBundle("extra"));
        viewPager.setAdapter(adapter);
        if (adapter.getCount() == 0) {
            // The card isn't among the list's: nothing to show.
            finish();
        }
    }

    public boolean isTopBarVisible() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Whether the page may be dragged to close; pages that close by their own drag turn it off. */
    public void setDragEnabled(boolean enabled) {
        root.setEnabled(enabled);
    }

    /**
     * True while the page's comment area is open: then the comment list scrolls, and a swipe
     * doesn't move to another card.
     */
    public void setViewPagerScrollable(boolean scrollable) {
        viewPager.setTouchDisabled(scrollable);
    }

    public void setButtonsClickable(boolean clickable) {
        backButton.setClickable(clickable);
        moreButton.setClickable(clickable);
    }

    /** 1 when the page rests in place, falling toward 0 as it is dragged away. */
    public void setTransitionProgress(float progress) {
        background.setAlpha((int) (255 * progress));
        topBar.setAlpha(progress);
    }

    /** The background in, as the page opens. */
    public Animator createBackgroundAnimator() {
        return ObjectAnimator.ofInt(background, "alpha", 0, 255);
    }

    /** The background and the top bar back to whole after a drag that did not close. */
    public Animator createShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofInt(background, "alpha", background.getAlpha(), 255),
                ObjectAnimator.ofFloat(topBar, "alpha", topBar.getAlpha(), 1f));
        return set;
    }

    /** The background and the top bar out, as the page closes. */
    public Animator createHideAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofInt(background, "alpha", background.getAlpha(), 0),
                ObjectAnimator.ofFloat(topBar, "alpha", topBar.getAlpha(), 0f));
        return set;
    }

    public void traceClose() {
        trace("mini_browser_close");
    }

    public void traceSlideClose() {
        trace("mini_browser_slide_close");
    }

    public void traceUserFollowShow() {
        trace("mini_browser_user_follow_show");
    }

    private void trace(String eventId) {
        FollowingCard card = adapter.getCurrentCard();
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId(eventId).followingCard(card).build());
    }
}
