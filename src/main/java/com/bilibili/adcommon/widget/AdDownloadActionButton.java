/*
 * Download button for an ad: a FrameLayout with a ProgressBar under a TextView, on a rounded
 * outlined or filled background drawn from the theme's secondary color. updateStatus maps a
 * download status and a text mode to text, text color, background and bar visibility. It keeps its
 * arguments so that tint(), after applyTheme rebuilds every drawable from the current theme, can
 * replay the last state. The origin flag, set by showDefaultState, animateState or setOrigin,
 * makes status 1 in text mode 1 end in the filled theme look with white text. AdDownloadListener
 * callbacks drive updateStatus with text mode 1.
 */
package com.bilibili.adcommon.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import app.player.AdResources;
import app.player.ThemeUtils;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.magicasakura.widgets.Tintable;

public class AdDownloadActionButton extends FrameLayout implements AdDownloadListener, Tintable {

    /**
     * Sits under the text; applyTheme rebuilds its progress drawable, and it is visible only for
     * statuses 2 to 6 and 12.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Text color on filled or downloading backgrounds, the start color of animateBackground's fill
     * and the end color of animateTextColor.
     */
    private int whiteColor;
    /**
     * Read from resources in initViews, then replaced in applyTheme by the theme's value; it
     * colors every stroke, the theme fill, the progress fill and the text on outlined backgrounds.
     */
    private int secondaryColor;
    /**
     * Track color behind the progress fill; it must be set before applyTheme runs, since
     * createProgressDrawable reads it.
     */
    private int processBackColor;

    /**
     * Outline in secondaryColor around the ad_download_text_back fill, used at rest and for
     * statuses 1, 7, 9, 10 and 11.
     */
    private Drawable normalBackground;
    /**
     * Same fill without a stroke, shown behind the visible progress bar for statuses 2 to 6 and
     * 12.
     */
    private Drawable downloadingBackground;
    /**
     * Solid secondaryColor fill used by showDefaultState.
     */
    private Drawable themeBackground;

    /**
     * These three fields hold the last arguments accepted by updateStatus, so tint can replay
     * them; adInfo stays null until the first non-null update.
     */
    private ADDownloadInfo adInfo;
    private String statusText;
    private int textMode;
    /**
     * When true, a status-1 update in mode 1 switches to showDefaultState; only setOrigin(false)
     * clears it.
     */
    private boolean origin;
    /**
     * Both values are derived in applyTheme from 1 dp, and cornerRadius is always four times
     * strokeWidth.
     */
    private int cornerRadius;
    private int strokeWidth;

    /**
     * Changes only the text color and background, leaving the text and bar as they are, then sets
     * origin so later status-1 updates in mode 1 keep this look.
     */
    public void showDefaultState() {
        textView.setTextColor(whiteColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(themeBackground);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(themeBackground);
        }
        origin = true;
    }

    /**
     * Runs the fill and text animations together for 500 ms each; origin is set at once, before
     * they finish.
     */
    public void animateState() {
        animateBackground();
        animateTextColor();
        origin = true;
    }

    /**
     * Each frame builds a fresh stroked drawable whose fill moves from whiteColor to
     * secondaryColor, ending as a filled button with an outline of the same color.
     */
    private void animateBackground() {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                whiteColor, secondaryColor);
        colorAnim.setDuration(500);
        colorAnim.addUpdateListener(animation -> {
            int c = (Integer) animation.getAnimatedValue();
            Drawable drawable = createStrokeBackground(cornerRadius, strokeWidth, c);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(drawable);
            }
        });
        colorAnim.start();
    }

    /**
     * Moves the text color the opposite way, from secondaryColor to whiteColor, to match the
     * filled background it ends on.
     */
    private void animateTextColor() {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                secondaryColor, whiteColor);
        colorAnim.setDuration(500);
        colorAnim.addUpdateListener(animation -> {
            int c = (Integer) animation.getAnimatedValue();
            textView.setTextColor(c);
        });
        colorAnim.start();
    }

    /**
     * Whatever the argument, resets to the outlined background and secondary text; the argument
     * only sets the flag that decides whether a later status-1 update in mode 1 switches to the
     * filled look.
     */
    public void setOrigin(boolean origin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(normalBackground);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(normalBackground);
        }
        textView.setTextColor(secondaryColor);
        this.origin = origin;
    }

    public AdDownloadActionButton(Context context) {
        this(context, null);
    }

    public AdDownloadActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDownloadActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, so this constructor is
     * usable only there and above.
     */
    public AdDownloadActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Passes the listener's ads string as the custom status text and always uses text mode 1.
     */
    @Override
    public void onDownloadStarted(ADDownloadInfo adInfo, String ads) {
        updateStatus(adInfo, ads, 1);
    }

    @Override
    public void onDownloadFinished(ADDownloadInfo adInfo, String ads) {
        //do nothing
    }

    /**
     * Colors are read before applyTheme because it builds drawables from processBackColor and
     * secondaryColor; the ids resolve in the layout inflated into this frame.
     */
    private void initViews(Context context) {
        inflate(context, AdResources.LayoutRes.bili_ad_download_action_button, this);
        progressBar = (ProgressBar) findViewById(AdResources.IdRes.progress);
        textView = (TextView) findViewById(AdResources.IdRes.text);
        whiteColor = ContextCompat.getColor(context, AdResources.ColorRes.white);
        processBackColor = ContextCompat.getColor(context, AdResources.ColorRes.ad_download_process_back);
        secondaryColor = ContextCompat.getColor(context, AdResources.ColorRes.theme_color_secondary);
        applyTheme();
    }

    /**
     * Rebuilds every drawable from the current theme color and resets the button to its outlined
     * rest look with the bar hidden. Any status look is lost, which is why tint calls updateStatus
     * right after.
     */
    private void applyTheme() {
        secondaryColor = ThemeUtils.getThemeColor(getContext(), AdResources.ColorRes.theme_color_secondary);
        // 1 dp in pixels, truncated to an int: density 3.0 gives a 3 px stroke and 12 px corners,
        // and density 1.5 gives 1 px and 4 px.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        cornerRadius = 4 * strokeWidth;
        progressBar.setProgressDrawable(createProgressDrawable(cornerRadius));
        normalBackground = createNormalBackground(cornerRadius, strokeWidth);
        downloadingBackground = createDownloadingBackground(cornerRadius);
        themeBackground = createThemeBackground(cornerRadius);
        // Padding equal to the stroke width keeps the bar and text inside the outline.
        setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        // INVISIBLE here keeps the bar's space in layout, while updateStatus uses GONE.
        progressBar.setVisibility(INVISIBLE);
        textView.setTextColor(secondaryColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(normalBackground);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(normalBackground);
        }
    }

    /**
     * applyTheme afterwards resets the colors, background and bar, so calling this while a
     * download is shown reverts to the rest look until the next updateStatus or tint.
     */
    public void setButtonText(String msg) {
        textView.setText(msg);
        textView.setSingleLine();
        applyTheme();
    }

    /**
     * A null adInfo is ignored and the stored state stays as it was. A textMode other than 1 or 2,
     * or a status without a case, only enables the frame and its text, sets the progress and hides
     * the bar. A non-empty status replaces the default text only for statuses 1 and 11.
     */
    public void updateStatus(ADDownloadInfo adInfo, String status, int textMode) {
        if (adInfo == null) {
            return;
        }
        // Stored before the switch so tint can replay exactly this call.
        this.adInfo = adInfo;
        this.statusText = status;
        this.textMode = textMode;
        // Re-enabled on every call because statuses 5 and 9 disable the text; without this, a
        // later status would keep it disabled.
        setEnabled(true);
        textView.setEnabled(true);
        // GONE is the default for statuses without a case; the cases that show the bar set it
        // VISIBLE again.
        progressBar.setVisibility(GONE);
        // The ClipDrawable layer shows the fraction percent/max of the bar's width from its start;
        // for example, 40 of 100 fills 40%.
        progressBar.setProgress(adInfo.percent);
        // Mode 1 and mode 2 choose the same colors, backgrounds and bar visibility for each status
        // and differ only in their strings. Status 9 shares its installing string across both
        // modes, and only mode 1 checks origin for status 1.
        if (textMode == 1) {
            // Status 8 and values outside 1 to 12 have no case and keep only the common setup
            // above.
            switch (adInfo.status) {
                case 1:
                    progressBar.setVisibility(GONE);
                    textView.setTextColor(secondaryColor);
                    if (!TextUtils.isEmpty(status)) {
                        textView.setText(status);
                    } else {
                        textView.setText(AdResources.StringRes2.ad_status_text_normal);
                    }
                    // The SDK check uses setBackground from API 16 and the older
                    // setBackgroundDrawable below it; the same pattern repeats throughout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    // Overrides the outlined look just set with the filled theme look and white
                    // text, keeping the chosen text.
                    if (origin) {
                        showDefaultState();
                    }
                    break;
                // Statuses 2, 3, 4 and 12 share the downloading look of visible bar, white text
                // and unstroked background; 12 differs only in its checking text.
                case 2:
                    progressBar.setVisibility(VISIBLE);
                    textView.setTextColor(whiteColor);
                    textView.setText(AdResources.StringRes2.ad_status_text_downloading);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 3:
                case 4:
                    textView.setTextColor(whiteColor);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_downloading);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                // Paused, with the text disabled; status 6 shows the same pause look with the text
                // left enabled.
                case 5:
                    textView.setEnabled(false);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_pause);
                    textView.setTextColor(whiteColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 6:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_pause);
                    textView.setTextColor(whiteColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                // Statuses 7 and 10 return to the outlined rest look with secondary text and
                // differ only in their string.
                case 7:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_downbloaded);
                    textView.setTextColor(secondaryColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                // The installing status disables the text while keeping the outlined rest look.
                case 9:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_installing);
                    textView.setTextColor(secondaryColor);
                    textView.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 10:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_installed);
                    textView.setTextColor(secondaryColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                // Same as status 1 but without the origin check, so it never switches to the
                // filled look.
                case 11:
                    progressBar.setVisibility(GONE);
                    textView.setTextColor(secondaryColor);
                    if (!TextUtils.isEmpty(status)) {
                        textView.setText(status);
                    } else {
                        textView.setText(AdResources.StringRes2.ad_status_text_normal);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 12:
                    textView.setTextColor(whiteColor);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_checking);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
            }
        } else if (textMode == 2) {
            switch (adInfo.status) {
                case 1:
                    progressBar.setVisibility(GONE);
                    textView.setTextColor(secondaryColor);
                    if (!TextUtils.isEmpty(status)) {
                        textView.setText(status);
                    } else {
                        textView.setText(AdResources.StringRes2.ad_status_text_normal2);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 2:
                    progressBar.setVisibility(VISIBLE);
                    textView.setTextColor(whiteColor);
                    textView.setText(AdResources.StringRes2.ad_status_text_downloading2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 3:
                case 4:
                    textView.setTextColor(whiteColor);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_downloading2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 5:
                    textView.setEnabled(false);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_pause2);
                    textView.setTextColor(whiteColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 6:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_pause2);
                    textView.setTextColor(whiteColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
                case 7:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_downbloaded2);
                    textView.setTextColor(secondaryColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 9:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_installing);
                    textView.setTextColor(secondaryColor);
                    textView.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 10:
                    progressBar.setVisibility(GONE);
                    textView.setText(AdResources.StringRes2.ad_status_text_installed2);
                    textView.setTextColor(secondaryColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 11:
                    progressBar.setVisibility(GONE);
                    textView.setTextColor(secondaryColor);
                    if (!TextUtils.isEmpty(status)) {
                        textView.setText(status);
                    } else {
                        textView.setText(AdResources.StringRes2.ad_status_text_normal2);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(normalBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(normalBackground);
                    }
                    break;
                case 12:
                    textView.setTextColor(whiteColor);
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(AdResources.StringRes2.ad_status_text_checking2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(downloadingBackground);
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(downloadingBackground);
                    }
                    break;
            }
        }
    }


    /**
     * Two layers tagged with the ids ProgressBar looks up: a processBackColor track, and a
     * secondaryColor fill wrapped in a ClipDrawable that is clipped horizontally from the start
     * edge according to its level, following layout direction.
     */
    private Drawable createProgressDrawable(int cornerRadius) {
        GradientDrawable bgDrawable = new GradientDrawable();
        Drawable bg = bgDrawable.mutate();
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(processBackColor);

        GradientDrawable fgDrawable = new GradientDrawable();
        Drawable fg = fgDrawable.mutate();
        fgDrawable.setCornerRadius(cornerRadius);
        fgDrawable.setColor(secondaryColor);
        fgDrawable.setShape(GradientDrawable.RECTANGLE);
        fg = new ClipDrawable(fg, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] layers = new Drawable[2];
        layers[0] = bg;
        layers[1] = fg;
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);

        return drawable;
    }

    /**
     * The rest outline: a secondaryColor stroke around the ad_download_text_back fill.
     */
    private Drawable createNormalBackground(int cornerRadius, int strokeWidth) {
        return createStrokeBackground(cornerRadius, strokeWidth, ContextCompat.getColor(getContext(), AdResources.ColorRes.ad_download_text_back));
    }

    /**
     * The stroke uses secondaryColor as it is when called, so drawables built before a theme
     * change keep the old color until applyTheme rebuilds them.
     */
    private Drawable createStrokeBackground(int cornerRadius, int strokeWidth, int colorInt) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, secondaryColor);
        drawable.setColor(colorInt);
        return drawable;
    }

    /**
     * The downloading look has no stroke, so the fill also covers the padding ring around the bar.
     */
    private Drawable createDownloadingBackground(int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(getContext(), AdResources.ColorRes.ad_download_text_back));
        return drawable;
    }

    /**
     * Filled with secondaryColor and no stroke; the white text from showDefaultState sits on it.
     */
    private Drawable createThemeBackground(int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(secondaryColor);
        return drawable;
    }

    /**
     * Rebuilds the drawables, then replays the stored update; before any non-null update adInfo is
     * null, so only the rest look from applyTheme remains.
     */
    @Override
    public void tint() {
        applyTheme();
        updateStatus(adInfo, statusText, textMode);
    }
}
