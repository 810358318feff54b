/*
 * Shows text in an inflated TextView and, once the laid-out text needs more than maxLines lines,
 * caps or lifts the line limit and shows an externally supplied toggle view. setText measures the
 * line count with a StaticLayout at the width worked out in onSizeChanged, records the resulting
 * state and notifies the listener. That width is zero until the first size pass, so attaching or
 * resizing posts updateRunnable 100 ms later to run setText again with the stored text and state.
 * toggleExpand inverts the last requested flag and goes through the same path.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.ResourceIds2;

/**
 * 一个自适应高度的文本View,超过指定行数则显示、收起按钮
 */

public class ExpandableTextLayout extends FrameLayout {
    private static final int NORMAL = 0;    //正常状态(默认状态),如果没到maxLines则不显示顶层容器,到了maxLines则显示顶层容器
    private static final int EXPAND = 1;    //展开状态
    private static final int HIDE = 2;    //收起状态

    private int contentWidth;
    private int maxLines = 3;    //显示多少行
    private OnExpandListener expandListener;

    private TextView contentView;
    private View expandToggleView;
    private CharSequence text;

    /**
     * Written only by setText; updateRunnable reads it to decide whether to replay the text
     * expanded.
     */
    private int expandState = NORMAL;
    /**
     * True only while countLines builds its StaticLayout; updateRunnable does nothing while it is
     * set.
     */
    private boolean isMeasuring = false;
    /**
     * The flag most recently passed to setText, which toggleExpand inverts.
     */
    private boolean isExpanded = false;

    /**
     * Text that fits leaves expandState at NORMAL, so it is replayed as collapsed even if it had
     * been toggled open.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMeasuring) {
                setText(text, expandState == EXPAND);
            }
        }
    };

    public ExpandableTextLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExpandableTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * This class only sets the view's visibility: VISIBLE when the text exceeds maxLines, GONE
     * otherwise. Click handling is left to the caller.
     */
    public void setExpandToggleView(View expandToggleView) {
        this.expandToggleView = expandToggleView;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.expandListener = onExpandListener;
    }

    /**
     * Takes effect on the next setText; the current text is not re-laid out here.
     */
    public void setLines(int lines) {
        maxLines = lines;
    }

    /**
     * Changes the paint that countLines measures with, but the current toggle state is recomputed
     * only by a later setText.
     */
    public void setTextSize(int sp) {
        contentView.setTextSize(sp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //重新设置宽度
        contentWidth = w - getPaddingLeft() - getPaddingRight();

        // The content view's horizontal margins are subtracted as well. For example, width 720
        // with 16 px padding on each side and 8 px margins leaves 720 - 32 - 16 = 672 px for
        // wrapping.
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                contentWidth -= ((ViewGroup.MarginLayoutParams) lp).leftMargin
                        + ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            }
        }

        // Re-measures at the new width; with no text stored yet there is nothing to lay out.
        if (text != null) {
            postDelayed(updateRunnable, 100);
        }
    }

    public TextView getContentTextView() {
        return contentView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any queued update before posting a new one. If text is still null when it runs,
        // countLines reports one line, so the toggle is hidden.
        removeCallbacks(updateRunnable);
        postDelayed(updateRunnable, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending updates so the runnable never runs against a detached view.
        removeCallbacks(updateRunnable);
    }

    /**
     * 切换
     */
    public void toggleExpand() {
        // Uses isExpanded rather than expandState, so toggling short text still flips the flag and
        // fires the listener, though nothing visible changes.
        setText(text, !isExpanded);
    }

    public void setText(CharSequence text, boolean isExpanded) {
        this.isExpanded = isExpanded;
        this.text = text;

        // countLines returns 1 for empty text or while the width is still unknown, so before the
        // first size pass every call takes the NORMAL branch.
        int textLines = countLines(text);
        if (textLines > maxLines) {
            if (isExpanded) {
                expandState = EXPAND;
                // Bottom padding is zeroed in all three branches; the other sides are kept.
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), 0);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(text);
            } else {
                expandState = HIDE;
                contentView.setMaxLines(maxLines);
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), 0);
                contentView.setText(text);
            }
            if (expandToggleView != null) {
                expandToggleView.setVisibility(VISIBLE);
            }
        } else {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), 0);
            contentView.setMaxLines(maxLines);
            contentView.setText(text);
            expandState = NORMAL;
            if (expandToggleView != null) {
                expandToggleView.setVisibility(GONE);
            }
        }

        // Fires on every setText, including the delayed replays, and reports the requested flag
        // even when the text fits.
        if (expandListener != null) {
            expandListener.onExpandChanged(this, isExpanded);
        }
    }

    private void initView() {
        inflate(getContext(), ResourceIds2.LayoutIds.bangumi_layout_expandable_text, this);
        contentView = (TextView) findViewById(ResourceIds2.Id.tv_content);
        contentView.getPaint().getFontMetrics();
    }

    /**
     * 计算文本行数
     */
    private int countLines(CharSequence text) {
        int line = 1;
        if (!TextUtils.isEmpty(text) && contentWidth > 0) {
            isMeasuring = true;
            // Only the line count is read, so the spacing arguments do not change the result.
            // Wrapping depends on contentWidth and the TextView's current paint.
            StaticLayout text2layout = new StaticLayout(text, contentView.getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL, 0, 1, true);
            line = text2layout.getLineCount();
            isMeasuring = false;
        }
        return line;
    }

    public interface OnExpandListener {
        void onExpandChanged(@NonNull View view, boolean isExpand);
    }
}
