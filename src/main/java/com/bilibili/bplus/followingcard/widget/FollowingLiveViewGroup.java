/*
 * Shows a live entry made of a Lottie loading animation, an avatar and a nickname. bindViews must
 * supply the child views before setData and refreshView are used. refreshView either shows the
 * content at once or plays a loading phase of animDuration milliseconds and then swaps to the
 * content. Detaching from the window forces the content state, so a view removed during loading
 * does not stay in the loading state.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;

public class FollowingLiveViewGroup extends TintLinearLayout {
    private LottieAnimationView lottieView;
    private StaticImageView avatarView;
    private TintTextView nameView;

    public FollowingLiveViewGroup(Context context) {
        super(context);
    }

    private String avatarUrl;
    private String nickName;
    private int animDuration;

    public FollowingLiveViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews(LottieAnimationView lottieView, StaticImageView avatarView, TextView nameView) {
        this.lottieView = lottieView;
        this.avatarView = avatarView;
        // The cast means the name view passed in must be a TintTextView, or this line throws
        // ClassCastException.
        this.nameView = (TintTextView) nameView;

        this.avatarView.getHierarchy().setPlaceholderImage(FollowingCardR.FollowingDrawable.ic_noface);

        lottieView.loop(true);
    }

    public void setData(String avatarUrl, String nickName, int animDuration) {
        this.avatarUrl = avatarUrl;
        this.nickName = nickName;
        this.animDuration = animDuration;
    }

    private void showLoading() {
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();
        avatarView.setVisibility(INVISIBLE);
        loadAvatar(avatarUrl, avatarView);
        nameView.setTextColorById(FollowingCardR.FollowingColor.following_color_text_gray);
        nameView.setText(nameView.getResources().getText(FollowingCardR.string.following_local_nick_name));
        // This empty Animation changes nothing on screen and serves only as a timer, whose end
        // callback calls showContent after animDuration.
        Animation animation = new Animation() {
        };
        animation.setDuration(animDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void showContent() {
        // Guards against showContent running from onDetachedFromWindow before bindViews has ever
        // been called.
        if (nameView == null || nameView.getContext() == null) return;
        nameView.setTextColorById(FollowingCardR.FollowingColor.following_color_text_primary);
        nameView.setText(nickName);
        avatarView.setVisibility(VISIBLE);
        lottieView.cancelAnimation();
        lottieView.setVisibility(INVISIBLE);
    }


    private void loadAvatar(String avatarUrl, ImageView avatarView) {
        // Loading a null URL first clears whatever image the view showed before, so a reused view
        // does not briefly show the previous avatar.
        ImageLoader.getInstance().loadImage(null, avatarView);
        ImageLoader.getInstance().loadImage(avatarUrl, avatarView);
    }

    @Override
    protected void onDetachedFromWindow() {
        showContent();
        super.onDetachedFromWindow();
    }

    public void refreshView() {
        // A zero or negative duration skips the loading phase and shows the avatar and name right
        // away.
        if (animDuration <= 0) {
            avatarView.setVisibility(VISIBLE);
            loadAvatar(avatarUrl, avatarView);
            nameView.setTextColorById(FollowingCardR.FollowingColor.following_color_text_primary);
            nameView.setText(nickName);
            lottieView.cancelAnimation();
        } else {
            showLoading();
        }
    }
}
