/*
 * Shows one feed picture, adds a flag label when its source is a GIF, and offers itself to GIF
 * playback through ItemPlaylist. bind loads the picture and sets isGif. After that, hasNext and
 * getItemAt expose a GifCardInfo only while the view counts as fully visible. Visibility comes
 * from summing this view's offsets down from the top of the enclosing list and comparing the
 * result with the app bar, its collapse offset and a bottom navigation bar in the same root view.
 * tint reapplies the overlay color and sets alpha when the theme changes.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ItemPlaylist;
import app.player.ThemePreferences;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.GifCardInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.magicasakura.widgets.TintFrameLayout;
import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.generic.RoundingParams;

public class SingleGifView extends TintFrameLayout implements ItemPlaylist, Tintable {

    /**
     * getUrl reads the picture that this view holds after bind.
     */
    protected AllDaySimpleImageView imageView;
    public TextView flagTextView;
    public ProgressBar loadingProgress;
    /**
     * Passed into the GifCardInfo built by getItemAt.
     */
    public long cardId;
    /**
     * This color is painted around the rounded corners. initViews defaults it to card_background,
     * and tint resolves it again so it follows the theme.
     */
    @ColorRes
    private int overlayColorRes;
    private boolean isGif;
    private FollowingCard card;

    public SingleGifView(Context context) {
        this(context, null);
    }

    public SingleGifView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews so that the findViewById lookups find the children.
        inflate(context, FollowingCardR.layout.view_simple_imageview, this);
        initViews();
    }

    @Nullable
    public String getUrl() {
        return imageView.picture.imgSrc;
    }

    public void bind(long cardId, PictureItem picture, boolean justDrawRegion, int config) {
        this.cardId = cardId;
        imageView.setPicture(picture, config, justDrawRegion);
        // Decided from the source string alone. It controls both the flag label and playlist
        // participation.
        isGif = FollowingTextUtils.isGif(picture.imgSrc);
        setFlagText(isGif ? getResources().getString(FollowingCardR.string.following_gif) : null);
    }

    public AllDaySimpleImageView getImageView() {
        return imageView;
    }

    public void setCornersRadius(float radius) {
        // Reuses the existing rounding params so an overlay color already set survives, and
        // creates new params only when none exist.
        RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setCornersRadius(radius);
        imageView.getHierarchy().setRoundingParams(roundingParams);
    }

    public void setIdColorOverlay(@ColorRes int resId) {
        overlayColorRes = resId;
        applyOverlayColor();
    }

    /**
     * With OVERLAY_COLOR rounding, the color is painted over the area outside the rounded corners
     * rather than clipping it, so it must match what lies behind the card.
     */
    private void applyOverlayColor() {
        int color = ContextCompat.getColor(getContext(), overlayColorRes);
        RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setOverlayColor(color);
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
        imageView.getHierarchy().setRoundingParams(roundingParams);
    }

    @Override
    public void tint() {
        applyOverlayColor();
        // A light theme dims the view to 0.7 alpha and other themes restore 1.0. The comparisons
        // skip setAlpha when the value is already right.
        if (ThemePreferences.isLightTheme(getContext())) {
            if (getAlpha() != 0.7F) {
                setAlpha(0.7F);
            }
        } else if (getAlpha() != 1.0F) {
            setAlpha(1.0F);
        }
    }

    public void setFlagText(@Nullable String text) {
        flagTextView.setText(text);
        // Null or empty text makes the flag GONE, so it takes no space.
        flagTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }


    private void initViews() {
        imageView = (AllDaySimpleImageView) findViewById(FollowingCardR.id.following_image_view);
        flagTextView = (TextView) findViewById(FollowingCardR.id.following_tv_flag);
        loadingProgress = (ProgressBar) findViewById(FollowingCardR.id.loading_progress);
        overlayColorRes = FollowingCardR.color.card_background;
    }

    @Override
    public GifCardInfo getItemAt(int position) {
        // Returns null in the same cases where hasNext is false. The position argument is not
        // read, so this view acts as a one-item playlist.
        return isGif && isFullyVisible() ? new GifCardInfo.Builder().withCardId(cardId).withText(getUrl()).withItemHeight(0).withItemWidth(getHeight()).withSpanCount(getWidth()).withAutoPlay(imageView.allowAnimation).withGifView(this).build() : null;
    }

    @Override
    public boolean hasNext() {
        return isGif && isFullyVisible();
    }

    public boolean isFullyVisible() {
        // Starts as true, so a missing or unusable app-bar behaviour counts as visible.
        boolean half = true;
        AppBarLayout appBarLayout = (AppBarLayout) getRootView().findViewById(FollowingCardR.id.app_bar);
        // Without an app bar in the root, visibility reduces to whether the root view has a
        // parent.
        if (appBarLayout == null) {
            return getRootView().getParent() != null;
        }
        ViewGroup parent = (ViewGroup) appBarLayout.getParent();
        View navigationView = parent.findViewById(FollowingCardR.id.bottom_navigation);
        // An unattached View has height 0, so a missing bottom navigation adds nothing to the sum
        // below.
        if (navigationView == null) {
            navigationView = new View(getContext());
        }
        AppBarLayout.Behavior behavior;
        // A failed cast or a null behaviour also counts as visible.
        try {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            behavior = (AppBarLayout.Behavior) lp.getBehavior();
            if (behavior == null)
                return half;
        } catch (Exception e) {
            return half;
        }
        int topDis = getTotalTopDistanceInRecyclerView();
        // Requires the view's vertical midpoint to be below the top of the list.
        boolean isVisible0 = topDis + getHeight() / 2 > 0;
        topDis += getHeight() / 2;
        // Also requires the midpoint plus the app bar height, its offset and the navigation height
        // to stay under the parent's height. With top 100, view height 200, app bar 150, offset
        // -50, nav 100 and parent 1000, the sum is 200 + 150 - 50 + 100 = 400 < 1000, so the view
        // is visible.
        boolean isVisible1 = topDis + appBarLayout.getHeight() + behavior.getTopAndBottomOffset() + navigationView.getHeight() < parent.getHeight();
        half = isVisible0 && isVisible1;
        return half;
    }


    /**
     * Adds the top of this view and of each ancestor up to the direct child of the RecyclerView.
     * It then adds that child's decorated top from the layout manager of the list found by id,
     * giving this view's distance from the list's top.
     */
    private int getTotalTopDistanceInRecyclerView() {
        View parent = (View) getParent();
        View lastParent = this;
        int top = 0;
        while (!(parent instanceof RecyclerView) && parent != null) {
            top += lastParent.getTop();
            lastParent = parent;
            parent = (View) parent.getParent();
        }
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) getRootView().findViewById(FollowingCardR.id.list)).getLayoutManager();
        return top + layoutManager.getDecoratedTop(lastParent);
    }

    public FollowingCard getCard() {
        return card;
    }

    public void setCard(FollowingCard card) {
        this.card = card;
        // INVISIBLE hides the spinner but keeps its space in the layout.
        loadingProgress.setVisibility(INVISIBLE);
    }
}
