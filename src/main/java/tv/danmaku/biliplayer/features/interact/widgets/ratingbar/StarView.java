package tv.danmaku.biliplayer.features.interact.widgets.ratingbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintImageView;

/**
 * Star view that can be partially filled, so half stars are supported.
 * <p/>
 * StarView is a {@link FrameLayout} containing two overlapped images:<br/>
 * 1. the filledImage, clipped from the start<br/>
 * 2. the emptyImage, clipped from the end.
 */
public class StarView extends FrameLayout {
    private ImageView filledImage;
    private ImageView emptyImage;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImages();
    }

    /**
     * The empty image is added last, so it draws on top. The two never overlap because each is
     * clipped from opposite ends.
     */
    private void initImages() {
        filledImage = new TintImageView(getContext());
        filledImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        emptyImage = new TintImageView(getContext());
        emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(filledImage);
        addView(emptyImage);
    }

    /**
     * The same drawable is passed to every star. Building a new instance from the constant state
     * gives each star its own drawable, with its own level.
     */
    public void setFilledDrawable(Drawable drawable, @ColorRes int tintRes) {
        // we support both tint and non-tint drawable.
        if (tintRes != 0) {
            drawable = ThemeUtils.tintDrawable(getContext(), drawable, tintRes);
        }
        // use a new drawable from the constant state when there is one
        Drawable clipped = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable(): null;
        clipped = new ClipDrawable(clipped != null ? clipped : drawable,
                Gravity.START, ClipDrawable.HORIZONTAL);
        filledImage.setImageDrawable(clipped);
    }

    public void setEmptyDrawable(Drawable drawable, @ColorRes int tintRes) {
        // we support both tint and non-tint drawable.
        if (tintRes != 0) {
            drawable = ThemeUtils.tintDrawable(getContext(), drawable, tintRes);
        }
        // use a new drawable from the constant state when there is one
        Drawable clipped = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable(): null;
        clipped = new ClipDrawable(clipped != null ? clipped : drawable,
                Gravity.END, ClipDrawable.HORIZONTAL);
        emptyImage.setImageDrawable(clipped);
    }

    /**
     * The images were added without layout params, so FrameLayout supplied
     * FrameLayout.LayoutParams. Both images get the same square size so they line up exactly.
     */
    public void setSize(int pixels) {
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) emptyImage.getLayoutParams();
        backgroundParams.height = pixels;
        backgroundParams.width = pixels;
        emptyImage.setLayoutParams(backgroundParams);

        FrameLayout.LayoutParams forwardParams = (FrameLayout.LayoutParams) filledImage.getLayoutParams();
        forwardParams.height = pixels;
        forwardParams.width = pixels;
        filledImage.setLayoutParams(forwardParams);
    }

    public void fillStar() {
        setPartialFilled(1);
    }

    /**
     * The two levels always sum to 10000. For example, ratio 0.5 gives 5000 each: the filled image
     * shows its leading half and the empty image its trailing half.
     */
    public void setPartialFilled(@FloatRange(from = 0, to = 1) float ratio) {
        // the range of clip drawable is [0, 10000]
        int level = (int) (ratio * 10000);
        filledImage.getDrawable().setLevel(level);
        emptyImage.getDrawable().setLevel((10000 - level));
    }

    public void clearStar() {
        setPartialFilled(0);
    }
}
