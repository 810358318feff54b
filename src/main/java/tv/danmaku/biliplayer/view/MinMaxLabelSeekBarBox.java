/*
 * Builds a RelativeLayout with optional left and right TextView labels and a FrameLayout between
 * them, then moves the first SeekBar child that is added into that frame. The right label follows
 * the bar, showing the progress number of a plain SeekBar through onProgressChanged, or a
 * SectionSeekBar's label through onDrag. setEnabled turns the labels, track and thumb gray or
 * clears that tint. Each constructor calls setupViews before any inflated children arrive, so the
 * container exists by the time the SeekBar is added.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AppResources14;

/**
 * 带有最小和最大标签的SeekBar容器，拖动时右侧标签显示当前值。
 */
public class MinMaxLabelSeekBarBox
        extends RelativeLayout
        implements SeekBar.OnSeekBarChangeListener, SectionSeekBar.OnSectionChangedListener {

    private SeekBar seekBar;
    private TextView minLabel;
    private TextView maxLabel;
    private FrameLayout seekBarContainer;

    public MinMaxLabelSeekBarBox(Context context) {
        super(context);

        setupViews(context, null);
    }

    public MinMaxLabelSeekBarBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViews(context, attrs);
    }

    public MinMaxLabelSeekBarBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor, and then the defaults below apply: left
        // label hidden, right label shown, no color and no text.
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources14.styleable.MinMaxLabelSeekbar);
        final boolean showMin, showMax;
        final ColorStateList labelColor;
        final String maxLabelText, minLabelText;
        try {
            showMin = a.getBoolean(AppResources14.styleable.MinMaxLabelSeekbar__lsbShowMinLabel, false);
            showMax = a.getBoolean(AppResources14.styleable.MinMaxLabelSeekbar__lsbShowMaxLabel, true);
            labelColor = a.getColorStateList(AppResources14.styleable.MinMaxLabelSeekbar__lsbLabelColor);
            maxLabelText = a.getString(AppResources14.styleable.MinMaxLabelSeekbar__lsbMaxLabelText);
            minLabelText = a.getString(AppResources14.styleable.MinMaxLabelSeekbar__lsbMinLabelText);
        } finally {
            // Recycled in finally, so the array is released even if a read throws.
            a.recycle();
        }

        if (showMin) {
            Context custom = new ContextThemeWrapper(context, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Left);
            minLabel = new TextView(custom, null, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Left);
            // The id lets the seek bar container anchor to the right of this label.
            minLabel.setId(AppResources14.Ids.label_left);
            minLabel.setFocusable(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            minLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (labelColor != null) {
                minLabel.setTextColor(labelColor);
            }
            minLabel.setText(minLabelText);
            addView(minLabel, lp);
        }

        if (showMax) {
            Context custom = new ContextThemeWrapper(context, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Gray);
            maxLabel = new TextView(custom, null, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Gray);
            maxLabel.setId(AppResources14.Ids.label_right);
            maxLabel.setFocusable(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            maxLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            if (labelColor != null) {
                maxLabel.setTextColor(labelColor);
            }
            maxLabel.setText(maxLabelText);
            addView(maxLabel, lp);
        }

        // Fills the space left between the labels, or the full width when neither label exists.
        seekBarContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // RIGHT_OF and LEFT_OF are only added when the matching sibling exists, since they refer
        // to that sibling's id.
        if (minLabel != null) {
            lp.addRule(RelativeLayout.RIGHT_OF, AppResources14.Ids.label_left);
        }
        if (maxLabel != null) {
            lp.addRule(RelativeLayout.LEFT_OF, AppResources14.Ids.label_right);
        }
        addView(seekBarContainer, lp);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first SeekBar is diverted into the container. The TextViews and frame that
        // setupViews adds, and any later SeekBar, fall through to RelativeLayout as usual.
        if (seekBar == null && SeekBar.class.isInstance(child)) {
            seekBar = (SeekBar) child;
            // A section bar reports through its section listener and the plain one through
            // OnSeekBarChangeListener. Either way the right label is seeded from the bar's current
            // value, for example progress 50 shows "50".
            if (SectionSeekBar.class.isInstance(seekBar)) {
                ((SectionSeekBar) seekBar).setOnSectionChangedListener(this);
                if (maxLabel != null) {
                    maxLabel.setText(((SectionSeekBar) seekBar).getCurrentLabel());
                }
            } else  {
                seekBar.setOnSeekBarChangeListener(this);
                if (maxLabel != null) {
                    maxLabel.setText(String.valueOf(seekBar.getProgress()));
                }
            }
            seekBar.setFocusable(true);
            // The index is ignored, because the container holds only this child.
            seekBarContainer.addView(child, params);
            seekBarContainer.setSelected(true);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setLabelTextGravity(int gravity) {
        // Works only when the right label was created, which means lsbShowMaxLabel is true or
        // unset.
        maxLabel.setGravity(gravity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (maxLabel != null) {
            maxLabel.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDrag(int selected, String label) {
        // Only drags update the right label with the section's label text; onSectionChanged leaves
        // it as it is.
        if (maxLabel != null) {
            maxLabel.setText(label);
        }
    }

    @Override
    public void onSectionChanged(int selected, String label) {
        // do nothing
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (minLabel != null) {
            minLabel.setEnabled(enabled);
        }
        if (maxLabel != null) {
            maxLabel.setEnabled(enabled);
        }
        if (seekBar != null) {
            Drawable pd = seekBar.getProgressDrawable();
            // Above KitKat the progress drawable is mutated, so the tint applied below does not
            // reach other bars sharing the same drawable state.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                pd.mutate();
            }
            Drawable cur = null;
            if (SectionSeekBar.class.isInstance(seekBar)) {
                cur = ((SectionSeekBar) seekBar).getThumb();
            } else {
                // A plain SeekBar's getThumb needs API 16, so older devices return here after the
                // labels change but the bar is left untinted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return;
                }
                cur = seekBar.getThumb();
            }
            cur.mutate();
            if (!enabled) {
                // SRC_IN replaces the drawable's colors with the gray and keeps its alpha, so the
                // shapes stay as they are.
                pd.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
                cur.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_IN);
            } else {
                cur.clearColorFilter();
                pd.clearColorFilter();
            }
            // The mutated drawables are set back on the bar so it redraws with the new tint.
            seekBar.setProgressDrawable(pd);
            seekBar.setThumb(cur);
        }
    }
}
