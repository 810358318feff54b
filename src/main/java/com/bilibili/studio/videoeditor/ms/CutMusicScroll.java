/*
 * Horizontal strip that maps scroll position linearly to a time within a music track. It holds a
 * left spacer, a track area whose width is the duration times pixelPerMicrosecond, and a right
 * spacer. onScrollChanged turns scrollX back into a time for ScrollListener, setMusicTag draws
 * labelled markers at tag times, and setInPoint scrolls to a given time. After a finger lifts,
 * scrollHandler samples scrollX each frame until it stops changing, then fires onScrollSettled.
 * Marker and in-point positions depend on both durationMs and pixelPerMicrosecond, so those should
 * be set first.
 */
package com.bilibili.studio.videoeditor.ms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.LongSparseArray2;
import app.player.TextPlaceholders;

import com.bilibili.studio.videoeditor.EditorResources;

public class CutMusicScroll extends HorizontalScrollView {
    private final boolean snapEnabled = true;

    public CutMusicScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, EditorResources.styleable.music_scroll);
        // Left padding comes from the styled attribute and defaults to 20 px when it is not set.
        float paddingLeft = typedArray.getDimension(EditorResources.styleable.music_scroll_left_padding, 20);
        typedArray.recycle();

        this.context = context;

        setHorizontalScrollBarEnabled(false);

        // Gets the screen width
        int screenWidth = getScreenWidth();
        // screenWidth / sampleScale is integer division, e.g. 1080 / 100 = 10, and 10 / 1000 gives
        // 0.01 px per unit. At that scale the default 10000-unit duration is 100 px wide.
        pixelPerMicrosecond = (screenWidth / sampleScale) / zoomFactor;

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View spaceView = new View(context);
        spaceView.setBackgroundColor(Color.parseColor("#FF282828"));
        contentLayout.addView(spaceView, new LinearLayout.LayoutParams((int) paddingLeft, ViewGroup.LayoutParams.MATCH_PARENT));

        trackLayout = new RelativeLayout(context);
        trackLayout.setBackgroundColor(Color.parseColor("#FF282828"));
        // Starts at a third of the screen width until updateTrackWidth sets the width from the
        // duration.
        LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        View trackView = new View(context);
        RelativeLayout.LayoutParams trackImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 28));
        trackImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        trackView.setBackgroundResource(EditorResources.drawable.upper_bitmap_audio_track);
        trackLayout.addView(trackView, trackImageParams);
        contentLayout.addView(trackLayout, trackParams);

        View spaceViewRight = new View(context);
        spaceViewRight.setBackgroundColor(Color.parseColor("#FF282828"));
        // Right spacer width is the screen width minus the width of 1000 duration units minus 25
        // dp. For example, width 1080, scale 0.01 and density 3 give 1080 - 10 - 75 = 995 px.
        contentLayout.addView(spaceViewRight, new LinearLayout.LayoutParams(screenWidth - getMinDurationWidth3() - dpToPx(context, 25), ViewGroup.LayoutParams.MATCH_PARENT));

        this.addView(contentLayout, contentParams);
    }

    // polls the scroll position until it stops changing, then reports the scroll as settled
    final private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view = (View) msg.obj;
            if (msg.what == SCROLL_MESSAGE_ID) {
                // Equal samples mean the scroll has stopped. The first check after a release
                // compares against the value saved by the previous poll, so a release without
                // movement can settle at once.
                if (lastScrollX == view.getScrollX()) {
                    if (scrollListener != null) {
                        userDragging = false;
                        scrollListener.onScrollSettled();
                    }
                } else {
                    // Samples once per display frame. The scroll counts as settled only when two
                    // samples one frame apart are equal, so a fling is waited out.
                    view.postOnAnimation(() -> scrollHandler.sendMessage(
                            scrollHandler.obtainMessage(SCROLL_MESSAGE_ID, view)));
                    lastScrollX = view.getScrollX();
                }
            }

        }
    };

    public int dpToPx(Context ctx, float value) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 28 dp at density 3 gives 84.5, which truncates to 84.
        return (int) (value * scale + 0.5f);
    }

    private LinearLayout contentLayout;
    private RelativeLayout trackLayout;
    private Context context;
    private double pixelPerMicrosecond;
    private static final float zoomFactor = 1000;
    /**
     * Factor between setDuration's input and durationMs, and between scroll positions and the
     * value passed to onScrolled.
     */
    private static final long unitScale = (long) zoomFactor;
    private static final int sampleScale = 100;
    /**
     * Message code that scrollHandler acts on; it ignores any other code.
     */
    private static final int SCROLL_MESSAGE_ID = -9983761;

    /**
     * Duration after setDuration's argument is divided by unitScale. Tag times, scroll positions
     * and setInPoint's divided time are all in these units.
     */
    private long durationMs = 10000;
    private long maxDuration = 10000;
    private int lastIndex = -1;
    private TrimPointListener trimListener = null;
    private ScrollListener scrollListener = null;
    private int selectedIndex = -1;
    /**
     * Set by a move after a press, and cleared on the next press or when the scroll settles. It is
     * passed as the second argument of onScrolled.
     */
    private boolean userDragging = false;
    private int lastScrollX = 0;
    private float tagHeightDp = 25.5f;
    private float tagBottomMarginDp = 6f;

    public interface TrimPointListener {
    }

    public interface ScrollListener {
        void onScrolled(long scrollPos, boolean fromClick);

        void onTouchDown();

        void onScrollSettled();
    }

    public void setTrimPointChangedListener(TrimPointListener listener) {
        trimListener = listener;
    }

    public void setHorizontalScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public void updateTrackWidth() {
        LinearLayout.LayoutParams trackParams = (LinearLayout.LayoutParams) trackLayout.getLayoutParams();
        // Floors the width, e.g. 10000 units at 0.01 gives 100 px.
        trackParams.width = (int) Math.floor(getSequenceWidth());
        trackLayout.setLayoutParams(trackParams);
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        // Zero is rejected and logged because onScrollChanged divides by this scale.
        if (pixelPerMicrosecond == 0) {
            Log.e("CutMusicScroll", "setPixelPerMicrosecond == 0");
        } else {
            this.pixelPerMicrosecond = pixelPerMicrosecond;
            updateTrackWidth();
        }
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public double getSequenceWidth() {
        return durationMs * pixelPerMicrosecond;
    }

    public void setDuration(long duration) {
        // Integer division drops the remainder, so 10,000,500 becomes 10000.
        this.durationMs = duration / unitScale;
        updateTrackWidth();
    }

    public void clearTags() {
        // Child 0 is the track image added in the constructor, so the loop keeps it and removes
        // only tag labels and markers.
        for (int z = trackLayout.getChildCount() - 1; z >= 0; z--) {
            // 应该倒着删除
            if (z > 0) {
                View child = trackLayout.getChildAt(z);
                trackLayout.clearChildFocus(child);
                trackLayout.removeView(child);
            }
        }
    }

    public void setMusicTag(LongSparseArray2<String> tags) {
        if (tags == null) {
            return;
        }
        // Nothing is drawn for an empty map or a zero duration; the zero check also avoids
        // dividing by zero when computing tagX.
        if (tags.size() == 0) return;

        if (durationMs == 0) return;

        int color1 = ContextCompat.getColor(getContext(), EditorResources.color.white);
        int pinkColor = ContextCompat.getColor(getContext(), EditorResources.color.pink);
        for (int i = 0; i < tags.size(); i++) {
            long time = tags.keyAt(i);
            String text = tags.get(time);
            RelativeLayout.LayoutParams tagTextParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams tagViewParam = new RelativeLayout.LayoutParams(dpToPx(getContext(), 1), dpToPx(getContext(), tagHeightDp));
            tagViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            tagTextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tagTextParam.bottomMargin = dpToPx(getContext(), tagBottomMarginDp);

            // Tag keys are in durationMs units. Time 5000 with duration 10000 on a 100 px track
            // gives x = 50.
            int tagX = (int) Math.round(1.0f * time / durationMs * getSequenceWidth());

            TextView tagText = new TextView(getContext());
            text = TextPlaceholders.dashIfEmpty(text);
            tagText.setText(text);
            tagText.setTextSize(10);
            tagText.setTextColor(color1);
            tagText.setMaxLines(1);
            // Shifts the label left by half its measured text width so it is centred on the
            // marker, then moves it 1.5 dp right.
            tagTextParam.leftMargin = (int) (tagX - tagText.getPaint().measureText(tagText.getText().toString()) / 2 +
                    dpToPx(getContext(), 1.5f));
            tagText.setLayoutParams(tagTextParam);

            View tagView = new View(getContext());
            tagView.setBackgroundColor(pinkColor);

            // The marker is a 1 dp wide, 25.5 dp high pink line, centred vertically at tagX. A
            // label and a marker are added as a pair for each tag.
            tagViewParam.leftMargin = tagX;
            tagView.setLayoutParams(tagViewParam);
            trackLayout.addView(tagText);
            trackLayout.addView(tagView);
        }
    }

    private int getMinDurationWidth1() {
        int minWidth = (int) Math.floor(1 * unitScale * pixelPerMicrosecond + 0.5);
        return minWidth;
    }


    private int getMinDurationWidth3() {
        int minWidth = (int) Math.floor(1 * unitScale * pixelPerMicrosecond + 0.5);

        return minWidth;
    }

    public void setInPoint(long time) {
        // Integer division runs before the conversion to double, so the time is first cut to
        // durationMs units. For example, 5,000,000 becomes 5000, which lands at 50 px on a 100 px
        // track of 10000 units.
        double v = time / 1000 * 1.0;

        int tagX = (int) Math.round(v / durationMs * getSequenceWidth());
        // The scroll is applied 20 ms later through a new Handler on the calling thread's looper,
        // not immediately.
        new Handler().postDelayed(() -> setScrollX(tagX), 20);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At scale 0.01, scrollX 50 gives 5000.
        long scrollPos = Math.round(l / pixelPerMicrosecond);
        // True only at maximum scroll, where scrollX equals the content width minus the view
        // width.
        boolean isToEnd = (getScrollX() == getChildAt(0).getMeasuredWidth() - getMeasuredWidth());
        if (isToEnd) {
            //表示已经滑动到最底部
            scrollPos = durationMs - 1000;
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollPos * unitScale, userDragging);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class scrolls first. This method then always returns true, which keeps the rest
        // of the gesture coming to this view.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                userDragging = false;
                if (scrollListener != null) {
                    scrollListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                userDragging = true;
                break;
            case MotionEvent.ACTION_UP:
                // Starts the settle poll 5 ms after release; scrollHandler then schedules the
                // later polls frame by frame.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(SCROLL_MESSAGE_ID, this),
                        5);
                break;
        }
        return true;
    }

}
