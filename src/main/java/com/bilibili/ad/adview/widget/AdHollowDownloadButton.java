/*
 * Builds an outlined download button: a layout with a text child and a progress child is inflated
 * into this FrameLayout, styled attributes are read into fields, and a rounded stroke becomes the
 * view background while a rounded, clipped drawable goes on the progress bar. The stroke and
 * corner setters change one field and call updateBackground, which rebuilds both drawables from
 * the current fields. As an AdDownloadListener, the view maps info.status to the text, text
 * colour, progress visibility and enabled state. onDownloadStarted shows plain status strings,
 * while onDownloadFinished formats info.percent into the strings for statuses 2 through 6.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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

public class AdHollowDownloadButton extends FrameLayout implements AdDownloadListener {
    /**
     * Text child of the inflated layout; every text setter checks it for null before use.
     */
    private TextView buttonText;
    /**
     * Progress child. updateBackground replaces its drawable and hides it, and the status
     * callbacks show or hide it.
     */
    private ProgressBar progressBar;
    /*
      stroke color
     */
    private int strokeColor;
    /*
      stroke width
     */
    private int strokeWidth;
    /*
      corner radius
     */
    private int cornerRadius;
    /*
      progress background color
     */
    private int progressBackgroundColor;
    /*
      progress forward color
     */
    private int progressForwardColor;


    public AdHollowDownloadButton(@NonNull Context context) {
        this(context, null);
    }

    public AdHollowDownloadButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initAttributes runs after FrameLayout is set up.
     */
    public AdHollowDownloadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this path is reachable
     * only there; it runs the same initAttributes.
     */
    public AdHollowDownloadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs){
        // Inflating with this as root attaches the layout's children to the button, which is why
        // the findViewById calls below can find them.
        View.inflate(context, ResourceIds13.Layout2.bili_ad_hollow_download_button,this);

        buttonText = (TextView) findViewById(ResourceIds13.Id.text);
        progressBar = (ProgressBar)findViewById(ResourceIds13.Id.progress);

        // When attrs is null, no attribute has a value, so each read below falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds13.Styleable.AdHollowDownloadButton);

        // getDimension returns pixels, so the 14sp default is converted too. With a scaled density
        // of 2.0 it becomes 28px, which setRawTextSize applies as px.
        float textSize = a.getDimension(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14F,getResources().getDisplayMetrics()));
        int textColor = a.getColor(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_textColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        // The cast truncates: the 4dp default at density 2.625 is 10.5px and becomes a radius of
        // 10.
        cornerRadius = (int) a.getDimension(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_cornerRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, getResources().getDisplayMetrics()));
        // The attribute name is used as the styleable declares it. The 1dp default at density 3.0
        // gives a 3px stroke.
        strokeWidth = (int) a.getDimension(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_strokeWith, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, getResources().getDisplayMetrics()));
        // The stroke colour and both progress colours share one default colour resource unless the
        // XML sets them.
        strokeColor = a.getColor(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_strokeColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        progressBackgroundColor = a.getColor(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_progressBackgroundColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));
        progressForwardColor = a.getColor(ResourceIds13.Styleable.AdHollowDownloadButton_biliad_hd_progressForwardColor, ContextCompat.getColor(context, ResourceIds13.Colors.ad_pink_download_button_color));

        // The array must not be read after recycling, so every value is copied into a field or a
        // local first.
        a.recycle();

        // The size goes in as pixels because it came from getDimension; setButtonTextSize instead
        // takes sp.
        setRawTextSize(textSize);
        setButtonTextColor(textColor);
        // Runs last because it reads cornerRadius, strokeWidth and the colour fields assigned
        // above.
        updateBackground();
    }


    /**
     * Each of the three setters rebuilds both drawables, which also hides the progress bar until
     * the next status callback shows it again.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }


    /**
     * setSingleLine after setText keeps long names on one line; the resource overload below does
     * the same.
     */
    public void setButtonText(String text) {
        if (buttonText != null) {
            buttonText.setText(text);
            buttonText.setSingleLine();
        }
    }
    
    public void setButtonText(@StringRes int resId) {
        if (buttonText != null) {
            buttonText.setText(resId);
            buttonText.setSingleLine();
        }
    }

    public void setButtonTextColor(@ColorInt int color) {
        if (buttonText != null) {
            buttonText.setTextColor(color);
        }
    }

    /**
     * Unlike setRawTextSize, TextView.setTextSize(float) reads the value as sp.
     */
    public void setButtonTextSize(float sizeInSp) {
        if (buttonText != null) {
            buttonText.setTextSize(sizeInSp);
        }
    }

    private void setRawTextSize(float textSize) {
        if (buttonText != null) {
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * The progress drawable goes on the child ProgressBar and the stroke on this view's
     * background, so the outline is drawn behind the fill and the text. setBackground exists from
     * API 16 (JELLY_BEAN); older releases need setBackgroundDrawable.
     */
    private void updateBackground() {
        progressBar.setProgressDrawable(createProgressDrawable(cornerRadius,progressBackgroundColor,progressForwardColor));
        progressBar.setVisibility(View.GONE);
        Drawable d = createStrokeDrawable(cornerRadius, strokeWidth, strokeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	setBackground(d);
        } else {
		    setBackgroundDrawable(d);
        }
    }

    /**
     * ProgressBar finds the layer with android.R.id.progress and sets its level from progress over
     * max. The ClipDrawable then shows only that share of the foreground, starting from the start
     * edge. Example: max 100 and progress 40 give level 4000 of 10000, so 40% of the width is
     * drawn in progressColor over the background layer.
     */
    private Drawable createProgressDrawable(int cornerRadius,int progressBackgroundColor,int progressColor){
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

        // Gravity.START clips from the layout-direction start, so in right-to-left layouts the
        // fill grows from the right.
        ClipDrawable clipDrawable = new ClipDrawable(progressForeground, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] drawables = {progressBackground,clipDrawable};

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0,android.R.id.background);
        layerDrawable.setId(1,android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Only a stroke is set, with no fill colour, so whatever is behind the button shows inside the
     * outline.
     */
    private Drawable createStrokeDrawable(int corners, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(corners);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Every call first re-enables the view, hides the progress bar and applies info.percent; the
     * switch then sets the look for the status. A null info changes nothing. A status with no
     * case, such as 8, leaves the view enabled with progress hidden and the previous text.
     * Example: status 5 shows the progress bar, applies the text colour resource, sets the pause
     * string and disables the view.
     */
    @Override
    public void onDownloadStarted(ADDownloadInfo info, String packageName) {
        if (info != null) {
            setEnabled(true);
            progressBar.setVisibility(GONE);
            // Progress is set even in cases that hide the bar, so the bar already holds the value
            // when a later status shows it.
            progressBar.setProgress(info.percent);
            switch (info.status) {
                case 1:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    // Statuses 1 and 11 show packageName when it is non-empty, and the normal
                    // status string otherwise.
                    if (!TextUtils.isEmpty(packageName)){
                        setButtonText(packageName);
                    }else {
                        setButtonText(ResourceIds13.Strings.ad_status_text_normal);
                    }
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_downloading);
                    break;
                // Statuses 3 and 4 share one branch, which has the same look as status 2.
                case 3:
                case 4:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_downloading);
                    break;
                // Only statuses 5 and 9 leave the view disabled after this call.
                case 5:
                    setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_pause);
                    break;
                case 6:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_pause);
                    break;
                case 7:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_downbloaded);
                    break;
                case 9:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setEnabled(false);
                    setButtonText(ResourceIds13.Strings.ad_status_text_installing);
                    break;
                case 10:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_installed);
                    break;
                case 11:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    if (!TextUtils.isEmpty(packageName)){
                        setButtonText(packageName);
                    }else {
                        setButtonText(ResourceIds13.Strings.ad_status_text_normal);
                    }
                    break;
                case 12:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_checking);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the same reset steps and branches as onDownloadStarted. Only statuses 2 through 6
     * differ: they pass info.percent as text into format strings.
     */
    @Override
    public void onDownloadFinished(ADDownloadInfo info, String packageName) {
        if (info != null) {
            setEnabled(true);
            progressBar.setVisibility(GONE);
            progressBar.setProgress(info.percent);
            switch (info.status) {
                case 1:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    if (!TextUtils.isEmpty(packageName)){
                        setButtonText(packageName);
                    }else {
                        setButtonText(ResourceIds13.Strings.ad_status_text_normal);
                    }
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    // String.valueOf turns the int into the format argument, so a percent of 40 is
                    // passed as "40" to ad_downloading_percent.
                    setButtonText(getResources().getString(ResourceIds13.Strings.ad_downloading_percent, String.valueOf(info.percent)));
                    break;
                case 3:
                case 4:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(getResources().getString(ResourceIds13.Strings.ad_downloading_percent, String.valueOf(info.percent)));
                    break;
                case 5:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setEnabled(false);
                    setButtonText(getResources().getString(ResourceIds13.Strings.ad_status_text_pause_percent, String.valueOf(info.percent)));
                    break;
                case 6:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(getResources().getString(ResourceIds13.Strings.ad_status_text_pause_percent, String.valueOf(info.percent)));
                    break;
                case 7:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_downbloaded);
                    break;
                case 9:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setEnabled(false);
                    setButtonText(ResourceIds13.Strings.ad_status_text_installing);
                    break;
                case 10:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_installed);
                    break;
                case 11:
                    progressBar.setVisibility(GONE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_color));
                    if (!TextUtils.isEmpty(packageName)){
                        setButtonText(packageName);
                    }else {
                        setButtonText(ResourceIds13.Strings.ad_status_text_normal);
                    }
                    break;
                // In both callbacks, status 12 keeps the bar visible and shows the checking
                // string.
                case 12:
                    progressBar.setVisibility(View.VISIBLE);
                    setButtonTextColor(getResources().getColor(ResourceIds13.Colors.ad_pink_download_button_text_color));
                    setButtonText(ResourceIds13.Strings.ad_status_text_checking);
                    break;
                default:
                    break;
            }
        }
    }

}
