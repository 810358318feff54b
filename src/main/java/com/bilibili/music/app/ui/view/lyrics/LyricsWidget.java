/*
 * Wraps an inflated LyricsView and a status TextView and shows one of them: the lyrics when text
 * is set, otherwise a loading or empty message. Clicks and row long presses go to the lyrics view,
 * with long presses forwarded to the widget's own listener. Playback time is passed on only while
 * the lyrics view is not GONE.
 */
package com.bilibili.music.app.ui.view.lyrics;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.AppResources4;

public class LyricsWidget extends FrameLayout {
    private LyricsView lyricsView;
    private TextView statusView;

    public LyricsWidget(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(AppResources4.LayoutRes2.music_widget_lyrics, this, true);
        lyricsView = (LyricsView) this.findViewById(AppResources4.IdRes2.lyrics_view);
        statusView = (TextView) this.findViewById(AppResources4.IdRes2.loading_empty);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Asks the grandparent, which must exist, to stop intercepting this gesture, so drags
            // scroll the lyrics instead of an enclosing container.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);

        lyricsView.setOnClickListener(l);
        // The long-press forwarder is installed only here and reads the field at event time.
        // setRowLongPressListener therefore works before or after, but only once a click listener
        // has been set.
        lyricsView.setRowLongPressListener((position, rows) -> {
            if (rowLongPressListener != null) {
                rowLongPressListener.onRowLongPress(position, rows);
            }
        });
    }

    private LyricsView.RowLongPressListener rowLongPressListener;
    public void setRowLongPressListener(LyricsView.RowLongPressListener rowLongPressListener) {
        this.rowLongPressListener = rowLongPressListener;
    }

    public LyricsView getLyricsView() {
        return lyricsView;
    }

    @MainThread
    public void setLyrics(String lyrics) {
        if (TextUtils.isEmpty(lyrics)) {
            showEmpty();
        } else {
            lyricsView.setLyrics(lyrics);
            lyricsView.setVisibility(VISIBLE);
            statusView.setVisibility(GONE);
        }
    }

    public void updateHighlight(long time) {
        if (lyricsView.getVisibility() != GONE) {
            lyricsView.updateHighlight(time);
        }
    }

    @MainThread
    public void showLoading() {
        lyricsView.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
        statusView.setText(AppResources4.StringRes2.music_song_detail_lrc_loading);
    }

    @MainThread
    public void showEmpty() {
        // Clearing the text also means a later setLyrics with the previous text is parsed again
        // instead of ignored.
        lyricsView.setLyrics("");
        lyricsView.setVisibility(GONE);

        statusView.setVisibility(VISIBLE);
        statusView.setText(AppResources4.StringRes2.music_song_detail_lrc_empty);
    }
}
