package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AppResources14;

/**
 * A titled SeekBar between optional min and max labels (the same attributes as
 * MinMaxLabelSeekBarBox). The SeekBar is a direct child, so a listener finds this view as its
 * parent; progress is set either as a raw value or as a fraction of the max.
 */
public class MinMaxLabelSeekbar extends RelativeLayout {

    private final TextView titleView;
    private final SeekBar seekBar;
    private TextView minLabel;
    private TextView maxLabel;

    public MinMaxLabelSeekbar(Context context) {
        this(context, null);
    }

    public MinMaxLabelSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources14.styleable.MinMaxLabelSeekbar);
        final boolean showMin = a.getBoolean(AppResources14.styleable.MinMaxLabelSeekbar__lsbShowMinLabel, false);
        final boolean showMax = a.getBoolean(AppResources14.styleable.MinMaxLabelSeekbar__lsbShowMaxLabel, true);
        final ColorStateList labelColor = a.getColorStateList(AppResources14.styleable.MinMaxLabelSeekbar__lsbLabelColor);
        final String minText = a.getString(AppResources14.styleable.MinMaxLabelSeekbar__lsbMinLabelText);
        final String maxText = a.getString(AppResources14.styleable.MinMaxLabelSeekbar__lsbMaxLabelText);
        a.recycle();

        titleView = new TextView(new ContextThemeWrapper(context, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Left),
                null, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Left);
        titleView.setId(AppResources14.Ids.title);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(ALIGN_PARENT_TOP);
        addView(titleView, titleLp);

        if (showMin) {
            minLabel = label(context, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Left, AppResources14.Ids.label_left,
                    ALIGN_PARENT_LEFT, labelColor, minText);
        }
        if (showMax) {
            maxLabel = label(context, AppResources14.style.BPlayer_PlayerOptionsPannelItemLabel_Gray, AppResources14.Ids.label_right,
                    ALIGN_PARENT_RIGHT, labelColor, maxText);
        }
        seekBar = new SeekBar(context);
        seekBar.setFocusable(true);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, AppResources14.Ids.title);
        if (minLabel != null) lp.addRule(RIGHT_OF, AppResources14.Ids.label_left);
        if (maxLabel != null) lp.addRule(LEFT_OF, AppResources14.Ids.label_right);
        addView(seekBar, lp);
    }

    private TextView label(Context context, int style, int id, int alignRule, ColorStateList color, String text) {
        TextView label = new TextView(new ContextThemeWrapper(context, style), null, style);
        label.setId(id);
        label.setFocusable(false);
        label.setGravity(Gravity.CENTER_VERTICAL);
        if (color != null) label.setTextColor(color);
        label.setText(text);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(alignRule);
        lp.addRule(BELOW, AppResources14.Ids.title);
        addView(label, lp);
        return label;
    }

    public void setTitle(String title, String progressText) {
        titleView.setText(title + " " + progressText);
    }

    public void setMinLableText(String text) {
        if (minLabel != null) minLabel.setText(text);
    }

    public void setMaxLableText(String text) {
        if (maxLabel != null) maxLabel.setText(text);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /** A fraction of the max, cut to a whole step: 0.5 of max 9 is 4. */
    public void setProgress(float percentage) {
        seekBar.setProgress((int) (seekBar.getMax() * percentage));
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public float getPercentage() {
        return (float) seekBar.getProgress() / seekBar.getMax();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        if (minLabel != null) minLabel.setEnabled(enabled);
        if (maxLabel != null) maxLabel.setEnabled(enabled);
    }
}
