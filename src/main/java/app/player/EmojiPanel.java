/*
 * Shows the prefixed emoji set in a grid whose column count follows the panel's measured width.
 * The adapter is built once in the constructor. The grid layout manager is created and attached in
 * onLayout, because the width is known only there, so the list has no adapter before the first
 * changed layout.
 */
package app.player;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.bilibili.bplus.emoji.EmojiLoader;
import com.bilibili.bplus.emoji.EmojiSelectAdapter;

public class EmojiPanel extends BaseExpressionPanel {

    private EmojiSelectAdapter emojiAdapter;

    public EmojiPanel(@NonNull Context context) {
        this(context, null);
    }

    public EmojiPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emojiAdapter = new EmojiSelectAdapter(context, EmojiLoader.getPrefixedEmojis(context));
    }

    /**
     * Can be called right after construction, because the adapter exists before the first layout.
     */
    public void setEmojiClickListener(EmojiSelectAdapter.OnEmojiSelectListener listener) {
        emojiAdapter.setListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // One column per 50dp of width (at least one), with the remainder dropped. For example, 1080px wide
            // at density 3 gives 1080 / 150 = 7 columns.
            int spanCount = Math.max(1, getMeasuredWidth() / DensityUtils2.dpToPx(getContext(), 50.0f));
            // This runs again on every changed layout, so a width change replaces the manager and
            // reattaches the same adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            recyclerView.setAdapter(emojiAdapter);
        }
    }
}
