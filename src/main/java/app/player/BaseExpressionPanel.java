/*
 * Base for expression panels. Every constructor ends in the three-argument one, which inflates the
 * panel layout into this frame and looks up the RecyclerView. Subclasses then give that
 * RecyclerView a layout manager and an adapter.
 */
package app.player;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.bilibili.magicasakura.widgets.TintFrameLayout;

public abstract class BaseExpressionPanel extends TintFrameLayout {

    protected RecyclerView recyclerView;

    public BaseExpressionPanel(@NonNull Context context) {
        this(context, null);
    }

    public BaseExpressionPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseExpressionPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(AppResources3.LayoutRes2.layout_painting_emotion_recycler, this, true);
        // This is set before any subclass constructor body runs, so subclasses can use
        // recyclerView right after calling super.
        recyclerView = (RecyclerView) findViewById(AppResources3.IdRes2.expression_recycler);
    }
}
