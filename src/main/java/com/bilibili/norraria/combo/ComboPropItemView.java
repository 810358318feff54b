/*
 * Renders one live gift-combo banner: a gradient bar showing the sender, the gift icon, an
 * optional tag and an animated count. A model enters through bind. When the sender differs from
 * the last one shown, bind redraws everything through update; when it is the same sender with a
 * higher count, bind only raises the count. Each count change queues the number view in
 * pendingViews, and a scale pulse then polls that queue until it is empty, started either at the
 * end of the slide-in or directly by updateCount. A delayed hideRunnable, rescheduled for each
 * accepted model, removes the banner after the model's showDuration.
 */
package com.bilibili.norraria.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.player.ResourceIds5.ColorIds;
import app.player.ResourceIds5.DrawableIds;
import app.player.ResourceIds5.IdIds;
import app.player.ResourceIds5.LayoutIds;
import app.player.ResourceIds5.LiveStrings;
import app.player.ScreenUtils;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.LinkedBlockingDeque;

import tv.danmaku.android.log.BLog;

public class ComboPropItemView extends ComboItemView {

    private ConstraintLayout comboBar;
    private TextView userNameView;
    private TextView propNameView;
    private SimpleDraweeView giftGifView;
    private TextView propNumView;
    private StaticImageView tagView;
    private ConstraintLayout giftInfoLayout;

    private AnimatorSet countAnimator;
    private AnimatorSet slideAnimator;
    private SpannableStringBuilder comboText;
    /**
     * Sender id of the combo currently displayed, set in setGiftData; bind compares the next
     * model's senderId against it to choose between a full redraw and a count bump.
     */
    private long comboResourceId;
    /**
     * Last count applied for the current sender; bind ignores same-sender models whose count is
     * not larger, so repeated or late messages never move the number backwards.
     */
    private int comboCount;

    /**
     * Mutated copy of the bar drawable, so recoloring it in applyColors changes only this banner
     * and not other holders of the same drawable resource.
     */
    private Drawable comboBarBackground;
    private Context context;

    private boolean portrait;

    private int[] clubColors;
    private int[] nobleColors;
    private int[] defaultColors;
    private int[] activityColors;
    /**
     * Reused two-slot buffer holding the start and end colors parsed from the model.
     */
    private int[] currentColors = new int[2];
    /**
     * Views waiting for a scale pulse; update and updateCount add to it, and playNext and the
     * count animator's end listener drain it.
     */
    private LinkedBlockingDeque<TextView> pendingViews;
    /**
     * Posted with the model's showDuration, and cancelled and reposted for each accepted model, so
     * the banner stays up for showDuration after the last accepted update.
     */
    private Runnable hideRunnable = () -> {
        dismiss2();
    };

    public ComboPropItemView(Context context, boolean portrait) {
        this(context, null, portrait);
    }

    public ComboPropItemView(Context context, @Nullable AttributeSet attrs, boolean portrait) {
        this(context, attrs, 0, portrait);
    }

    /**
     * Inflation has to run before init, because init attaches the pivot listener to propNumView,
     * which only exists once the layout is inflated.
     */
    public ComboPropItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean portrait) {
        super(context, attrs, defStyleAttr);
        this.portrait = portrait;
        this.context = context;
        initViews();
        init();
    }

    /**
     * Picks the portrait or landscape layout, inflates it with this view as its parent, and then
     * caches the child views used by every later update.
     */
    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (portrait) {
            inflater.inflate(LayoutIds.widget_bili_app_live_item_new_combo_port, this);
        } else {
            inflater.inflate(LayoutIds.widget_bili_app_live_item_new_combo_land, this);
        }

        comboBar = findViewById(IdIds.bg_combo_bar);
        userNameView = findViewById(IdIds.user_name);
        propNameView = findViewById(IdIds.prop_name);
        giftGifView = findViewById(IdIds.gift_gif);
        propNumView = findViewById(IdIds.prop_num);
        tagView = findViewById(IdIds.tag);
        giftInfoLayout = findViewById(IdIds.gift_info);
    }

    private void init() {
        comboText = new SpannableStringBuilder();
        pendingViews = new LinkedBlockingDeque<>();

        // Portrait and landscape use different bar drawables; mutate() gives this view its own
        // drawable state, so the later setColors call touches only this banner.
        if (portrait) {
            comboBarBackground = ContextCompat.getDrawable(context, DrawableIds.widget_bg_combo_bar_port).mutate();
        } else {
            comboBarBackground = ContextCompat.getDrawable(context, DrawableIds.widget_bg_combo_bar_land).mutate();
        }

        initColors();
        initPivot();
    }

    private void initColors() {
        clubColors = new int[]{ContextCompat.getColor(context, ColorIds.widget_club_type_start_color), ContextCompat.getColor(context, ColorIds.widget_club_type_end_color)};
        nobleColors = new int[]{ContextCompat.getColor(context, ColorIds.widget_noble_type_start_color), ContextCompat.getColor(context, ColorIds.widget_noble_type_end_color)};
        defaultColors = new int[]{ContextCompat.getColor(context, ColorIds.widget_default_type_start_color), ContextCompat.getColor(context, ColorIds.widget_default_type_end_color)};
        activityColors = new int[]{ContextCompat.getColor(context, ColorIds.widget_activity_type_start_color), ContextCompat.getColor(context, ColorIds.widget_activity_type_end_color)};
    }

    /**
     * Sets the count's scale pivot once its size is known: half the height and a fifth of the
     * width. For example, a 100x40 px view gets the pivot (20, 20), so pulses grow from near its
     * left edge. On API 16 and above the listener removes itself after the first layout, because
     * removeOnGlobalLayoutListener only exists there.
     */
    private void initPivot() {
        propNumView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int centerY = propNumView.getMeasuredHeight() / 2;
                int centerX = propNumView.getMeasuredWidth() / 5;
                propNumView.setPivotX(centerX);
                propNumView.setPivotY(centerY);
                if (propNumView.getViewTreeObserver().isAlive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    propNumView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void bind(ComboModel model) {
        if (model == null) {
            return;
        }

        // Stops any running count pulse before the new model is applied.
        cancelAnimation();
        //如果当前新加入的combo支持combo（resourceId不一致）直接作为新的combo渲染
        if (comboResourceId != model.senderId) {
            update(model);
        } else {
            //如果resourceId一致，则认为是相同的combo，累加
            if (model.comboCount > comboCount) {
                this.comboCount = model.comboCount;
                updateCount(model);
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, model.showDuration);
            }
        }
    }

    @Override
    public void update(ComboModel model) {
        if (model == null) {
            return;
        }
        this.comboCount = model.comboCount;
        //从服务端申请的颜色值进行取值
        propNumView.setText(buildNumberText(model.comboCount, comboText));
        pendingViews.add(propNumView);
        setUserData(model);
        setGiftData(model);
        // Server colors are used only when both strings are present; otherwise the combo type
        // picks a preset gradient.
        if (TextUtils.isEmpty(model.extraUrl) || TextUtils.isEmpty(model.extraText)) {
            setComboBarBackground(model);
            BLog.d("LiveComboPropItemView", "default color");
        } else {
            // extraUrl and extraText are parsed as the gradient's start and end colors;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            currentColors[0] = Color.parseColor(model.extraUrl);
            currentColors[1] = Color.parseColor(model.extraText);
            applyColors(currentColors);
            BLog.d("LiveComboPropItemView", "start color = " + currentColors[0] + "end color = " + currentColors[1]);
            BLog.d("LiveComboPropItemView", "start color string = " + model.extraUrl + "end color string = " + model.extraText);
        }
        // The width is computed before the slide, so the slide distance equals the new bar width.
        float comboBarWidth = updateBarWidth(model);
        startSlide(comboBarWidth);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, model.showDuration);
    }

    /**
     * 更新combo bar的宽度
     *
     * @param model bean
     */
    private float updateBarWidth(ComboModel model) {
        // Width is the gift info width plus 59dp of padding plus a number area. One digit reserves
        // 52dp, and n digits reserve 48 + (n-1)*24 dp. For example, a count of 120 has three
        // digits and gets 48 + 2*24 = 96dp.
        String value = Integer.valueOf(model.comboCount).toString();
        int length = value.length();

        int paddingFixWidth = ScreenUtils.dpToPx(context, 59);
        // measure(0, 0) passes UNSPECIFIED specs, so giftInfoLayout gets a measured width from its
        // content before that width is read.
        comboBar.measure(0, 0);
        int layoutFixWidth = giftInfoLayout.getMeasuredWidth();

        int comboWidth;
        if (length == 1) {
            int numberFixWidth = ScreenUtils.dpToPx(context, 52);
            comboWidth = layoutFixWidth + paddingFixWidth + numberFixWidth;
        } else {
            comboWidth = layoutFixWidth + paddingFixWidth + ScreenUtils.dpToPx(context, 48 + (length - 1) * 24);
        }

        ViewGroup.LayoutParams layoutParams = comboBar.getLayoutParams();
        layoutParams.width = comboWidth;
        comboBar.setLayoutParams(layoutParams);
        return comboWidth;
    }

    @Override
    public void onRemove() {
        // Stops the count pulse and the pending hide; dismiss2 also runs this as its first step.
        cancelAnimation();
        removeCallbacks(hideRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 亮相动画
     */
    private void startSlide(float comboBarWidth) {
        // The set is built only once, and its end listener calls playNext, so the count pulse
        // begins only after the bar has slid in. Portrait slides in from the left with a negative
        // offset, landscape from the right, while fading from transparent to opaque over 500 ms.
        if (slideAnimator == null) {
            slideAnimator = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            ObjectAnimator moveAnimator;
            if (portrait) {
                moveAnimator = ObjectAnimator.ofFloat(this, "translationX", -comboBarWidth, 0);
            } else {
                moveAnimator = ObjectAnimator.ofFloat(this, "translationX", comboBarWidth, 0);
            }
            slideAnimator.playTogether(alphaAnimator, moveAnimator);
            slideAnimator.setDuration(500);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    playNext();
                }
            });
        }
        // The set is reused, so the distance is refreshed from the current bar width each time.
        ((ObjectAnimator) slideAnimator.getChildAnimations().get(1)).setFloatValues(portrait ? -comboBarWidth : comboBarWidth, 0);
        slideAnimator.start();
    }

    /**
     * 更新连击数量
     */
    private void updateCount(ComboModel model) {
        // Same-sender path: refreshes the number, queues the view, resizes the bar for the new
        // digit count and pulses right away, without a slide.
        buildNumberText(model.comboCount, comboText);
        propNumView.setText(comboText);
        pendingViews.add(propNumView);
        updateBarWidth(model);
        playNext();
    }

    private void setUserData(ComboModel model) {
        // A null user name is shown as empty text, and the guard title prefix comes from frameId.
        String userName = model.userName == null ? "" : model.userName;
        userNameView.setText(buildPropText(getGuardTitle(model), userName, comboText));
    }

    private void setGiftData(ComboModel model) {
        propNameView.setText(buildGiftText(model.giftName, 0, model.giftKey, model.actionText));
        // Without an icon URL a default placeholder is set instead of loading an image.
        if (!TextUtils.isEmpty(model.giftIconUrl)) {
            ImageLoader.getInstance().loadImageWithPlaceholder(model.giftIconUrl, giftGifView, DrawableIds.live_transparent_img_placeholder);
        } else {
            ImageLoader.getInstance().setPlaceholder(DrawableIds.bili_default_image_tv, giftGifView);
        }

        // The tag is shown only when tagUrl is non-empty; otherwise it is set to GONE, so it takes
        // no space in the layout.
        if (!TextUtils.isEmpty(model.tagUrl)) {
            ImageLoader.getInstance().loadImage(model.tagUrl, tagView);
            tagView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }

        // Recorded here, so each full update marks this sender as the current one for later bind
        // calls.
        comboResourceId = model.senderId;
    }

    /**
     * 服务端未下发颜色，根据combo类型进行设置颜色
     *
     * @param model model
     */
    private void setComboBarBackground(ComboModel model) {
        // Type 1 is club, 2 is noble and 3 is activity; any other value falls back to the default
        // gradient.
        if (model.comboType == 1) {
            applyColors(clubColors);
        } else if (model.comboType == 2) {
            applyColors(nobleColors);
        } else if (model.comboType == 3) {
            applyColors(activityColors);
        } else {
            applyColors(defaultColors);
        }
    }

    /**
     * 设置背景色，渐变填充
     *
     * @param color int[]
     */
    private void applyColors(int[] color) {
        // The cast relies on the bar drawable being a GradientDrawable. On API 16 and above the
        // mutated drawable is recolored in place; older versions lack setColors, so a new
        // left-to-right gradient is built on each call.
        GradientDrawable gradientDrawable = (GradientDrawable) comboBarBackground;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradientDrawable.setColors(color);
            comboBar.setBackground(gradientDrawable);
        } else {
            GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
            comboBar.setBackgroundDrawable(backgroundDrawable);
        }
    }

    private void playNext() {
        // Takes the oldest queued view; the count animator's end listener continues with the rest.
        TextView textView = pendingViews.poll();
        AnimatorSet noticeAnimator = getScaleAnimator(textView);
        noticeAnimator.start();
    }

    private AnimatorSet getScaleAnimator(TextView view) {
        // Built once: the argument only becomes the animation target on the first call, and later
        // calls return the same set. Each pulse scales from 1.2 to 0.9 to 1.0 in 300 ms. When a
        // pulse ends, the listener polls the queue and starts again, so queued updates play one
        // after another.
        if (countAnimator == null) {
            countAnimator = new AnimatorSet();
            ObjectAnimator propXScale = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 0.9f, 1.0f);
            ObjectAnimator propYScale = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 0.9f, 1.0f);
            propXScale.setDuration(300);
            propYScale.setDuration(300);
            countAnimator.playTogether(propXScale, propYScale);
            countAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    TextView view = pendingViews.poll();
                    if (view != null) {
                        getScaleAnimator(view).start();
                    }
                }
            });
        }
        return countAnimator;
    }

    private void dismiss2() {
        // Clears the timer and the animation first, then passes this view to the remove listener,
        // if one is set.
        onRemove();
        if (removeListener != null) {
            removeListener.onComboViewRemoved(this);
        }
    }

    private void cancelAnimation() {
        // Only the count pulse is cancelled, and only while it is running.
        if (countAnimator != null && countAnimator.isRunning()) {
            countAnimator.cancel();
        }
    }

    private String getGuardTitle(ComboModel bean) {
        // frameId values 1 to 3 map to guard title strings; any other value gives no title.
        if (bean.frameId == 1) {
            return getResources().getString(LiveStrings.widget_guard_title_1);
        } else if (bean.frameId == 2) {
            return getResources().getString(LiveStrings.widget_guard_title_2);
        } else if (bean.frameId == 3) {
            return getResources().getString(LiveStrings.widget_guard_title_3);
        } else {
            return "";
        }
    }

}
