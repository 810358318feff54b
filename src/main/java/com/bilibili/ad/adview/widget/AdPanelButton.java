/*
 * Builds a filled, rounded panel button: a layout with a text child and a progress child is
 * inflated, styled attributes are read, and a solid rounded background is set along with a clipped
 * progress drawable. updateBackground builds both drawables from the corner radius and colour
 * fields and keeps the background in a field, which updateStatus puts back on every status it
 * recognises. updateStatus is called from outside with a download info and a name; it sets the
 * text, the text view's enabled state and progress visibility for each info.status. The two
 * listener callbacks have empty bodies.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ResourceIds13;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;

public class AdPanelButton extends FrameLayout implements AdDownloadListener {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Solid fill built by updateBackground. Each status branch in updateStatus re-applies this
     * same instance, so a background set from outside is replaced on the next status update.
     */
    private Drawable backgroundDrawable;
    private ADDownloadInfo downloadInfo;
    private String lastText;
    /*
     corner radius
    */
    private int cornerRadius;

    /*
      progress background
    */
    private int progressBackgroundColor;

    /*
      progress foreground
    */
    private int progressForwardColor;

    /*
     background color
     */
    private int backgroundColor;

    /**
     * Read from XML with a default of 4 and passed to setMaxLength once during setup.
     */
    private int maxLength;

    public AdPanelButton(Context context) {
        this(context, null);
    }

    public AdPanelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here. Like the four-argument one, which needs API 21 or
     * later, it runs initAttributes after FrameLayout is set up.
     */
    public AdPanelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public AdPanelButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    @Override
    public void onDownloadStarted(ADDownloadInfo info, String packageName) {

    }

    @Override
    public void onDownloadFinished(ADDownloadInfo info, String packageName) {

    }

    /**
     * Rebuilds both drawables, which also hides the progress bar until updateStatus shows it
     * again.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }


    /**
     * Sets only the text; the text view's enabled state and the progress bar are left as they are.
     */
    public void setButtonText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * setMaxEms caps the text view's width at that many ems of its text size, not at a count of
     * characters.
     */
    public void setMaxLength(int length) {
        if (textView != null) {
            textView.setMaxEms(length);
        }
    }

    public void setButtonTextColor(@ColorInt int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * The value is read as sp here, while setRawTextSize applies the pixel size read from XML.
     */
    public void setButtonTextSize(float sizeInSp) {
        if (textView != null) {
            textView.setTextSize(sizeInSp);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the children, so the findViewById calls below can
        // find them.
        View.inflate(context, ResourceIds13.Layout2.bili_ad_panel_button, this);

        progressBar = (ProgressBar) findViewById(ResourceIds13.Id.progress);
        textView = (TextView) findViewById(ResourceIds13.Id.text);

        // With attrs null, every read below falls back to its default.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds13.Styleable.AdPanelButton);

        float textSize = a.getDimension(ResourceIds13.Styleable.AdPanelButton_panel_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F, getResources().getDisplayMetrics()));
        // The text defaults to the white colour resource, while the fill and both progress colours
        // share one other default resource.
        int textColor = a.getColor(ResourceIds13.Styleable.AdPanelButton_panel_textColor, ContextCompat.getColor(context, ResourceIds13.Colors.white));
        // getDimension returns pixels and the cast truncates: 4dp at density 2.625 is 10.5px,
        // giving a radius of 10.
        cornerRadius = (int) a.getDimension(ResourceIds13.Styleable.AdPanelButton_panel_cornerRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, getResources().getDisplayMetrics()));
        progressBackgroundColor = a.getColor(ResourceIds13.Styleable.AdPanelButton_panel_progressBackgroundColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        progressForwardColor = a.getColor(ResourceIds13.Styleable.AdPanelButton_panel_progressForwardColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        backgroundColor = a.getColor(ResourceIds13.Styleable.AdPanelButton_panel_backgroundColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        // getInt yields 4 when the attribute is absent, so by default the text view is capped at 4
        // ems.
        maxLength = a.getInt(ResourceIds13.Styleable.AdPanelButton_panel_max_length, 4);

        a.recycle();

        setMaxLength(maxLength);

        setRawTextSize(textSize);
        setButtonTextColor(textColor);
        // Runs after every field is read, because it builds the drawables from them.
        updateBackground();
    }

    private void setRawTextSize(float textSize) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN); older releases need setBackgroundDrawable.
     * Keeping the drawable in a field lets updateStatus reuse it instead of building a new one.
     */
    private void updateBackground() {
        progressBar.setProgressDrawable(createProgressDrawable(cornerRadius, progressBackgroundColor, progressForwardColor));
        progressBar.setVisibility(View.GONE);
        backgroundDrawable = createBackgroundDrawable(cornerRadius, backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * ProgressBar sets the level of the android.R.id.progress layer from progress over max, and
     * the ClipDrawable shows that share of the foreground from the start edge. Example: with max
     * 100, progress 25 draws the first quarter in progressColor.
     */
    private Drawable createProgressDrawable(int cornerRadius, int progressBackgroundColor, int progressColor) {
        GradientDrawable progressBackground = new GradientDrawable();
        progressBackground.mutate();
        progressBackground.setCornerRadius(cornerRadius);
        progressBackground.setShape(GradientDrawable.RECTANGLE);
        progressBackground.setColor(progressBackgroundColor);

        GradientDrawable progressForeground = new GradientDrawable();
        progressForeground.mutate();
        progressForeground.setCornerRadius(cornerRadius);
        progressForeground.setShape(GradientDrawable.RECTANGLE);
        progressForeground.setColor(progressColor);

        ClipDrawable clipDrawable = new ClipDrawable(progressForeground, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] drawables = {progressBackground, clipDrawable};

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Filled rather than stroked, so the panel is a solid rounded rectangle in backgroundColor.
     */
    private Drawable createBackgroundDrawable(int corners, int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(corners);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        return drawable;
    }

    /**
     * A null info leaves everything unchanged. Otherwise the view and text are enabled, progress
     * is hidden and set to info.percent, and the switch picks the look. A status with no case,
     * such as 8, keeps that reset state and the previous text. Example: status 12 shows the
     * progress bar with the checking string.
     */
    public void updateStatus(ADDownloadInfo info, String packageName) {
        if (info != null) {
            this.downloadInfo = info;
            this.lastText = packageName;

            // The layout and the text view are enabled again; statuses 5 and 9 disable the text.
            setEnabled(true);
            textView.setEnabled(true);
            progressBar.setVisibility(GONE);
            // Progress is stored even when the bar stays hidden, so a later status that shows the
            // bar starts from this value.
            progressBar.setProgress(info.percent);
            switch (info.status) {
                case 1:
                    progressBar.setVisibility(GONE);
                    // Statuses 1 and 11 show packageName when it is non-empty, and the normal2
                    // string otherwise.
                    if (!TextUtils.isEmpty(packageName)) {
                        textView.setText(packageName);
                    } else {
                        textView.setText(ResourceIds13.Strings.ad_status_text_normal2);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 2:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_downloading2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 3:
                case 4:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_downloading2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                // Statuses 5 and 6 both show progress with the normal2 string; only 5 also
                // disables the text view.
                case 5:
                    textView.setEnabled(false);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_normal2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 6:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_normal2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 7:
                    progressBar.setVisibility(GONE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_downbloaded2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 9:
                    progressBar.setVisibility(GONE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_installing);
                    textView.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 10:
                    progressBar.setVisibility(GONE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_installed2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                case 11:
                    progressBar.setVisibility(GONE);
                    if (!TextUtils.isEmpty(packageName)) {
                        textView.setText(packageName);
                    } else {
                        textView.setText(ResourceIds13.Strings.ad_status_text_normal2);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                // Status 12 is the only branch that shows progress with the checking string.
                case 12:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(ResourceIds13.Strings.ad_status_text_checking);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(backgroundDrawable);
                    } else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
