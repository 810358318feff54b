/*
 * Shows one painting card full-screen in the light browser: a cover image sized to the first
 * picture's aspect ratio, the author's avatar and name, a relative upload date, an expandable
 * description, location and topic tags, and an optional game message. setContainerCallback is
 * where every child view is looked up and every click listener is set, so it must run before bind,
 * updateAttentionButton or any measure pass, all of which use those views. Clicks go to a separate
 * PaintingBrowserCallback that is checked for null at click time, so the two callback setters can
 * be called in either order. Measuring and layout also place a shadow under the description,
 * anchored to the bottom edge, with a height equal to the description plus 20dp. A confirmed
 * single tap is answered by the container callback's onBackPressed.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources8;
import app.player.DensityUtils8;
import app.player.ErrorReporter2;
import app.player.TimeFormatter3;

import com.bilibili.bplus.following.lightBrowser.ui.BrowserCardLayout;
import com.bilibili.bplus.following.widget.BrowserEllipsizeTextView;
import com.bilibili.bplus.following.widget.TagGroup;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.FollowingBorderImageView;
import com.bilibili.bplus.imageviewer.PinchImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

public class PaintingBrowserView extends BrowserCardLayout<PaintingBrowserFragment.BackKeyHandler> {

    private PinchImageView coverView;
    private FollowingBorderImageView headerView;
    private TextView usernameView;
    private TextView dateView;
    public TextView attentionView;

    private View descContainer3;
    private View descShadow;
    private BrowserEllipsizeTextView descView;
    private View descOpenSwitcher;
    private View descCloseSwitcher;

    /**
     * Set from the incoming measure specs in onMeasure and used again in onLayout to place the
     * shadow.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Description container height from the latest measure pass; onLayout relies on it having been
     * set first.
     */
    private int descHeight2;
    /**
     * 20dp converted to pixels; for example, at density 3.0 it is 60 px.
     */
    private int paddingPx;

    /**
     * Separate from the base class's container callback and allowed to be null; every click
     * listener checks it before use.
     */
    private PaintingBrowserCallback containerCallback2;

    private View bufferContainer;

    private TintTextView gameMsgView;

    public PaintingBrowserView(Context context) {
        super(context, -1, -1);
    }

    @Override
    protected int getLayoutId() {
        return AppResources8.layout.fragment_painting_browser_v2;
    }

    @Override
    public void setContainerCallback(PaintingBrowserFragment.BackKeyHandler containerCallback) {
        super.setContainerCallback(containerCallback);
        bufferContainer = findViewById(AppResources8.id.buffer_container);
        // The buffer container starts hidden whenever the views are wired up.
        bufferContainer.setVisibility(View.GONE);
        coverView = findViewById(AppResources8.id.painting_cover);
        headerView = findViewById(AppResources8.id.header);
        usernameView = findViewById(AppResources8.id.username);
        dateView = findViewById(AppResources8.id.date);
        attentionView = findViewById(AppResources8.id.attention);

        paddingPx = (int) DensityUtils8.scaleByDensity(getContext(), 20.0F);
        descShadow = findViewById(AppResources8.id.desc_shadow);
        descContainer3 = findViewById(AppResources8.id.desc_container);
        descView = findViewById(AppResources8.id.desc);
        descOpenSwitcher = findViewById(AppResources8.id.desc_switcher_open);
        descCloseSwitcher = findViewById(AppResources8.id.desc_switcher_close);

        gameMsgView = findViewById(AppResources8.id.txt_game_msg);

        attentionView.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                containerCallback2.onAttentionClick();
            }
        });
        headerView.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                containerCallback2.onProfileClick();
            }
        });
        usernameView.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                containerCallback2.onProfileClick();
            }
        });
        descOpenSwitcher.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                // Both switchers send the same value, the opposite of whether the description
                // container is currently shown. isShown is also false when any ancestor is hidden,
                // and in that case the value sent is true.
                containerCallback2.onDescToggle(!descContainer3.isShown());
            }
        });
        descCloseSwitcher.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                containerCallback2.onDescToggle(!descContainer3.isShown());
            }
        });
        gameMsgView.setOnClickListener(v -> {
            if (containerCallback2 != null) {
                containerCallback2.onGameMsgClick();
            }
        });
    }

    @Override
    public void setDescFraction(float fraction) {
        super.setDescFraction(fraction);
        // The open switcher takes the inherited alpha field as it stands after the super call.
        descOpenSwitcher.setAlpha(alpha);
    }

    public void setBrowserPaintingContainerCallback(PaintingBrowserCallback callback) {
        containerCallback2 = callback;
    }

    /**
     * A null card or item shows the retry state; otherwise the content is bound and then the
     * counts, which use uid.
     */
    public void bind(FollowingCard<PaintingCard> card, PaintingCard item, long uid, BrowserEllipsizeTextView.ExpandClickListener clickEllipsizeTextViewListener) {
        if (card != null && item != null) {
            bindContent(card, item, clickEllipsizeTextViewListener);
            bindCardCounts(card, uid);
        } else {
            showRetry();
        }
    }

    private void bindContent(FollowingCard<PaintingCard> card,
                             PaintingCard item,
                             BrowserEllipsizeTextView.ExpandClickListener clickEllipsizeTextViewListener) {
        // If any required part is null, nothing is bound and no retry is shown, unlike the null
        // card or item case in bind.
        if (card != null && item != null && item.item != null && item.item.pictures != null && item.user != null) {
            // Writes back into the card itself, so later readers of card.userName and card.cover
            // see the author and the first picture.
            card.userName = item.user.name;
            card.cover = item.item.pictures.get(0).imgSrc;
            // 动态封面跟首图比例一致
            coverView.setAspectRatio((float) item.item.pictures.get(0).getImgWidth() / item.item.pictures.get(0).getImgHeight());
            ImageLoader.getInstance().loadImage(item.item.pictures.get(0).imgSrc, coverView);
            headerView.loadImage(item.user.headUrl, AppResources8.drawable.ic_noface);
            usernameView.setText(item.user.name);
            dateView.setText(TimeFormatter3.formatRelativeTime(getContext(), getUploadTime(item)));
            descView.bindContent(
                    item.item.description,
                    item.item.ctrl,
                    FollowingSpanHelper.createSpanClickListener(getContext(),
                            0,
                            card,
                            null,
                            getUid(item),
                            item.user.headUrl,
                            0L,
                            getDescription(item)),
                    clickEllipsizeTextViewListener,card.getOriginEmojiInfo()
            );
            setCardTags(card);
            setGameMsgTag(card);
        }
    }

    private void setGameMsgTag(FollowingCard card) {
        // The first lambda hides the game message. The second adjusts its margin, sets its text
        // from the given details and shows it.
        CardActionHelper.handleBottomDetails(card, () -> {
            gameMsgView.setVisibility(View.GONE);
            return null;
        }, (details) -> {
            adjustGameMsgMargin();
            gameMsgView.setText(details.content);
            gameMsgView.setVisibility(View.VISIBLE);
            return null;
        });
    }

    private void adjustGameMsgMargin() {
        // The 8dp bottom margin (24 px at density 3.0) is applied only while the activity
        // container is not visible; otherwise the margin is left as it is.
        if (!isActivityContainerVisible()) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gameMsgView.getLayoutParams();
            lp.bottomMargin = (int) DensityUtils8.scaleByDensity(getContext(), 8f);
        }
    }

    private void setCardTags(FollowingCard card) {
        TagGroup.Tag2<PoiInfo> poiTag = null;
        TagGroup.Tag2 litteTag;

        // A repost takes its location from the inner card info's extension, and any other card
        // from its own extension. The topic tag always comes from the outer card.
        if (card.isRepostCard()) {
            final RepostFollowingCard cardInfo = (RepostFollowingCard) card.cardInfo;
            if (cardInfo != null && cardInfo.extension != null) {
                poiTag = createPoiTag(cardInfo.extension.poiInfo);
            }
        } else if (card.extension != null) {
            poiTag = createPoiTag(card.extension.poiInfo);
        }
        litteTag = createTopicTag(card.getLitteTopic());
        setTags(poiTag, litteTag);
    }

    /**
     * Returns null when the item is missing.
     */
    public String getDescription(@NonNull PaintingCard paintingCard) {
        String description = null;
        if (paintingCard.item != null) {
            description = paintingCard.item.description;
        }
        return description;
    }

    /**
     * Returns 0 when the item is missing.
     */
    public long getUploadTime(@NonNull PaintingCard paintingCard) {
        long uploadTime = 0;
        if (paintingCard.item != null) {
            uploadTime = paintingCard.item.uploadTime;
        }
        return uploadTime;
    }

    /**
     * Returns 0 when the user is missing.
     */
    public long getUid(@NonNull PaintingCard paintingCard) {
        long uid = 0;
        if (paintingCard.user != null) {
            try {
                uid = paintingCard.user.uid;
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
        }
        return uid;
    }

    /**
     * Switches the background, text colour and label together so the three always agree for the
     * given follow state.
     */
    public void updateAttentionButton(boolean followed) {
        attentionView.setBackgroundResource(followed ?
                AppResources8.drawable.shape_attention_button_status_followed : AppResources8.drawable.shape_attention_button_status_unfollowed);
        attentionView.setTextColor(getContext().getResources().getColor(followed ? AppResources8.color.browser_followed : AppResources8.color.white));
        attentionView.setText(followed ? AppResources8.string.browser_followed : AppResources8.string.browser_unfollowed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height are taken straight from the specs, so an AT_MOST spec of 1080 still
        // makes the view 1080 wide.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        descHeight2 = descContainer3.getMeasuredHeight();
        // The shadow is measured at an exact height of description height plus padding; for
        // example, 300 + 60 gives 360 px, at the same width spec as this view.
        descShadow.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(descHeight2 + paddingPx, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Anchors the shadow to the bottom; for a 1920 px tall view and a 360 px shadow it spans
        // 1560 to 1920, covering the full width.
        descShadow.layout(0, measuredHeight - descHeight2 - paddingPx, measuredWidth, measuredHeight);
    }

    @Override
    protected GestureDetector.SimpleOnGestureListener getBrowserContainerOnGestureListener() {
        return new SingleTapListener();
    }

    private class SingleTapListener extends BrowserGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns the container's onBackPressed result, so the container callback must already
            // be set when a tap arrives.
            return getContainerCallback().onBackPressed();
        }
    }

    public interface PaintingBrowserCallback {

        void onProfileClick();

        void onDescToggle(boolean open);

        void onAttentionClick();

        void onGameMsgClick();
    }

}
