/*
 * Displays one gift combo entry: the sender, the gift text, an optional crit count and an animated
 * combo count over a background whose width and style depend on the model. update() resets the
 * views for a new combo, fills them through setUserData and setGiftData, plays the show animation
 * and schedules hideTask. bind() routes a model with a different sender or target back through
 * update(); otherwise it only raises the count, refreshes the crit and gift text and replays the
 * count pulse. Each update or bind reschedules hideTask, so the entry hides showDuration after the
 * last change; hideTask runs recycle(), which sets destroyed so any later update or bind does
 * nothing. The countAnimating flag is set by update and bind and cleared by the count-scale end
 * listener, so the pulse is not restarted while it is still playing.
 */
package com.bilibili.norraria.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.GbkTextTruncator;
import common.R5;
import app.player.ScreenUtils;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;

public class ComboItemView2 extends ComboItemView {
    private LinearLayout contentLayout;
    private LiveComboBgView bgView;
    private TextView userNameView;
    private TextView giftNameView;
    private CircleImageView avatarView;
    private ImageView avatarFrameView;
    private FrameLayout avatarLayout;
    private ImageView giftGifView;
    private TextView countView;
    private StaticImageView tagView;
    private TextView critView;
    private LinearLayout nameLayout;

    /**
     * Sender and target of the combo on screen, recorded in setGiftData; bind() compares them to
     * tell a continuation from a new combo.
     */
    private long currentUserId, currentTargetId;
    /**
     * giftKey last rendered, so bind() rebuilds the gift text only when the key changes;
     * TextUtils.equals also matches two nulls.
     */
    @Nullable
    private String currentGiftName;
    /**
     * Highest count shown so far; bind() ignores any model whose count is not above it.
     */
    private int currentCount;

    /**
     * One builder kept for the count text and passed to buildNumberText on each update, instead of
     * a new one per update.
     */
    private SpannableStringBuilder countBuilder;

    /**
     * True from the start of a show or count pulse until the count-scale set ends. While it is
     * true, bind() swaps the count text without starting another pulse.
     */
    private boolean countAnimating;
    private boolean destroyed;

    private AnimatorSet showAnimator;
    private AnimatorSet countScaleAnimator;
    private AnimatorSet contentAlphaAnimator;
    private ValueAnimator bgScaleAnimator;

    private int gapPx;
    /**
     * Posted with the model's showDuration and reposted on every update or bind. The entry
     * therefore hides that long after its most recent change, not after it first appeared.
     */
    private Runnable hideTask = () -> recycle();

    public ComboItemView2(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R5.layout.widget_bili_app_live_item_combo, this);

        contentLayout = findViewById(R5.id.ll_content);
        bgView = findViewById(R5.id.background);
        userNameView = findViewById(R5.id.user_name);
        giftNameView = findViewById(R5.id.gift_name);
        avatarView = findViewById(R5.id.avatar);
        avatarFrameView = findViewById(R5.id.avatar_frame);
        avatarLayout = findViewById(R5.id.fl_avatar);
        giftGifView = findViewById(R5.id.gift_gif);
        countView = findViewById(R5.id.count);
        nameLayout = findViewById(R5.id.ll_name);
        tagView = findViewById(R5.id.tag);
        critView = findViewById(R5.id.crit);
        countBuilder = new SpannableStringBuilder();

        // Base spacing of 4dp; the name margins below are multiples of it, so comboType 1 gets
        // 28dp on the left and 24dp on the right.
        gapPx = ScreenUtils.dpToPx(getContext(), 4);

        // The scale pivot needs the measured size, so it is set on the first layout pass. Example:
        // a 100x40 px count view gets its pivot at (20, 20), one fifth across and half-way down,
        // with integer division. Before Jelly Bean the listener is never removed and resets the
        // pivot on every layout.
        countView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int py = countView.getMeasuredHeight() / 2;
                int px = countView.getMeasuredWidth() / 5;
                countView.setPivotX(px);
                countView.setPivotY(py);
                ViewTreeObserver viewTreeObserver = countView.getViewTreeObserver();
                if (viewTreeObserver.isAlive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });

        View clickArea = findViewById(R5.id.click_area);
        clickArea.setOnClickListener(clickHandler);
    }

    @Override
    public void update(ComboModel model) {
        // A null model, or any call after recycle(), leaves the view unchanged and does not
        // reschedule hiding.
        if (model != null && !destroyed) {
            boolean wideLayout = model.wideLayout;
            this.comboId = model.comboKey;
            this.currentCount = model.comboCount;

            // Both alphas start at 0 because the show animation fades them in from 0 to 1.
            contentLayout.setAlpha(0);
            // The name column is at least 130dp wide in the wide layout and 94dp otherwise.
            nameLayout.setMinimumWidth(wideLayout ? DensityUtils2.dpToPx(getContext(), 130) : DensityUtils2.dpToPx(getContext(), 94));
            countView.setAlpha(0);

            countView.setText(buildNumberText(model.comboCount, countBuilder));
            setCritText(model.critCount);
            // The width is written into the existing layout params, which has no effect until
            // requestLayout runs.
            bgView.getLayoutParams().width = wideLayout ? bgView.wideWidth : bgView.normalWidth;
            bgView.requestLayout();
            bgView.bindCombo(model.bgStyle, model.comboType, wideLayout);
            setUserData(model);
            setGiftData(model);

            // Set before the show starts. The count pulse is the last step of the show, so binds
            // that arrive during the whole show only replace the text.
            countAnimating = true;
            startShowAnimation();

            // Removing the pending hide before posting it again restarts the timer instead of
            // stacking a second hide.
            removeCallbacks(hideTask);
            postDelayed(hideTask, model.showDuration);
        }
    }

    @Override
    public synchronized void bind(ComboModel model) {
        if (model != null && !destroyed) {
            // A new sender or target makes this a different combo: every animator is stopped and
            // the view is rebuilt from scratch.
            if (currentUserId != model.senderId || currentTargetId != model.targetId) {
                cancelAllAnimators();
                update(model);
                return;
            }

            if (model.comboCount <= currentCount) {
                return;
            }

            // The content fade is cancelled here as well. A cancelled fade can leave the views
            // partly transparent, so both alphas are forced to 1 below.
            cancelCountAnimators();

            if (!TextUtils.equals(currentGiftName, model.giftKey)) {
                setGiftName(model);
            }

            setCritText(model.critCount);

            currentCount = model.comboCount;
            contentLayout.setAlpha(1);
            countView.setAlpha(1);
            // During a pulse only the text changes. Otherwise the flag is raised first and
            // setUpdateCountData starts a new pulse, whose end listener clears the flag.
            if (countAnimating) {
                countView.setText(buildNumberText(model.comboCount, countBuilder));
            } else {
                countAnimating = true;
                setUpdateCountData(model);
            }

            removeCallbacks(hideTask);
            postDelayed(hideTask, model.showDuration);
        }
    }

    private void setUpdateCountData(ComboModel model) {
        buildNumberText(model.comboCount, countBuilder);
        countView.setText(countBuilder);
        startCountAnimation();
    }

    /**
     * Only a positive crit count is shown; zero or a negative count clears the text.
     */
    private void setCritText(int critCount) {
        if (critCount > 0) {
            critView.setText(buildNumberSpan(critCount));
        } else {
            critView.setText("");
        }
    }

    private void setUserData(ComboModel model) {
        // A null name becomes "", which keeps the span offsets below valid.
        String userName = model.userName == null ? "" : ComboUtils.ellipsize(model.userName, 16);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(userName);
        if (model.wideLayout) {
            String actionText = model.actionText;
            if (TextUtils.isEmpty(actionText)) {
                actionText = getContext().getString(R5.string.widget_combo_default_action);
            }
            // The span starts after the name and the two spaces, so only the action text is 10sp.
            // Example: name "Ann" plus "  sent" covers offsets 5 to 9.
            spanBuilder.append("  ").append(actionText);
            spanBuilder.setSpan(new AbsoluteSizeSpan((int) ScreenUtils.spToPx(getContext(), 10)), userName.length() + 2, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        userNameView.setText(spanBuilder);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameLayout.getLayoutParams();
        // Type 1 hides the avatar and widens both margins of the name block; other types show the
        // avatar and use a single gap on the left.
        if (model.comboType == 1) {
            avatarLayout.setVisibility(View.GONE);
            layoutParams.leftMargin = gapPx * 7;
            layoutParams.rightMargin = gapPx * 6;
            nameLayout.setLayoutParams(layoutParams);
        } else {
            avatarLayout.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = gapPx;
            layoutParams.rightMargin = 0;
            nameLayout.setLayoutParams(layoutParams);

            // A guard frame is drawn only for a positive frameId; otherwise the frame view is
            // hidden.
            if (model.frameId > 0) {
                avatarFrameView.setVisibility(View.VISIBLE);
                avatarFrameView.setImageBitmap(ComboUtils.getInstance().getGuardBitmap(model.frameId));
            } else {
                avatarFrameView.setVisibility(View.GONE);
            }

            // With an empty URL no load is started, so the avatar view keeps whatever image it
            // already holds.
            if (!TextUtils.isEmpty(model.avatarUrl)) {
                ImageLoader.getInstance().loadImage(model.avatarUrl, avatarView);
            }
        }
    }

    private void setGiftData(ComboModel model) {
        setGiftName(model);

        if (!TextUtils.isEmpty(model.giftIconUrl)) {
            ImageLoader.getInstance().loadImageWithPlaceholder(model.giftIconUrl,
                    giftGifView,
                    R5.drawable.live_transparent_img_placeholder);
        }

        // The identity is recorded here, so the sender and target checks in bind() depend on
        // update() having run setGiftData.
        currentUserId = model.senderId;
        currentTargetId = model.targetId;

        if (!TextUtils.isEmpty(model.tagUrl)) {
            ImageLoader.getInstance().loadImage(model.tagUrl, tagView);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    private void setGiftName(ComboModel model) {
        currentGiftName = model.giftKey;

        // In the wide layout the action part of the gift text is the giftKey truncated to 16; in
        // the narrow layout it is actionText, or the default action string when that is empty.
        if (model.wideLayout) {
            String name = !TextUtils.isEmpty(currentGiftName) ? GbkTextTruncator.truncateGbk(currentGiftName, 16) : "";
            giftNameView.setText(buildComboText(model.giftName, model.comboType, name));
        } else {
            String actionText = model.actionText;
            if (TextUtils.isEmpty(actionText)) {
                actionText = getContext().getString(R5.string.widget_combo_default_action);
            }

            giftNameView.setText(buildComboText(model.giftName, model.comboType, actionText));
        }
    }

    /**
     * Returns an empty text when giftName is empty or there is no context. The colour spans assume
     * the formatted string starts with action followed by exactly one separator. Example: action
     * "sent" is coloured over offsets 0 to 4, and the gift colour runs from offset 5 to the end.
     * comboType 2 takes the super-name colour.
     */
    private CharSequence buildComboText(String giftName, int comboType, String action) {
        CharSequence comboText = "";
        if (!TextUtils.isEmpty(giftName)) {
            if (getContext() == null) {
                return comboText;
            }
            int actionColor = getResources().getColor(R5.color.widget_send_action);
            int giftNameColor = getResources().getColor(
                    comboType == 2 ? R5.color.widget_send_prop_super_name : R5.color.widget_send_prop_name);

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(String.format(getContext().getString(R5.string.widget_combo_send_gift), action, giftName));
            spanBuilder.setSpan(new ForegroundColorSpan(actionColor), 0, action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(giftNameColor), action.length() + 1, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            comboText = spanBuilder;
        }

        return comboText;
    }

    /**
     * Built once and reused. The fade and the background sweep run together, then the count scale.
     * These child sets are the same objects that startCountAnimation and the cancel methods use.
     */
    private AnimatorSet getShowAnimatorSet() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            showAnimator.play(getContentAlphaSet()).with(getBgScaleAnimator()).before(getScaleCountAnimatorSet());
        }

        return showAnimator;
    }

    private void startCountAnimation() {
        getScaleCountAnimatorSet().start();
    }

    private void startShowAnimation() {
        getShowAnimatorSet().start();
    }

    /**
     * Drives bgView.setProgress from 0 to 100 over 500ms.
     */
    private ValueAnimator getBgScaleAnimator() {
        if (bgScaleAnimator == null) {
            bgScaleAnimator = ValueAnimator.ofFloat(0, 100f);
            bgScaleAnimator.addUpdateListener(animation -> bgView.setProgress((float) animation.getAnimatedValue()));
            bgScaleAnimator.setDuration(500);
            bgScaleAnimator.setInterpolator(new BezierInterpolator(0.5f, 1, 1, 1));
        }

        return bgScaleAnimator;
    }

    /**
     * Fades the content and the count together through 0, 0.1, 0.3 and 1 over 500ms.
     */
    private AnimatorSet getContentAlphaSet() {
        if (contentAlphaAnimator == null) {
            contentAlphaAnimator = new AnimatorSet();
            ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(contentLayout, "alpha",
                    0, 0.1f, 0.3f, 1);
            ObjectAnimator countAlpha = ObjectAnimator.ofFloat(countView, "alpha",
                    0, 0.1f, 0.3f, 1);
            contentAlpha.setDuration(500);
            countAlpha.setDuration(500);
            contentAlphaAnimator.playTogether(contentAlpha, countAlpha);
        }

        return contentAlphaAnimator;
    }

    /**
     * Pulses the count from 1.5 down to 0.8 and back to 1 over 300ms around the pivot set in
     * initViews. The end listener clears countAnimating; Animator.cancel also calls
     * onAnimationEnd, so a cancelled pulse clears it too.
     */
    private AnimatorSet getScaleCountAnimatorSet() {
        if (countScaleAnimator == null) {
            countScaleAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(countView, "scaleX",
                    1.5f, 0.8f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(countView, "scaleY",
                    1.5f, 0.8f, 1);
            scaleX.setDuration(300);
            scaleY.setDuration(300);
            countScaleAnimator.playTogether(scaleX, scaleY);
            countScaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    countAnimating = false;
                }
            });
        }

        return countScaleAnimator;
    }

    /**
     * destroyed is set first so that nothing posted afterwards revives the view. onRemove stops
     * the animators and the timer, then the remove listener is told this view is gone.
     */
    private void recycle() {
        destroyed = true;

        onRemove();

        clickListener = null;
        if (removeListener != null) {
            removeListener.onComboViewRemoved(this);
        }
    }

    /**
     * Only animators that exist and are running are cancelled.
     */
    private void cancelCountAnimators() {
        if (countScaleAnimator != null && countScaleAnimator.isRunning()) {
            countScaleAnimator.cancel();
        }

        if (contentAlphaAnimator != null && contentAlphaAnimator.isRunning()) {
            contentAlphaAnimator.cancel();
        }
    }

    /**
     * Stops the show chain and the background sweep, then the count and fade sets.
     */
    private void cancelAllAnimators() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (bgScaleAnimator != null && bgScaleAnimator.isRunning()) {
            bgScaleAnimator.cancel();
        }

        cancelCountAnimators();
    }

    @Override
    public void onRemove() {
        cancelAllAnimators();
        removeCallbacks(hideTask);
    }
}
