package tv.danmaku.bili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintConstraintLayout;

import tv.danmaku.bili.R;

/** A tinted ConstraintLayout that draws the drawable of its foreground attribute over its children. */
public class ForegroundConstraintLayout extends TintConstraintLayout {

    public ForegroundConstraintLayout(Context context) {
        this(context, null);
    }

    public ForegroundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLayout, defStyleAttr, 0);
        Drawable foreground = a.getDrawable(R.styleable.ForegroundLayout_foreground);
        a.recycle();
        if (foreground != null) {
            setForeground(foreground);
        }
    }
}
