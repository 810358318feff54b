/*
 * A horizontal notice bar that inflates its content and close views into itself, shows text via
 * setupContent, and forwards close taps to a registered listener. Every constructor runs init, so
 * the child views exist before any setter is called. A close tap made before a listener is set
 * does nothing.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ResourceIds9;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

public class UpperNoticeView extends TintLinearLayout {

    public interface OnNoticeClickListener {
        void onClose();
    }

    private TextView contentView;
    private View closeView;

    private OnNoticeClickListener noticeClickListener;

    public UpperNoticeView(Context context) {
        super(context);
        init();
    }

    public UpperNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpperNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Gravity and orientation are set before inflating, so the inflated children are laid out
        // in a top-aligned row.
        setGravity(Gravity.TOP);
        setOrientation(LinearLayout.HORIZONTAL);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly added children.
        View contentView = inflater.inflate(ResourceIds9.Layout2.bili_app_layout_upper_main_notice, this, true);
        this.contentView = contentView.findViewById(ResourceIds9.Id.content);
        this.closeView = contentView.findViewById(ResourceIds9.Id.close);

        // A TextView only runs marquee scrolling while selected, if its layout enables marquee
        // ellipsizing.
        this.contentView.setSelected(true);
        bindCloseListener();
    }

    private void bindCloseListener() {
        // The listener is read at click time, so it may be set or replaced after init.
        closeView.setOnClickListener(view -> {
            if (noticeClickListener != null) {
                if (noticeClickListener != null) {
                    noticeClickListener.onClose();
                }
            }
        });
    }

    public void setupContent(String content) {
        contentView.setText(content);
    }

    public void setOnNoticeClickLister(OnNoticeClickListener listener) {
        this.noticeClickListener = listener;
    }

}
