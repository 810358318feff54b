package com.bilibili.upper.widget.commentdropdownmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.EndlessScrollListener;
import app.player.FilterDropDownAdapter;
import app.player.HeaderAdapter;
import app.player.ResourceIds9;
import app.player.SortDropDownAdapter;
import app.player.ThemeUtils;

/**
 * Drop-down panel under the menu head: a swipe-refresh list, a dimming mask and a centered loading
 * image. show() and hide() slide the list from one full own height above while the mask fades.
 * Presenters drive the footer and placeholder states.
 */
public class DropDownMenuContentV2 extends RelativeLayout {

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private boolean animating;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private int contentBgColor;
    /**
     * -1 until setSpanCount is called. This class only stores it.
     */
    private int spanCount = -1;

    public RecyclerView recyclerView;
    private final View footerView;
    private final ImageView loadingView;
    private final View maskView;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public DropDownMenuContentV2(Context context) {
        this(context, null);
    }

    public DropDownMenuContentV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenuContentV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the list is found so contentBgColor is ready for line 59. With no
        // attribute set, contentBgColor stays 0, which is fully transparent.
        readAttributes(context, attrs);
        LayoutInflater.from(context).inflate(ResourceIds9.Layout2.bili_app_layout_upper_drop_down_menu_content, this, true);
        recyclerView = findViewById(ResourceIds9.Id.recycler_view);
        recyclerView.setBackgroundColor(contentBgColor);

        swipeRefreshLayout = findViewById(ResourceIds9.Id.srf);
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(context, ResourceIds9.Colors.theme_color_secondary));

        loadingView = findViewById(ResourceIds9.Id.loading);
        maskView = findViewById(ResourceIds9.Id.mask);

        // Not attached here (attachToRoot false). bindList hands it to a HeaderAdapter as its
        // footer.
        footerView = LayoutInflater.from(context).inflate(ResourceIds9.Layout2.bili_app_layout_loading_view, this, false);

        initAnimations();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if(attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds9.Styleables.DropDownMenuContent);
            if (typedArray != null) {
                // The fallback color applies only when a set is given but lacks this attribute.
                contentBgColor = typedArray.getColor(ResourceIds9.Styleables.DropDownMenuContent_contentBgColor, Color.parseColor("#f8f8ff"));
                typedArray.recycle();
            }
        }
    }

    public View getMask() {
        return maskView;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setContentBgColor(int contentBgColor) {
        this.contentBgColor = contentBgColor;
        recyclerView.setBackgroundColor(this.contentBgColor);
    }

    /**
     *
     * @param lm
     * @param adapter
     * @param endlessScrollListener 为null时清除滚动监听，并且不响应刷新操作
     * @param onRefreshListener 仅在endlessScrollListener不为null时设置
     */
    public void bindList(RecyclerView.LayoutManager lm, RecyclerView.Adapter adapter, EndlessScrollListener endlessScrollListener, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        // Layout manager and adapter change only when both are non-null. The type checks below
        // still run on the passed adapter, and a null adapter matches none of them.
        if(adapter != null && lm != null) {
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        }

        if(endlessScrollListener != null) {
            // Cleared first so repeated binds never stack scroll listeners.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(endlessScrollListener);
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        } else {
            recyclerView.clearOnScrollListeners();
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        // Footer and placeholder are reset on every bind, whatever the adapter.
        hideFooter();
        hideLoadingView();

        // Option lists can't be pulled to refresh. Sort and filter get the fixed height3, so only
        // VideoSubMenuAdapter keeps WRAP_CONTENT.
        if(adapter instanceof FilterDropDownAdapter
            || adapter instanceof SortDropDownAdapter
            || adapter instanceof VideoSubMenuAdapter
        ) {
            recyclerView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            swipeRefreshLayout.setEnabled(false);
            if(adapter instanceof SortDropDownAdapter) {
                recyclerView.getLayoutParams().height = getResources().getDimensionPixelOffset(ResourceIds9.Dimens.upper_comment_list_drop_down_menu_height3);
            } else if(adapter instanceof FilterDropDownAdapter) {
                recyclerView.getLayoutParams().height = getResources().getDimensionPixelOffset(ResourceIds9.Dimens.upper_comment_list_drop_down_menu_height3);
            }
        } else if(adapter instanceof HeaderAdapter) {
            // Paged lists get the fixed height1 and the shared footer, and refresh is enabled. An
            // adapter matching neither branch keeps the previous height and refresh state.
            recyclerView.getLayoutParams().height = getResources().getDimensionPixelOffset(ResourceIds9.Dimens.upper_comment_list_drop_down_menu_height1);
            recyclerView.requestLayout();
            HeaderAdapter ha = (HeaderAdapter) adapter;
            ha.setFooterView(footerView);

            swipeRefreshLayout.setEnabled(true);
        }
    }

    public void initAnimations() {
        fadeInAnimation = createFadeInAnimation();
        fadeOutAnimation = createFadeOutAnimation();

        slideInAnimation = createSlideInAnimation();
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The placeholder is decided only after the list has fully slid in, so it never
                // shows over a moving list.
                updateLoadingView();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnimation = createSlideOutAnimation();
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // Hidden at the start, so the placeholder does not stay behind a retreating list.
                loadingView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private Animation createFadeInAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(200);
        alpha.setFillAfter(false);
        return alpha;
    }

    private Animation createFadeOutAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(200);
        alpha.setFillAfter(false);
        return alpha;
    }

    /**
     * Moves from -1 to 0 of its own height, so the list drops in from above its top. It takes 300
     * ms, while slide-out and both fades take 200 ms.
     */
    private Animation createSlideInAnimation() {
        TranslateAnimation translate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setDuration(300);
        // No fill: the resting state comes from the visibility set in show() and hide(), not from
        // the animation.
        translate.setFillAfter(false);
        return translate;
    }

    private Animation createSlideOutAnimation() {
        TranslateAnimation translate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);

        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setDuration(200);
        translate.setFillAfter(false);
        return translate;
    }

    public void show() {
        // The shown state is the list's visibility, so repeated show() calls do nothing.
        if (!isContentShown()) {
            maskView.setVisibility(VISIBLE);
            maskView.startAnimation(fadeInAnimation);

            swipeRefreshLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            recyclerView.startAnimation(slideInAnimation);
        }
    }

    public void hide() {
        if (isContentShown()) {
            maskView.startAnimation(fadeOutAnimation);
            // Visibility flips right after the animation starts, so isContentShown() is false at
            // once and a second hide() does nothing.
            maskView.setVisibility(GONE);

            recyclerView.startAnimation(slideOutAnimation);
            recyclerView.setVisibility(GONE);
            swipeRefreshLayout.setVisibility(GONE);
        }
    }

    public boolean isContentShown() {
        return recyclerView != null && recyclerView.getVisibility() == VISIBLE;
    }

    /**
     * The three footer states share one view. Each sets visibility, spinner and text, so they can
     * follow each other in any order.
     */
    public void hideFooter() {
        if(footerView == null) return;
        footerView.setVisibility(GONE);
    }

    public void showLoadingFooter() {
        if(footerView == null) return;
        // Drops any click handler left by the load-failed state.
        footerView.setOnClickListener(null);
        footerView.setVisibility(VISIBLE);
        footerView.findViewById(ResourceIds9.Id.loading).setVisibility(VISIBLE);
        ((TextView)footerView.findViewById(ResourceIds9.Id.text1)).setText(ResourceIds9.Strings.upper_loading);
    }

    public void showNoDataFooter() {
        if(footerView == null) return;
        footerView.setOnClickListener(null);
        footerView.setVisibility(VISIBLE);
        footerView.findViewById(ResourceIds9.Id.loading).setVisibility(GONE);
        ((TextView)footerView.findViewById(ResourceIds9.Id.text1)).setText(ResourceIds9.Strings.upper_no_data_tips);
    }

    public void showLoadFailedFooter() {
        if(footerView == null) return;
        footerView.setOnClickListener(v -> {
            // consumes the click without further action
        });
        footerView.setVisibility(VISIBLE);
        footerView.findViewById(ResourceIds9.Id.loading).setVisibility(GONE);
        ((TextView)footerView.findViewById(ResourceIds9.Id.text1)).setText(ResourceIds9.Strings.upper_load_failed_with_click);
    }

    /**
     * The frame animation is stopped before hiding so it doesn't keep running while invisible.
     */
    public void hideLoadingView() {
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).stop();
        }
        loadingView.setVisibility(View.GONE);
    }

    public void showLoadFailedImage() {
        stopLoadingAnimation();
        // The placeholder shows only when updateLoadingView finds a near-empty paged list.
        // Otherwise the image is swapped but stays hidden.
        updateLoadingView();
        loadingView.setImageResource(ResourceIds9.Drawables.img_holder_load_failed);
    }

    public void showSearchFailedImage() {
        stopLoadingAnimation();
        updateLoadingView();
        loadingView.setImageResource(ResourceIds9.Drawables.img_holder_search_failed);
    }

    public void stopLoadingAnimation() {
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).stop();
        }
    }

    public void stopRefresh() {
        // Only touches the spinner while a refresh is active.
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateLoadingView() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter instanceof HeaderAdapter) {
            // A count of 0 or 1 counts as empty and shows the placeholder. Any adapter other than
            // a HeaderAdapter never shows it.
            if(adapter.getItemCount() > 1) {
                loadingView.setVisibility(GONE);
            } else {
                loadingView.setVisibility(VISIBLE);
            }
        } else {
            loadingView.setVisibility(GONE);
        }
    }
}
