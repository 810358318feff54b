package com.bilibili.bplus.following.lightBrowser.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.bplus.following.widget.TagGroup;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;

import tv.danmaku.bili.R;

/**
 * The light browser's card page: the layout that a subclass names (getLayoutId), with the bottom
 * controls (desc_controller: like, comment and repost with their counts, the card's tags), the
 * comment area (comment_bg holding comment_container) that slides up over the card, and the retry
 * and not-exist states. Taps on the card go to the subclass's gesture listener; the buttons go to
 * the page's ContainerCallback.
 */
public abstract class BrowserCardLayout<T extends BrowserCardLayout.ContainerCallback> extends FrameLayout {

    /** The bottom controls' alpha, set by the description's expansion and the close drag. */
    protected float alpha = 1f;

    private T containerCallback;
    private LayoutFinishListener layoutFinishListener;
    private final GestureDetector gestureDetector;

    private final View controller;
    private final View commentBg;
    private final View commentContainer;
    private final View retryView;
    private final View notExistView;
    private final TextView likeView;
    private final TextView commentView;
    private final TextView repostView;
    private final TagGroup tagGroup;

    public BrowserCardLayout(Context context, int width, int height) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        controller = findViewById(R.id.desc_controller);
        commentBg = findViewById(R.id.comment_bg);
        commentContainer = findViewById(R.id.comment_container);
        retryView = findViewById(R.id.browser_retry);
        notExistView = findViewById(R.id.browser_not_exist);
        likeView = findViewById(R.id.browser_like);
        commentView = findViewById(R.id.browser_comment);
        repostView = findViewById(R.id.browser_repost);
        tagGroup = findViewById(R.id.browser_tags);
        gestureDetector = new GestureDetector(context, getBrowserContainerOnGestureListener());

        likeView.setOnClickListener(v -> {
            if (containerCallback != null) containerCallback.onLikeClick();
        });
        commentView.setOnClickListener(v -> {
            if (containerCallback != null) containerCallback.onCommentClick();
        });
        repostView.setOnClickListener(v -> {
            if (containerCallback != null) containerCallback.onTransmitClick();
        });
        retryView.setOnClickListener(v -> {
            if (containerCallback != null) containerCallback.onRetryClick();
        });
    }

    protected abstract int getLayoutId();

    public void setContainerCallback(T containerCallback) {
        this.containerCallback = containerCallback;
    }

    public T getContainerCallback() {
        return containerCallback;
    }

    public void setOnLayoutFinishListener(LayoutFinishListener listener) {
        this.layoutFinishListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutFinishListener != null) {
            layoutFinishListener.onLayoutFinished();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected GestureDetector.SimpleOnGestureListener getBrowserContainerOnGestureListener() {
        return new BrowserGestureListener();
    }

    /** A tap on the card shows or hides its controls. */
    protected class BrowserGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (containerCallback != null) {
                containerCallback.onDescCollapsed();
            }
            return true;
        }
    }

    /** 0 for a collapsed description, 1 for an expanded one: the controls fade as it expands. */
    public void setDescFraction(float fraction) {
        alpha = 1f - fraction;
        controller.setAlpha(alpha);
    }

    public void bindCardCounts(FollowingCard card, long replyCount) {
        if (card == null) {
            return;
        }
        setCommentCount(replyCount);
        if (card.getDescription() != null) {
            repostView.setText(String.valueOf(card.getDescription().repost));
        }
        bindLikeState(card);
    }

    public void bindLikeState(FollowingCard card) {
        if (card.getDescription() != null) {
            likeView.setText(String.valueOf(card.getDescription().like));
        }
        likeView.setSelected(card.isLiked() == 1);
    }

    public void setCommentCount(long count) {
        commentView.setText(String.valueOf(count));
    }

    public void playLikeAnimation(boolean liked, long likeCount) {
        likeView.setSelected(liked);
        likeView.setText(String.valueOf(likeCount));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(likeView, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(likeView, "scaleY", 1f, 1.2f, 1f));
        set.start();
    }

    public void showRetry() {
        retryView.setVisibility(View.VISIBLE);
    }

    public void hideRetry() {
        retryView.setVisibility(View.GONE);
    }

    public void showNotExist() {
        notExistView.setVisibility(View.VISIBLE);
    }

    public void hideNotExist() {
        notExistView.setVisibility(View.GONE);
    }

    /** Back to the plain card: no retry or not-exist state, the controls whole. */
    public void resetViews() {
        hideRetry();
        hideNotExist();
        setDragProgress(1f);
    }

    /** Opens the comment area: it slides up from the bottom over the card. */
    public void smoothExpand() {
        commentBg.setVisibility(View.VISIBLE);
        commentContainer.post(() -> ObjectAnimator.ofFloat(commentContainer, "translationY",
                commentContainer.getHeight(), 0).setDuration(300).start());
    }

    /** Closes the comment area; the page hears onDismissed when it is gone. */
    public void smoothCollapse() {
        if (commentBg.getVisibility() != View.VISIBLE) {
            return;
        }
        Animator animator = ObjectAnimator.ofFloat(commentContainer, "translationY", 0, commentContainer.getHeight())
                .setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                commentBg.setVisibility(View.GONE);
                if (containerCallback != null) {
                    containerCallback.onDismissed();
                }
            }
        });
        animator.start();
    }

    /** 1 when the card rests in place, falling toward 0 as it is dragged away: the controls fade. */
    public void setDragProgress(float progress) {
        controller.setAlpha(alpha * progress);
    }

    /** The controls back to whole after a drag that did not close. */
    public Animator getReleaseAnimator() {
        return ObjectAnimator.ofFloat(controller, "alpha", controller.getAlpha(), alpha);
    }

    public Animator getCloseAnimator() {
        return ObjectAnimator.ofFloat(controller, "alpha", controller.getAlpha(), 0f);
    }

    /** Whether the card shows its tags (place, topic) above the bottom controls. */
    protected boolean isActivityContainerVisible() {
        return tagGroup.getVisibility() == View.VISIBLE;
    }

    /** The card's place. Null without a place. */
    protected TagGroup.Tag2<PoiInfo> createPoiTag(PoiInfo poiInfo) {
        if (poiInfo == null || poiInfo.showTitle == null || poiInfo.showTitle.isEmpty()) {
            return null;
        }
        return new TagGroup.Tag2<>(R.drawable.ic_info_location, poiInfo.showTitle, poiInfo, null);
    }

    /** The card's topic; a tap reports it to the page and opens the topic. Null without one. */
    protected TagGroup.Tag2 createTopicTag(ITopicLabelBean topic) {
        if (topic == null || !topic.isShow()) {
            return null;
        }
        return new TagGroup.Tag2<>(R.drawable.ic_more_topic, topic.getTopicName(), topic,
                data -> {
                    if (containerCallback != null) {
                        containerCallback.onTopicClick();
                    }
                    if (data.getTopicLink() != null) {
                        com.bilibili.lib.router.Router.getGlobal().withContext(getContext()).open(data.getTopicLink());
                    }
                });
    }

    protected void setTags(TagGroup.Tag2<PoiInfo> poiTag, TagGroup.Tag2 topicTag) {
        if (poiTag == null && topicTag == null) {
            tagGroup.setVisibility(View.GONE);
        } else if (poiTag == null || topicTag == null) {
            tagGroup.setTagItems(poiTag == null ? topicTag : poiTag);
            tagGroup.setVisibility(View.VISIBLE);
        } else {
            tagGroup.setTagItems(poiTag, topicTag);
            tagGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A clip's tags: its place, and its shoot tag (the clip's activity, sticker or music, which a
     * tap hands to onTagClicked, onItemIdChanged or onUserIdChanged), else its topic.
     */
    protected void bindCardTags(FollowingCard card, VideoClipCard.VideoBean.ShowTag showTag) {
        TagGroup.Tag2 shootTag = null;
        if (showTag != null && showTag.name != null) {
            shootTag = new TagGroup.Tag2<>(R.drawable.ic_more_topic, showTag.name, showTag, tag -> {
                if (tag.tag_type == VideoClipCard.VideoBean.ShowTag.TAG_TYPE_ACTIVITY) {
                    onTagClicked(tag.name);
                } else if (tag.tag_type == VideoClipCard.VideoBean.ShowTag.TAG_TYPE_STICKER) {
                    onItemIdChanged(tag.id);
                } else if (tag.tag_type == VideoClipCard.VideoBean.ShowTag.TAG_TYPE_BGM) {
                    onUserIdChanged(tag.id);
                }
            });
        }
        setTags(card.extension != null ? createPoiTag(card.extension.poiInfo) : null,
                shootTag != null ? shootTag : createTopicTag(card.getLitteTopic()));
    }

    /** The shoot tag of an activity was tapped (its name). */
    protected void onTagClicked(String url) {
    }

    /** The shoot tag of a sticker was tapped (its id). */
    protected void onItemIdChanged(long id) {
    }

    /** The shoot tag of a music was tapped (its id). */
    protected void onUserIdChanged(long id) {
    }

    public interface LayoutFinishListener {
        void onLayoutFinished();
    }

    /** What the page does on the card's controls. */
    public interface ContainerCallback {
        void onDescExpanded();

        void onDescCollapsed();

        void onRetryClick();

        void onTransmitClick();

        void onCommentClick();

        void onLikeClick();

        void onVideoSizeChanged(int width, int height);

        void onDismissed();

        void onTopicClick();
    }
}
