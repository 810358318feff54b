/*
 * A text emoticon panel that builds a TextEmoticonAdapter, pads itself by 14dp on every side and
 * lays the emoticons out in a fixed four-column grid. A listener given to
 * setOnTextEmoticonListener is handed straight to the adapter.
 */
package app.player;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextEmoticonPanel extends BaseExpressionPanel {

    private TextEmoticonAdapter adapter;

    public TextEmoticonPanel(@NonNull Context context) {
        this(context, null);
    }

    public TextEmoticonPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEmoticonPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter(context);
    }

    /**
     * Runs from the constructor after the base class has looked up recyclerView, so the adapter
     * exists before any listener can be set.
     */
    protected void initAdapter(Context context) {
        adapter = new TextEmoticonAdapter(context);

        int padding = 14;
        // 14dp converted to pixels: at density 2 this is 28px on each side.
        int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
        setPadding(padding2, padding2, padding2, padding2);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
    }

    public void setOnTextEmoticonListener(TextEmoticonAdapter.OnTextEmoticonListener listener) {
        adapter.setEmoticonListener(listener);
    }
}
