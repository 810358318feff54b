/*
 * Shows a user's level as a large icon and, when viewing one's own space, an experience progress
 * bar with a current/next text. The layout starts hidden, and bindLevel shows it only for non-null
 * level info. The bar's drawable is rebuilt on each bind as a gray track layer plus a fill layer
 * clipped from the left and tinted by level. The bar reference is dropped on detach and looked up
 * again on attach.
 */
package tv.danmaku.bili.ui.author.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.res.ResourcesCompat;
import app.player.LevelIconResolver;

import com.bilibili.lib.account.model.BiliLevelInfo;

import tv.danmaku.bili.AppResources;

public class AuthorProgressLayout extends RelativeLayout {
    /**
     * Radius pairs for top-left, top-right, bottom-right and bottom-left, so only the right-hand
     * corners are rounded, by 5dp.
     */
    final float[] cornerRadii;

    private ImageView levelIcon;
    private ProgressBar progressBar;
    private TextView progressText;

    public AuthorProgressLayout(Context context) {
        this(context, null);
    }

    public AuthorProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_author_space_level_progress, this, true);
        levelIcon = findViewById(AppResources.AppId.progress_img);
        progressBar = findViewById(AppResources.AppId.progress_bar);
        progressText = findViewById(AppResources.AppId.progress_txt);

        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        cornerRadii = new float[]{
                0, 0, radius, radius,
                radius, radius, 0, 0
        };
        // Stays hidden until bindLevel receives level info.
        setVisibility(GONE);
    }

    public void bindLevel(BiliLevelInfo levelInfo, boolean isViewSelf) {
        if (levelInfo != null) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }

        int level = levelInfo.currentLevel;

        // Only the viewer's own space shows progress; other viewers see just the level icon.
        if (isViewSelf) {
            int currentExp = levelInfo.currentExp;
            String nextExp = levelInfo.getNextExpText();
            int maxExp;
            // The next-level text may not be a number; max then equals current experience, so the
            // bar shows full (e.g. 300 of 300) while the text still shows the raw next value.
            try {
                maxExp = Integer.parseInt(nextExp);
            } catch (NumberFormatException e) {
                maxExp = currentExp;
            }

            // While detached progressBar is null, and this branch then changes nothing.
            if (progressBar != null && levelIcon != null && progressText != null) {
                progressBar.setVisibility(VISIBLE);
                progressBar.setMax(maxExp);
                progressBar.setProgress(currentExp);
                levelIcon.setImageResource(LevelIconResolver.instance.getLargeLevelIcon(level));
                progressText.setVisibility(VISIBLE);
                progressText.setText(String.format("%s/%s", currentExp, nextExp));
                progressBar.setProgressDrawable(buildProgressDrawable(level));
            }
        } else {
            levelIcon.setImageResource(LevelIconResolver.instance.getLargeLevelIcon(level));
            progressBar.setVisibility(GONE);
            progressText.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        progressBar = findViewById(AppResources.AppId.progress_bar);
    }

    @Override
    protected void onDetachedFromWindow() {
        progressBar = null;
        super.onDetachedFromWindow();
    }

    /**
     * ProgressBar finds the track and the fill by the background and progress layer ids; the fill
     * is a ClipDrawable cut from the left, which the bar reveals in proportion to progress over
     * max.
     */
    private Drawable buildProgressDrawable(int level) {
        int progressColorRes = levelColorRes(level);

        final GradientDrawable progressBackground = new GradientDrawable();
        GradientDrawable progress = new GradientDrawable();
        // mutate keeps the color and radius changes off any shared constant state.
        progressBackground.mutate();
        progressBackground.setCornerRadii(cornerRadii);
        progressBackground.setColor(getResources().getColor(AppResources.ColorRes2.gray_dark_2));
        progress.mutate();
        progress.setCornerRadii(cornerRadii);
        // A zero color resource falls back to plain gray.
        if (progressColorRes != 0) {
            progress.setColor(ResourcesCompat.getColor(getResources(), progressColorRes, null));
        } else {
            progress.setColor(ResourcesCompat.getColor(getResources(), AppResources.ColorRes2.gray, null));
        }
        progress.setShape(GradientDrawable.RECTANGLE);

        final ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final Drawable[] pdArray = new Drawable[2];
        pdArray[0] = progressBackground;
        pdArray[1] = clipDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(pdArray);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        layerDrawable.setLayerInset(1, 0, 0, 0, 0);
        layerDrawable.invalidateSelf();

        return layerDrawable;
    }

    @ColorRes
    private int levelColorRes(int level) {
        int colorRes;
        switch (level) {
            case 0:
                colorRes = AppResources.ColorRes2.level_progressbar_lv0;
                break;
            case 1:
                colorRes = AppResources.ColorRes2.level_progressbar_lv1;
                break;
            case 2:
                colorRes = AppResources.ColorRes2.level_progressbar_lv2;
                break;
            case 3:
                colorRes = AppResources.ColorRes2.level_progressbar_lv3;
                break;
            case 4:
                colorRes = AppResources.ColorRes2.level_progressbar_lv4;
                break;
            case 5:
                colorRes = AppResources.ColorRes2.level_progressbar_lv5;
                break;
            case 6:
                colorRes = AppResources.ColorRes2.level_progressbar_lv6;
                break;
            case 7:
                colorRes = AppResources.ColorRes2.level_progressbar_lv7;
                break;
            case 8:
                colorRes = AppResources.ColorRes2.level_progressbar_lv8;
                break;
            case 9:
                colorRes = AppResources.ColorRes2.level_progressbar_lv9;
                break;
            default:
                colorRes = AppResources.ColorRes2.level_progressbar_lv0;
        }

        return colorRes;
    }
}
