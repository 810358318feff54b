/*
 * Pages through a painting's images, one fragment per image, with an "n/m" counter and a top bar
 * that fades and slides up as the user drags. bind must run before the other methods do anything:
 * it sets the images and rectangles, creates the adapter, and registers a one-shot pre-draw
 * listener. That listener starts the current fragment's enter animation only when the fragment has
 * origin rectangles. The adapter creates fragments on demand and caches them by position, and in
 * setPrimaryItem it passes the listeners and the selected state to the current fragment. Most
 * public methods act on that current fragment and do nothing, or return null, until a primary item
 * exists. Each page switch updates the counter and reports a trace event for the card.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.AppResources8;
import app.player.ErrorReporter2;
import app.player.ImageSaver;
import app.player.TraceTitleUtil;

import com.bilibili.bplus.following.widget.LightBrowserViewPager;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.imageviewer.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaintingGalleryView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    private LightBrowserViewPager viewPager;

    private TextView counterView;

    public View galleryTop;

    /**
     * Indexed by image position; either list may be null or shorter than the image list, and then
     * the rectangle for that position is null.
     */
    private List<RectF> originRects;
    private List<RectF> targetRects;

    private List<ImageInfo> images;

    /**
     * The position chosen in bind; it sets the first counter text and decides which fragment may
     * get loadPending.
     */
    private int currentIndex;

    private GalleryPagerAdapter adapter;

    /**
     * Last values applied to galleryTop by setDragProgress. The close and release animators start
     * from them, so they continue from wherever the drag left off.
     */
    private float alpha = 1;
    private float translationY;

    private LightBrowserImageFragment.DragCloseListener dragCloseListener;
    private LightBrowserImageFragment.GestureCallback imageGestureListener;
    private View.OnClickListener onImageClickListener;

    private boolean dragging = false;
    FollowingCard card;

    public PaintingGalleryView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PaintingGalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PaintingGalleryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources8.layout.layout_painting_grallery, this);
        viewPager = findViewById(AppResources8.id.view_pager);
        counterView = findViewById(AppResources8.id.counter);
        galleryTop = findViewById(AppResources8.id.gallery_top);
    }

    public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setDragCloseListener(LightBrowserImageFragment.DragCloseListener dragCloseListener) {
        this.dragCloseListener = dragCloseListener;
    }

    public void setImageGestureListener(LightBrowserImageFragment.GestureCallback imageGestureListener) {
        this.imageGestureListener = imageGestureListener;
    }

    public void bind(FragmentManager manager,
                     List<ImageInfo> infos,
                     int selectedPosition,
                     List<RectF> originRects,
                     List<RectF> targetRects, FollowingCard card) {
        this.images = infos;
        this.currentIndex = selectedPosition;
        this.card = card;
        // The adapter is created only after images is set, because its constructor reads
        // images.size().
        adapter = new GalleryPagerAdapter(manager);
        viewPager.setAdapter(adapter);
        // Selected before the page-change listener is added, so the first page reports no switch
        // trace; the counter is set at the end of bind instead.
        viewPager.setCurrentItem(currentIndex);
        // Removed again inside onPreDraw, so the enter animation runs at most once per successful
        // first draw.
        viewPager.getViewTreeObserver().addOnPreDrawListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
                // The trace title is filled before the event is built, so the report carries it.
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_switch_pic").followingCard(card).build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.originRects = originRects;
        this.targetRects = targetRects;

        updateCounter(currentIndex);
    }



    private void updateCounter(int index) {
        if (counterView != null) {
            // For example, index 0 of 5 images shows "1/5". With 0 or 1 images the counter is
            // INVISIBLE, so it keeps its space in the layout.
            counterView.setText(
                    String.format(Locale.getDefault(), "%d/%d",
                            index + 1, images.size()));
            counterView.setVisibility(
                    images.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public Animator getCloseAnimator() {
        // Fades the top bar to 0 and moves it up by its full height, together with the current
        // fragment's 300 ms exit animation when a fragment exists.
        Animator alphaAnimator = ObjectAnimator.ofFloat(galleryTop, "alpha", alpha, 0);
        Animator translationYAnimator = ObjectAnimator.ofFloat(galleryTop, "translationY", translationY, -galleryTop.getHeight());

        final AnimatorSet galleryTopAnimatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(alphaAnimator);
        animators.add(translationYAnimator);
        Animator animator = getExitAnimator(300L);
        if (animator != null) {
            animators.add(animator);
        }
        galleryTopAnimatorSet.playTogether(animators);
        return galleryTopAnimatorSet;
    }

    public void setDragProgress(float progress) {
        alpha = progress;
        galleryTop.setAlpha(alpha);
        // Progress 1 leaves the bar in place; progress 0.5 with a 120 px bar moves it to -60.
        translationY = -galleryTop.getHeight() * (1 - progress);
        galleryTop.setTranslationY(translationY);
    }

    public Animator getReleaseAnimator() {
        // Brings the top bar back to full opacity and zero offset from wherever the drag left it.
        Animator alphaAnimator = ObjectAnimator.ofFloat(galleryTop, "alpha", alpha, 1);
        Animator translationYAnimator = ObjectAnimator.ofFloat(galleryTop, "translationY", translationY, 0);
        AnimatorSet releaseAnimatorSet = new AnimatorSet();
        releaseAnimatorSet.playTogether(alphaAnimator, translationYAnimator);
        return releaseAnimatorSet;
    }

    /**
     * Returns null before bind or before the pager has set a primary fragment.
     */
    public Animator getEnterAnimator(long duration) {
        if (adapter != null && adapter.currentFragment != null) {
            return adapter.currentFragment.buildEnterAnimator(duration);
        } else {
            return null;
        }
    }

    private Animator getExitAnimator(long duration) {
        if (adapter != null && adapter.currentFragment != null) {
            return adapter.currentFragment.buildExitAnimator(duration);
        } else {
            return null;
        }
    }

    /**
     * dragging is the card page being shown: a fragment that becomes primary meanwhile gets the same selected state in
     * setPrimaryItem.
     */
    public void onPageShow() {
        dragging = true;
        if (adapter != null && adapter.currentFragment != null) {
            adapter.currentFragment.setSelected(true);
        }
    }

    public void onPageHide() {
        dragging = false;
        if (adapter != null && adapter.currentFragment != null) {
            adapter.currentFragment.setSelected(false);
        }
    }

    @Override
    public boolean onPreDraw() {
        try {
            if (adapter.currentFragment != null) {
                if (adapter.currentFragment.hasOriginRects()) {
                    Animator animator = getEnterAnimator(300L);
                    if (animator != null) {
                        animator.start();
                    }
                }
            }
            viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return true;
    }

    /**
     * Returns null for a position outside the list or when no list was given.
     */
    private RectF getOriginRect(int position) {
        RectF rect = null;
        if (originRects != null) {
            if (position >= 0 && position < originRects.size()) {
                rect = originRects.get(position);
            }
        }
        return rect;
    }

    private RectF getTargetRect(int position) {
        RectF rect = null;
        if (targetRects != null) {
            if (position >= 0 && position < targetRects.size()) {
                rect = targetRects.get(position);
            }
        }
        return rect;
    }

    private class GalleryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Sparse cache indexed by position; positions not yet created hold null.
         */
        private List<LightBrowserImageFragment> fragments;
        private LightBrowserImageFragment currentFragment;

        GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
            // Sets capacity only; the list starts empty and grows in getItem.
            fragments = new ArrayList<>(images.size());
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
            // for the position; the cached instance is reused then.
            if (fragments.size() > position) {
                Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    return fragment;
                }
            }

            // Pads with nulls so the set call below is valid; for example, with size 1 and
            // position 3, three nulls raise the size to 4.
            while (fragments.size() <= position) {
                fragments.add(null);
            }

            RectF originRect = getOriginRect(position),
                    targetRect = getTargetRect(position);

            LightBrowserImageFragment fragment = LightBrowserImageFragment.newInstance(
                    images.get(position),
                    originRect,
                    targetRect, card);
            // Only the initially selected page with both rectangles gets loadPending, and only
            // when its thumbnail is not already cached.
            if (position == currentIndex && originRect != null && targetRect != null) {
                if (!ImageSaver.isCached(images.get(position).getThumbnailUrl())) {
                    fragment.loadPending = true;
                }
            }
            fragments.set(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Runs repeatedly during paging. The listeners and the selected flag are applied again
            // every time, so the current fragment always matches this view's latest settings.
            currentFragment = ((LightBrowserImageFragment) object);
            currentFragment.setCallback(dragCloseListener);
            currentFragment.setGestureCallback(imageGestureListener);
            currentFragment.setClickListener(onImageClickListener);
            currentFragment.setSelected(dragging);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }
    }

    OnRetryListener retryListener;

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Reloads only the current fragment's image; does nothing before a primary fragment exists.
     */
    public void retry() {
        if (adapter != null && adapter.currentFragment != null) {
            adapter.currentFragment.loadImage();
        }
    }

    /**
     * Returns null until the pager has set a primary fragment.
     */
    public ImageInfo getCurrentImageInfo() {
        if (adapter != null && adapter.currentFragment != null) {
            return adapter.currentFragment.imageInfo;
        }
        return null;
    }

    public interface OnRetryListener {
    }
}
