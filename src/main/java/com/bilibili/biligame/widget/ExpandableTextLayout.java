/*
 * Shows text capped at maxLines lines, with an arrow that switches between the full text and the
 * capped view once the text needs more lines than the cap. The line count is measured with a
 * StaticLayout at contentWidth, which is only known after onSizeChanged. For that reason a delayed
 * relayout task re-runs setExpandableText with the stored text and the current expand state after
 * a size change and on attach. Three states are tracked: normal when the text fits, expanded, and
 * collapsed. After each arrow click the listener is told whether the text is now expanded.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;

public class ExpandableTextLayout extends FrameLayout {

    //图片箭头
    private ImageView arrowView;
    //内容
    private TextView contentView;

    //标记达到该行代表需要显示图片箭头
    private int maxLines = 4;

    //内容全部内容
    private CharSequence fullText;

    //内容区宽度
    private int contentWidth;
    //行高
    private int lineHeight;

    //未展开
    private static final int STATE_NORMAL = 0;
    //展开
    private static final int STATE_EXPANDED = 1;
    //收起
    private static final int STATE_COLLAPSED = 2;

    /**
     * Becomes STATE_EXPANDED only when text that overflows is expanded; the relayout task and the
     * arrow click read it to keep or flip the state.
     */
    private int expandState = STATE_NORMAL;
    private OnExpandListener expandListener;

    public ExpandableTextLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Re-applies the stored text so the line count is measured again at the current width, and
     * expanded text stays expanded.
     */
    private Runnable relayoutTask = new Runnable() {
        @Override
        public void run() {
            setExpandableText(fullText, expandState == STATE_EXPANDED);
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Usable text width is the view width minus its own padding minus the content view's
        // margins, e.g. 1080 - 24 - 24 - 16 - 16 = 1000.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                contentWidth = contentWidth - ((MarginLayoutParams) layoutParams).leftMargin - ((MarginLayoutParams) layoutParams).rightMargin;
            }
        }
        if (fullText != null) {
            // Runs the relayout 100 ms later instead of inside the size callback; with no stored
            // text there is nothing to measure.
            postDelayed(relayoutTask, 100);
        }
    }

    public TextView getContentTextView() {
        return contentView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any pending task first keeps this path from queuing a second one.
        removeCallbacks(relayoutTask);
        postDelayed(relayoutTask, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending relayout so it does not run while the view is detached.
        removeCallbacks(relayoutTask);
    }

    /**
     * Stores the text for later relayouts. Before the first size change contentWidth is 0, so
     * countLines returns 1 and the text appears with no arrow until the relayout runs. Text longer
     * than maxLines lines gets an arrow; clicking it calls this method again with the opposite
     * state, then notifies the listener.
     */
    public void setExpandableText(CharSequence text, boolean expand) {
        fullText = text;
        int lines = countLines(text);
        if (lines > maxLines) {
            arrowView.setVisibility(VISIBLE);
            // The click listener is replaced on every call and captures this call's text.
            arrowView.setOnClickListener(view -> {
                setExpandableText(text, expandState != STATE_EXPANDED);
                if (expandListener != null) {
                    expandListener.onExpandChanged(expandState == STATE_EXPANDED);
                }
            });

            if (expand) {
                expandState = STATE_EXPANDED;
                // Expanded text gets one line height of bottom padding; the collapsed and normal
                // states set it back to 0.
                setContentBottomPadding2(lineHeight);
                arrowView.setImageResource(AppResources6.DrawableRes2.biligame_arrow_up);
                // Integer.MAX_VALUE removes the line cap.
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(text);
            } else {
                expandState = STATE_COLLAPSED;
                contentView.setMaxLines(maxLines);
                arrowView.setImageResource(AppResources6.DrawableRes2.biligame_arrow_down);
                setContentBottomPadding2(0);
                contentView.setText(text);
            }

        } else {
            arrowView.setVisibility(GONE);
            setContentBottomPadding2(0);

            contentView.setMaxLines(maxLines);
            contentView.setText(text);
            expandState = STATE_NORMAL;
        }

    }

    private void setContentBottomPadding2(int padding) {
        contentView.setPadding(
                contentView.getPaddingLeft(),
                contentView.getPaddingTop(),
                contentView.getPaddingRight(),
                padding
        );
    }

    /**
     * After inflating, lineHeight is derived from the content font metrics (bottom minus top),
     * measured once at the text size in effect at this point; setTextSize does not recompute it.
     * If the arrow's drawable is shorter than one line, the arrow's layout height is stretched to
     * one line.
     */
    private void initViews() {
        inflate(getContext(), AppResources6.LayoutIds.biligame_layout_expandable_text, this);
        contentView = findViewById(AppResources6.IdRes2.tv_content);
        arrowView = findViewById(AppResources6.IdRes2.iv_arrow);

        Paint paint = contentView.getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        if (arrowView.getDrawable() != null && lineHeight > arrowView.getDrawable().getIntrinsicHeight()) {
            ViewGroup.LayoutParams params = arrowView.getLayoutParams();
            if (params != null) {
                params.height = lineHeight;
            }
        }
    }

    public void setTextSize(int sp) {
        contentView.setTextSize(sp);
    }

    /**
     * Changes only the threshold; the new value applies at the next setExpandableText call or
     * relayout.
     */
    public void setLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setArrowImageBackground(@Nullable Drawable drawable) {
        if (arrowView != null) {
            ViewCompat.setBackground(arrowView, drawable);
        }
    }

    /**
     * Returns 1 for null or empty text, or while no width is known. Otherwise the text is wrapped
     * at contentWidth with a spacing multiplier of 1, no extra spacing, and font padding included.
     */
    private int countLines(CharSequence content) {
        if (!TextUtils.isEmpty(content) && contentWidth > 0) {
            TextPaint paint = contentView.getPaint();
            StaticLayout layout = new StaticLayout(content, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 0, 1f, true);
            return layout.getLineCount();
        }
        return 1;
    }

    public void setOnExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public interface OnExpandListener {
        void onExpandChanged(boolean isExpand);
    }
}
