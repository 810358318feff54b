package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/** The app's RecyclerView: tells a listener when its size changes (the keyboard opening, say). */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public interface OnSizeChangedListener {
        void onSizeChanged(android.support.v7.widget.RecyclerView view, int w, int h, int oldw, int oldh);
    }

    @Nullable
    private OnSizeChangedListener onSizeChangedListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(@Nullable OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }
}
