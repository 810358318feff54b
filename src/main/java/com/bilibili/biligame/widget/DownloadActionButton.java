/*
 * Shows a game's download state as a rounded button: a status label over a horizontal progress
 * bar, with white or blue background and text colors picked by status code. Callers push a
 * DownloadInfo through setDownloadInfo, optionally with a version string. That string is parsed to
 * an int and, for status 9 only, compared with the info's fileVersion. The progress drawable is
 * built in code as a white rounded layer under a clipped light-blue layer, so progress fills from
 * the left. init applies status 1 at 0%, so a new button already shows its normal label.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.ParamParser2;

import com.bilibili.game.service.bean.DownloadInfo;

public class DownloadActionButton extends FrameLayout {

    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Colors and backgrounds are resolved once in init and reused by every updateView call.
     */
    private int whiteColor;
    private int blueColor;
    private int lightBlueColor;
    private Drawable whiteBackground;
    private Drawable blueBackground;

    public DownloadActionButton(Context context) {
        this(context, null);
    }

    public DownloadActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain to this one with defStyleAttr 0; this one and
     * the four-argument form both call init.
     */
    public DownloadActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this form can only be
     * used there.
     */
    public DownloadActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){

        // The inflated layout must contain the progress and text ids; otherwise progressBar or
        // statusText is null and the later calls on them throw.
        View.inflate(context, AppResources6.LayoutIds.biligame_view_download_action_button, this);
        progressBar = findViewById(AppResources6.IdRes2.progress);
        statusText = findViewById(AppResources6.IdRes2.text);

        whiteColor = ContextCompat.getColor(context, AppResources6.ColorRes2.white);
        blueColor = ContextCompat.getColor(context, AppResources6.ColorRes2.biligame_blue_23AD);
        lightBlueColor = ContextCompat.getColor(context, AppResources6.ColorRes2.biligame_blue_50BBE5_30);
        // Converts 33 dp to pixels for the corner radius, e.g. 99 px at density 3.0. The int cast
        // truncates, so at density 2.75 the result is 90 (from 90.75).
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, context.getResources().getDisplayMetrics());
        // createProgressDrawable reads whiteColor and lightBlueColor, so it must run after they
        // are resolved above.
        progressBar.setProgressDrawable(createProgressDrawable(context, radius));

        whiteBackground = ContextCompat.getDrawable(context, AppResources6.DrawableRes2.biligame_btn_white_26);
        blueBackground = ContextCompat.getDrawable(context, AppResources6.DrawableRes2.biligame_btn_blue_26);

        // Starts hidden; the initial update below then sets it to GONE for status 1.
        progressBar.setVisibility(INVISIBLE);
        {
            // Status 1 at 0% selects the normal label on the blue background, so the button never
            // shows an empty label before the first real update.
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.status = 1;
            downloadInfo.percent = 0;
            setDownloadInfo(downloadInfo);
        }

    }


    /**
     * The parsed version only affects status 9.
     */
    public void setDownloadInfo(DownloadInfo downloadInfo, String version){
        updateView(downloadInfo, ParamParser2.parseInt(version));
    }

    /**
     * Passes version 0, so status 9 shows "installed" unless fileVersion is negative.
     */
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        updateView(downloadInfo, 0);
    }

    /**
     * A null info leaves the view unchanged. Every non-null update first re-enables the button,
     * sets the bar to GONE and sets its progress to percent. The switch then picks visibility,
     * colors, text and background. Unknown status codes keep those defaults along with the
     * previous text and colors.
     */
    public void updateView(DownloadInfo downloadInfo, int version){

        if(downloadInfo != null){
            DownloadInfo info = downloadInfo;
            boolean enabled = true;
            setEnabled(enabled);
            progressBar.setVisibility(View.GONE);
            // Progress is set before the switch, so every status that shows the bar shows
            // info.percent, except "installed", which resets it to 0.
            progressBar.setProgress(info.percent);
            switch (info.status) {
                case 1:
                    // Status 1: white text on the blue background, bar hidden.
                    progressBar.setVisibility(View.GONE);
                    statusText.setTextColor(whiteColor);
                    statusText.setText(AppResources6.StringIds.game_status_text_normal);
                    ViewCompat.setBackground(this, blueBackground);
                    break;
                case 2:
                    // Status 2: bar shown at the current percent, blue text on white.
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setTextColor(blueColor);
                    statusText.setText(AppResources6.StringIds.game_status_text_waitting);
                    ViewCompat.setBackground(this, whiteBackground);
                    break;
                // Statuses 3 and 4 share this branch and print the percent, e.g. 42 becomes "42%";
                // %% is a literal percent sign.
                case 3:
                case 4:
                    statusText.setTextColor(blueColor);
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(String.format("%s%%", info.percent));
                    ViewCompat.setBackground(this, whiteBackground);
                    break;

                case 5:
                    // Status 5 disables the label view itself, and status 8 does the same;
                    // setEnabled(true) above acts on the button, not on statusText.
                    statusText.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(AppResources6.StringIds.game_status_text_pausing);
                    statusText.setTextColor(blueColor);
                    ViewCompat.setBackground(this, whiteBackground);
                    break;

                case 6:
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(AppResources6.StringIds.game_status_text_pause);
                    statusText.setTextColor(blueColor);
                    ViewCompat.setBackground(this, whiteBackground);
                    break;

                case 7:
                    // Status 7 returns to the blue style with the bar hidden, like status 1.
                    progressBar.setVisibility(View.GONE);
                    statusText.setText(AppResources6.StringIds.game_status_text_downbloaded);
                    statusText.setTextColor(whiteColor);
                    ViewCompat.setBackground(this, blueBackground);
                    break;

                case 8:
                    progressBar.setVisibility(View.GONE);
                    statusText.setText(AppResources6.StringIds.game_status_text_installing);
                    statusText.setTextColor(whiteColor);
                    statusText.setEnabled(false);
                    ViewCompat.setBackground(this, blueBackground);
                    break;

                case 9:
                    // The comparison is strict: version 3 against fileVersion 2 shows the update
                    // label, while equal versions show "installed".
                    boolean needUpdate = version > info.fileVersion;
                    if(needUpdate){
                        //需要更新
                        progressBar.setVisibility(View.GONE);
                        statusText.setText(AppResources6.StringIds.game_status_text_update);
                        statusText.setTextColor(whiteColor);
                        ViewCompat.setBackground(this, blueBackground);
                    }else{
                        //已安装
                        progressBar.setProgress(0);
                        // "Installed" shows an empty bar on white, unlike the update branch, which
                        // hides the bar on blue.
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setText(AppResources6.StringIds.game_status_text_installed);
                        statusText.setTextColor(blueColor);
                        ViewCompat.setBackground(this, whiteBackground);
                    }
                    break;

                case 10:
                    // Statuses 10 and 11 show the bar with blue text on white, like the
                    // in-progress states.
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(AppResources6.StringIds.game_status_text_error);
                    statusText.setTextColor(blueColor);
                    ViewCompat.setBackground(this, whiteBackground);
                    break;
                case 11:
                    statusText.setTextColor(blueColor);
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(AppResources6.StringIds.game_status_text_checking);
                    ViewCompat.setBackground(this, whiteBackground);
                    break;
                // Other codes keep the defaults set before the switch.
                default:
                    break;
            }
        }
    }

    /**
     * Layer 0 is a white rounded rectangle. Layer 1 is a light-blue rounded rectangle inside a
     * ClipDrawable anchored to the left that clips horizontally, so the drawable's level sets how
     * much width is visible. The background and progress ids let ProgressBar find both layers and
     * drive the clip level from its progress.
     */
    private Drawable createProgressDrawable(Context context, float radius){
        GradientDrawable background = new GradientDrawable();
        background.mutate();
        background.setCornerRadius(radius);
        background.setColor(whiteColor);

        GradientDrawable progress = new GradientDrawable();
        progress.mutate();
        progress.setCornerRadius(radius);
        progress.setColor(lightBlueColor);
        progress.setShape(GradientDrawable.RECTANGLE);

        Drawable d[] = new Drawable[2];
        d[0] = background;
        d[1] = new ClipDrawable(progress, Gravity.LEFT | Gravity.CENTER_VERTICAL, ClipDrawable.HORIZONTAL);

        LayerDrawable drawable = new LayerDrawable(d);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);

        return drawable;
    }

    /**
     * Returns the current label, or "" if statusText is not bound.
     */
    public String getText() {
        return statusText != null? statusText.getText().toString() : "";
    }
}
