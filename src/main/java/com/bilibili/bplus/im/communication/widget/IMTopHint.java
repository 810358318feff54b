package com.bilibili.bplus.im.communication.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources9;

/**
 * The rows above the conversations: the network is down, the messages are not connected (a tap
 * connects them), the app's news (a tap closes it).
 */
public class IMTopHint extends LinearLayout {
    public final TextView networkHint;
    public final TextView startImHint;
    public final TextView newsView;
    private TopHintListener listener;

    public interface TopHintListener {
        void onStartImClick();

        void onCloseClick();
    }

    public IMTopHint(Context context) {
        super(context);
        setOrientation(VERTICAL);
        networkHint = addRow(AppResources9.StringRes.im_hint_no_network, 0xFFFFF4E5);
        startImHint = addRow(AppResources9.StringRes.im_hint_start_im, 0xFFFFF4E5);
        newsView = addRow(0, 0xFFE8F4FF);
        startImHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStartImClick();
            }
        });
        newsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });
    }

    private TextView addRow(int text, int color) {
        TextView row = new TextView(getContext());
        if (text != 0) row.setText(text);
        row.setBackgroundColor(color);
        row.setTextColor(0xFF424242);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setVisibility(GONE);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setListener(TopHintListener listener) {
        this.listener = listener;
    }

    /** Shows the rows that are due; news null hides the news row. */
    public void bind(boolean offline, boolean connected, CharSequence news) {
        networkHint.setVisibility(offline ? VISIBLE : GONE);
        startImHint.setVisibility(!offline && !connected ? VISIBLE : GONE);
        newsView.setVisibility(news != null ? VISIBLE : GONE);
        newsView.setText(news);
    }
}
