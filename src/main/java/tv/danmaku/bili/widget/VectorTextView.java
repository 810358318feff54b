package tv.danmaku.bili.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

import app.player.ThemeUtils;

/**
 * A tinted TextView whose compound drawables are (vector) drawable resources of a given size,
 * tinted with the theme's colour of a colour resource, again on each {@link #tint()}.
 */
public class VectorTextView extends TintTextView {
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    /** Per position: drawable resource, tint colour resource, width and height in pixels. */
    private final int[][] vectors = new int[4][];

    public VectorTextView(Context context) {
        super(context);
    }

    public VectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVectorDrawableLeft(int drawableId, int tintColorId, int width, int height) {
        setVector(LEFT, drawableId, tintColorId, width, height);
    }

    public void setVectorDrawableTop(int drawableId, int tintColorId, int width, int height) {
        setVector(TOP, drawableId, tintColorId, width, height);
    }

    public void setVectorDrawableRight(int drawableId, int tintColorId, int width, int height) {
        setVector(RIGHT, drawableId, tintColorId, width, height);
    }

    public void setVectorDrawableBottom(int drawableId, int tintColorId, int width, int height) {
        setVector(BOTTOM, drawableId, tintColorId, width, height);
    }

    private void setVector(int position, int drawableId, int tintColorId, int width, int height) {
        if (drawableId == 0 && vectors[position] != null) {
            Drawable[] drawables = getCompoundDrawables();
            drawables[position] = null;
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        vectors[position] = drawableId == 0 ? null : new int[]{drawableId, tintColorId, width, height};
        applyVectors();
    }

    @Override
    public void tint() {
        super.tint();
        if (vectors != null) {
            applyVectors();
        }
    }

    private void applyVectors() {
        Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; i < 4; i++) {
            int[] vector = vectors[i];
            if (vector == null) {
                continue;
            }
            Drawable drawable = AppCompatResources.getDrawable(getContext(), vector[0]);
            if (drawable == null) {
                continue;
            }
            drawable = DrawableCompat.wrap(drawable.mutate());
            if (vector[1] != 0) {
                DrawableCompat.setTint(drawable, ThemeUtils.getThemeColor(getContext(), vector[1]));
            }
            drawable.setBounds(0, 0, vector[2] > 0 ? vector[2] : drawable.getIntrinsicWidth(),
                    vector[3] > 0 ? vector[3] : drawable.getIntrinsicHeight());
            drawables[i] = drawable;
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
