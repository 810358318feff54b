/*
 * Builds a row from an optional left label, an optional right label and a seek bar that fills the
 * space between them, and passes the bar's events on to one outside listener. The bar's raw range
 * is minOffset plus 1000, and every progress this class reads, writes or reports is shifted down
 * by minOffset. Callers therefore see 0 to 1000, while the bar keeps a stretch below zero. Call
 * setMinOffset before setProgress, because it changes the raw maximum that setProgress scales
 * against. XML attributes fix which labels exist and which color scheme is used when the view is
 * constructed.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.DensityUtils;
import app.player.ResourceIds;
import app.player.ThemeUtils;

import com.bilibili.bilibililive.uibase.widget.KeyTrackingSeekBar;

import tv.danmaku.android.log.BLog;

public class ClipMinMaxLabelSeekbar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView minLabel;
    private TextView maxLabel;
    /**
     * Outer listener. Its progress callbacks get the shifted value from getProgress, not the raw
     * bar position.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Set by the first setProgress call. Until then, a zero or negative call also forces a
     * progress callback.
     */
    private boolean progressInitialized;
    /**
     * Raw bar units that lie below the public zero. It stays 0 until setMinOffset is called.
     */
    private int minOffset;

    public ClipMinMaxLabelSeekbar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ClipMinMaxLabelSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ClipMinMaxLabelSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Reads three flags, which default to no left label, a right label and the pink scheme. It
     * adds the labels first and the bar last, so the bar's layout rules can refer to label ids
     * that are already set.
     */
    private void initAttributes(final Context context, AttributeSet attrs) {

        TypedArray a = context
                .obtainStyledAttributes(attrs, ResourceIds.Styleable.ClipMinMaxLabelSeekbar);

        boolean showMinLabel;
        boolean showMaxLabel;
        boolean changeTheme;

        try {
            showMinLabel = a
                    .getBoolean(ResourceIds.Styleable.ClipMinMaxLabelSeekbar__lsbShowMinLabel,
                            false);
            showMaxLabel = a
                    .getBoolean(ResourceIds.Styleable.ClipMinMaxLabelSeekbar__lsbShowMaxLabel,
                            true);
            changeTheme = a
                    .getBoolean(ResourceIds.Styleable.ClipMinMaxLabelSeekbar__lsbChangeTheme,
                            false);
        } finally {
            // Recycled in finally, so the typed array is given back even if a read throws.
            a.recycle();
        }

        if (showMinLabel) {
            minLabel = new TextView(
                    new ContextThemeWrapper(context,
                            ResourceIds.Style.LivePlayerOptionsPannelItemLabel_Left), null,
                    ResourceIds.Style.LivePlayerOptionsPannelItemLabel_Left);
            minLabel.setId(ResourceIds.Id.label_left);
            minLabel.setFocusable(false);

            LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            leftParams.addRule(ALIGN_PARENT_LEFT);
            leftParams.addRule(CENTER_VERTICAL);

            minLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(minLabel, leftParams);
        }


        if (showMaxLabel) {
            maxLabel = new TextView(
                    new ContextThemeWrapper(context,
                            ResourceIds.Style.LivePlayerOptionsPannelItemLabel_Gray), null,
                    ResourceIds.Style.LivePlayerOptionsPannelItemLabel_Gray);
            maxLabel.setId(ResourceIds.Id.label_right);
            maxLabel.setFocusable(false);

            LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightParams.addRule(ALIGN_PARENT_RIGHT);
            rightParams.addRule(CENTER_VERTICAL);

            maxLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            addView(maxLabel, rightParams);
        }

        seekBar = new KeyTrackingSeekBar(
                new ContextThemeWrapper(context, ResourceIds.Style.Live_SeekBarabcp_pink_), null,
                ResourceIds.Style.Live_SeekBarabcp_pink_);
        seekBar.setMax(1000);
        seekBar.setPadding(DensityUtils.dpToPx(getContext(), 12.0F), 0,
                DensityUtils.dpToPx(getContext(), 12.0F), 0);
        // Tinting reads the thumb drawable, which SeekBar exposes only from Jelly Bean on. Older
        // versions keep the style's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setThumbAndProgressColor(changeTheme);
        }
        seekBar.setProgress(0);
        seekBar.setFocusable(true);

        LayoutParams seekbarParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        seekbarParams.addRule(CENTER_VERTICAL);
        // With no labels the bar spans the full width. Each label that exists pins one side of it.
        if (minLabel != null) {
            seekbarParams.addRule(RIGHT_OF, ResourceIds.Id.label_left);
        }
        if (maxLabel != null) {
            seekbarParams.addRule(LEFT_OF, ResourceIds.Id.label_right);
        }
        addView(seekBar, seekbarParams);
        // This view takes the bar's events so it can shift progress by minOffset before passing
        // them on.
        seekBar.setOnSeekBarChangeListener(this);

    }

    public void setSeekbarVisibility(int visibility) {
        seekBar.setVisibility(visibility);
    }

    /**
     * Widens the raw range so the public range stays 0 to 1000. For example, an offset of 50 gives
     * a raw max of 1050 and a getMax of 1000. The raw position is not moved, so its public value
     * drops by the offset.
     */
    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
        seekBar.setMax(this.minOffset + 1000);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Takes a fraction of the public range. A negative value puts the bar at raw 0, below the
     * public zero, and exactly 0 puts it at raw minOffset. A positive value maps to minOffset plus
     * getMax times the fraction, truncated: with offset 50 and 0.25, raw becomes 50 + 250 = 300
     * and getProgress reports 250.
     */
    public void setProgress(float progressPercentage) {
        if (progressPercentage <= 0) {
            if (progressPercentage < 0) {
                seekBar.setProgress(0);
            } else {
                seekBar.setProgress(minOffset);
            }
            // Only a non-positive call made before any other setProgress call pushes a callback
            // with fromUser true, so the listener gets a starting value at least once.
            if (!progressInitialized) {
                onProgressChanged(seekBar, getProgress(), true);
                progressInitialized = true;
            }
        } else {
            seekBar.setProgress(minOffset + (int) (getMax() * progressPercentage));
            progressInitialized = true;
        }
    }

    /**
     * Public progress. It is negative when the bar sits below minOffset, for example -50 after
     * setProgress(-1) with offset 50.
     */
    public int getProgress() {
        return seekBar.getProgress() - minOffset;
    }

    public int getMax() {
        return seekBar.getMax() - minOffset;
    }

    public void setMinLableText(String text) {
        if (minLabel != null) {
            minLabel.setText(text);
        }
    }

    public void setMaxLableText(String text) {
        if (maxLabel != null) {
            maxLabel.setText(text);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBarChangeListener = l;
    }

    /**
     * Ignores the raw progress argument and reports getProgress instead, so listeners see the
     * shifted value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onProgressChanged(seekBar, getProgress(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Public progress over public max, for example 250 / 1000 = 0.25. It is negative when the bar
     * is below minOffset.
     */
    public float getPercentage() {
        return seekBar == null ? 0 : (float) getProgress() / getMax();
    }

    public void setMinLabelTextGravity(int minLabelTextGravity) {
        if (minLabel != null) {
            minLabel.setGravity(minLabelTextGravity);
        }
    }

    public void setMaxLabelTextGravity(int maxLabelTextGravity) {
        if (maxLabel != null) {
            maxLabel.setGravity(maxLabelTextGravity);
        }
    }


    /**
     * Mutates the progress and thumb drawables so the tints stay on this bar and do not reach
     * drawables shared through the style. Layer 2 and the thumb get the accent color and layer 0
     * gets the background color, all with SRC_IN, which keeps each shape and replaces its color. A
     * drawable that is not a LayerDrawable, or has too few layers, throws, and the error is only
     * logged.
     */
    private void setThumbAndProgressColor(boolean changeTheme) {
        try {
            LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable().mutate();
            Drawable progressLayer = progressDrawable.getDrawable(2);
            int colorResId = changeTheme ? ResourceIds.Color.theme_color_secondary :
                    ResourceIds.Color.pink;

            progressLayer.setColorFilter(
                    ThemeUtils.getThemeColor(getContext(), colorResId),
                    PorterDuff.Mode.SRC_IN);

            Drawable secondProgressLayer = progressDrawable.getDrawable(0);
            int bgColor = changeTheme ? ResourceIds.Color.theme_color_live_bg_gray_2 :
                    ResourceIds.Color.live_home_guard_content_color;
            secondProgressLayer
                    .setColorFilter(
                            ThemeUtils.getThemeColor(getContext(), bgColor),
                            PorterDuff.Mode.SRC_IN);
            seekBar.setProgressDrawable(progressDrawable);
            Drawable thumbDrawable = seekBar.getThumb().mutate();
            thumbDrawable
                    .setColorFilter(
                            ThemeUtils.getThemeColor(getContext(), colorResId),
                            PorterDuff.Mode.SRC_IN);
            seekBar.setThumb(thumbDrawable);
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
    }
}
