/*
 * Full-screen summary shown after a live stream ends, displaying the duration, online count, fans
 * and scores over a cover bitmap background. Values passed to the constructor are held until
 * onCreate. onCreate binds the views, applies a theme-based gradient, writes the values and sets
 * the bitmap as the background; updateCounts and updateSummary rewrite them later. Tapping any of
 * the score-related views toggles an explanation section, and the back view dismisses the dialog
 * and recycles the bitmap.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LiveSummaryDialog extends Dialog implements View.OnClickListener {

    private int        onlineCount;
    private int        fansCount;
    private int        scoresValue;
    private String     durationString;
    private Context    context;
    TextView     onlinesText;
    TextView     fansText;
    TextView     getCountText;
    TextView     scoreText;
    TextView     scoresText;
    ImageView    coverImage;
    View         backButton;
    TextView     durationText;
    ImageView    dividerLine;
    TextView     tipText;
    TextView     introText;
    RelativeLayout backgroundLayout;
    ImageView       backgroundImage;
    private boolean expanded = false;
    private Bitmap bitmap;
    private String wanUnit;

    /**
     * The context must be an Activity, since it is cast to one to become the owner activity; a
     * plain Context throws ClassCastException here. The score count is stored as scoresValue.
     */
    public LiveSummaryDialog(Context context, String durationString, int onlineCount, int fansCount, int countScoreCount,Bitmap bitmap) {
        super(context, ResourceIds3.StyleIds.LiveStreaming_Dialog_Fullscreen);
        setOwnerActivity((Activity) context);
        this.context = context;
        this.durationString = durationString;
        this.onlineCount = onlineCount;
        this.scoresValue = countScoreCount;
        this.fansCount = fansCount;
        this.bitmap=bitmap;
        wanUnit = this.context.getResources().getString(ResourceIds3.StringRes2.nums_wan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.LayoutIds.dialog_liveinfo_after_close_live);

        // initViews must run before bindData, which writes into the views it finds.
        initViews();
        bindData();

        backgroundLayout.setBackground(new BitmapDrawable(bitmap));
    }

    private void initViews() {
        onlinesText = findViewById(ResourceIds3.ViewIds.onlines);
        fansText = findViewById(ResourceIds3.ViewIds.fans);
        getCountText = findViewById(ResourceIds3.ViewIds.get);
        scoreText = findViewById(ResourceIds3.ViewIds.score);
        scoresText = findViewById(ResourceIds3.ViewIds.socres);
        coverImage = findViewById(ResourceIds3.ViewIds.imageView);
        backButton = findViewById(ResourceIds3.ViewIds.back);
        durationText = findViewById(ResourceIds3.ViewIds.timelenth);
        dividerLine = findViewById(ResourceIds3.ViewIds.line);
        tipText = findViewById(ResourceIds3.ViewIds.tip);
        introText = findViewById(ResourceIds3.ViewIds.intro);
        backgroundLayout = findViewById(ResourceIds3.ViewIds.background);
        backgroundImage = findViewById(ResourceIds3.ViewIds.bg);


        backButton.setOnClickListener(this);
        getCountText.setOnClickListener(this);
        scoreText.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        scoresText.setOnClickListener(this);


        // The overlay is a top-to-bottom gradient of three colors derived from the theme's primary
        // color, ending in the plain primary color. Alpha 0xe6 is 230 of 255, so the background
        // shows through slightly.
        int themeColor = ThemeManager.getPrimaryColor();
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                ColorUtils2.interpolate(themeColor, Color.BLACK, 0.8f), ColorUtils2.interpolate(themeColor, Color.WHITE, 0.3f), themeColor
        });
        gradientDrawable.setAlpha(0xe6);
        backgroundImage.setBackground(gradientDrawable);
    }

    /**
     * Only valid after onCreate, since the text views are found there; counts are formatted by
     * NumberFormatter.formatWCount.
     */
    public void updateCounts(int fansCount, int scoreCount) {
        fansText.setText(NumberFormatter.formatWCount(fansCount));
        scoresText.setText(NumberFormatter.formatWCount(scoreCount));
    }

    /**
     * Replaces the held bitmap with the new cover and uses it as the background; like
     * updateCounts, it needs onCreate to have run.
     */
    public void updateSummary(String durationString, int onlineCount,Bitmap coverBitmap){
        bitmap=coverBitmap;
        durationText.setText(String.valueOf(durationString));
        onlinesText.setText(NumberFormatter.formatWCount(onlineCount));
        backgroundLayout.setBackground(new BitmapDrawable(bitmap));
    }

    private void bindData() {
        durationText.setText(durationString);
        onlinesText.setText(NumberFormatter.formatWCount(onlineCount));
        scoresText.setText(NumberFormatter.formatWCount(scoresValue));
        fansText.setText(NumberFormatter.formatWCount(fansCount));

        Spannable spannable = new SpannableString(context.getResources().getString(ResourceIds3.StringRes2.scores_intro_tip));
        // The spans color characters 1 to 5 and 11 to 12 of the tip string white (end indexes are
        // exclusive), so the string resource must be at least 13 characters long or setSpan
        // throws.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceIds3.ColorRes2.white)), 1, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceIds3.ColorRes2.white)), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        introText.setText(spannable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds3.ViewIds.back) {
            this.dismiss();
            // The bitmap is recycled right after dismissing, so it must not be shown again;
            // updateSummary can hand in a fresh one.
            bitmap.recycle();
            bitmap=null;
        } else if (v.getId() == ResourceIds3.ViewIds.get || v.getId() == ResourceIds3.ViewIds.score || v.getId() == ResourceIds3.ViewIds.imageView || v.getId() == ResourceIds3.ViewIds.socres) {
            // Each tap on one of these views flips the expanded state, showing or hiding the
            // divider, tip and intro together.
            expanded = !expanded;
            if (expanded) {
                dividerLine.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                introText.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                introText.setVisibility(View.GONE);
            }
        }
    }
}
