/*
 * Overlay on top of a horizontal track list that marks filter ranges, holds a fixed center
 * indicator, and turns track scrolling and taps into time changes. setAttachedView hooks a scroll
 * listener that adds each scroll delta to scrollOffset, so content pixel x appears at view x -
 * scrollOffset. While the presenter is not dragging, the pixel under the screen center is turned
 * into a time, which is seeked to and used to select a mask. onDraw asks the presenter for mask
 * states and draws fill, name and border for each one. Both setAttachedView and setPresenter must
 * be called before any scrolling or touch, since those paths use the presenter without a null
 * check.
 */
package com.bilibili.studio.videoeditor.editor.filter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.FilterTrackPresenter;
import app.player.FilterTrackState;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;

public class EditFxFilterTrackMaskView extends FrameLayout {

    private ImageView indicatorView;
    private EditTrackRecycleView trackView;
    private Paint paint;

    private FilterTrackPresenter presenter;

    /**
     * Running sum of the track's scroll deltas, used as its scroll position in pixels.
     */
    private int scrollOffset;
    private Rect clipRect = new Rect();
    private Rect drawRect = new Rect();
    /**
     * Wall-clock time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private long lastTouchTime;

    private int borderColor;
    private int maskColor;
    private int nameColor;

    private int borderSize;
    private int nameTextSize;
    private int indicatorWidth;
    private int indicatorExtraSize;
    private int nameMarginLeft;
    private int nameMarginTop;
    /**
     * Read once when the view is built. Half of it is taken as the center x for the indicator and
     * all seek math.
     */
    private int screenWidth = VideoUtils.getScreenWidth(getContext());
    private int trackTop;
    private int trackBottom;

    private RecyclerView.OnScrollListener scrollListener;

    public EditFxFilterTrackMaskView(@NonNull Context context) {
        this(context, null);
    }

    public EditFxFilterTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditFxFilterTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState(context);
    }

    public void setAttachedView(EditTrackRecycleView view) {
        trackView = view;
        // The listener is one cached instance, so removing it first keeps repeat calls from
        // registering it twice.
        trackView.removeOnScrollListener(getAttachViewScrollListener());
        trackView.addOnScrollListener(getAttachViewScrollListener());
        // Lets the track forward its down and up touches to onPreviewTouchEvent.
        trackView.setMaskView(this);
    }

    public void setPresenter(FilterTrackPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Scrolling the overlay scrolls the track instead, so the overlay keeps scrollX at 0.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        trackView.scrollBy(dx, dy);
    }

    public void seekToOffset(int targetScrollX) {
        // Scrolls so the target content pixel sits under the center. With target 2000, a 1080 px
        // screen and scrollOffset 900, dx is 2000 - 540 - 900 = 560, and afterwards 1460 + 540 =
        // 2000 is centered.
        int dx = targetScrollX - screenWidth / 2 - scrollOffset;
        trackView.scrollBy(dx, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getScrollX() > 0) {
            setScrollX(0);
        }
        trackTop = trackView.getTop();
        trackBottom = trackView.getBottom();

        // The indicator is taller than the track by indicatorExtraSize and is shifted up by half
        // of that, so it sticks out equally above and below; x centers it on the screen.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(indicatorWidth, trackView.getHeight() + indicatorExtraSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        indicatorView.setLayoutParams(layoutParams);
        indicatorView.setY(trackView.getY() - indicatorExtraSize / 2);
        indicatorView.setX((screenWidth - indicatorView.getWidth()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (presenter != null) {
            // One pass per mask state from the presenter, in list order, so later states paint
            // over earlier ones.
            for (FilterTrackState state: presenter.getMasks()) {
                drawClip(canvas, state);
            }
        }
    }

    public void onPreviewTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                presenter.reloadFilters();
                break;
            case MotionEvent.ACTION_UP:
                long touchDuration = System.currentTimeMillis() - lastTouchTime;
                // A press released within the tap timeout counts as a tap. x plus scrollOffset
                // gives the content pixel that was tapped, and the mask there is selected.
                if (touchDuration <= ViewConfiguration.getTapTimeout()) {
                    //点击
                    int x = (int) event.getX();
                    int pixelOffset = x + scrollOffset;
                    presenter.selectMaskByIndex(pixelOffset);
                    invalidate();
                }
                break;
        }
    }

    private void initState(Context context) {
        initPaintAndSizes();
        initViews(context);
    }

    private void initPaintAndSizes() {
        // Without this, a FrameLayout skips onDraw and no masks would be painted.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        nameMarginTop = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_filter_name_margin_top);
        nameMarginLeft = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_filter_name_margin_left);
        nameTextSize = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_filter_name_text_size);
        borderSize = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_border_size);
        indicatorWidth = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_indicator_width);
        indicatorExtraSize = getDimensionPx(EditorResources.DimenRes2.edit_filter_track_mask_indicator_extra_size);

        maskColor =  ContextCompat.getColor(getContext(), EditorResources.ColorRes2.edit_filter_track_mask_color);
        borderColor = ContextCompat.getColor(getContext(), EditorResources.ColorRes2.edit_filter_track_border_color);
        nameColor = ContextCompat.getColor(getContext(), EditorResources.ColorRes2.edit_filter_track_filter_name_color);
    }

    private void initViews(Context context) {
        createIndicator(context);
    }

    private void elevateView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the indicator above the track on API 21 and later, where translationZ exists.
            view.setTranslationZ(5.0f);
        }
    }

    private void drawClip(Canvas canvas, FilterTrackState state) {
        if (canvas == null || state == null) return;

        clipRect.top = trackTop;
        // Start and end indices are content pixels, turned into view x by toViewX.
        clipRect.left = toViewX((long) state.getStartIndex());
        clipRect.bottom = trackBottom;
        clipRect.right = toViewX((long) state.getEndIndex());

        // Active or selected ranges get the mask fill. Only active ones get the name, and only
        // selected ones get the border.
        if (state.isActive() || state.isSelected()) {
            paint.setColor(maskColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(clipRect, paint);
        }

        if (state.isActive()) {
            paint.setColor(nameColor);
            paint.setTextSize(nameTextSize);
            paint.setStyle(Paint.Style.FILL);
            // The text room is the range width minus both margins, never below 0. The baseline
            // sits at top + margin + text size, so the glyphs start about nameMarginTop below the
            // top.
            int maxTextWidth = Math.max(((clipRect.right - clipRect.left) - nameMarginLeft * 2), 0);
            String text = ellipsizeText(maxTextWidth, state.getFilterName());
            canvas.drawText(text, clipRect.left + nameMarginLeft, clipRect.top + nameMarginTop + nameTextSize, paint);
        }

        if (state.isSelected()) {
            // A stroke is centered on its path, so insetting by half the border width keeps the
            // whole border inside clipRect.
            drawRect.top = clipRect.top + borderSize / 2;
            drawRect.left = clipRect.left + borderSize / 2;
            drawRect.right = clipRect.right - borderSize / 2;
            drawRect.bottom = clipRect.bottom - borderSize / 2;
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderSize);
            canvas.drawRect(drawRect, paint);
        }
    }

    // Cuts the text so that it roughly fits the width, taking each character as wide as the text size.
    private String ellipsizeText(int maxTextWidth, String text) {
        // Example: 200 px of room with 36 px text gives 200 / 36 = 5 characters; the result is
        // also capped at the text length.
        int count = (int) Math.floor(maxTextWidth / nameTextSize);
        int subLen = Math.max(Math.min(text.length(), count), 0);
        return text.substring(0, subLen);
    }

    private void createIndicator(Context context) {
        indicatorView = new ImageView(context);
        indicatorView.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);
        // The width is 0 before measurement, so this puts the left edge at the center; onLayout
        // sets the position again.
        indicatorView.setX((screenWidth - indicatorView.getWidth()) / 2);
        elevateView(indicatorView);
        addView(indicatorView);
    }

    private RecyclerView.OnScrollListener getAttachViewScrollListener() {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset += dx;
                    // While the presenter reports dragging, scrolling only updates scrollOffset,
                    // without seeking or selecting.
                    if (!presenter.isDragging()) {
                        // Content pixel under the screen center, where the indicator sits.
                        int pixelOffset = scrollOffset + screenWidth / 2;
                        long triggerTime = presenter.getTimeAtPixel(pixelOffset);
                        notifyTimeChanged(triggerTime);
                        presenter.selectMaskAt(triggerTime);
                    }
                }
            };
        }
        return scrollListener;
    }

    private void notifyTimeChanged(long time) {
        presenter.seekTo(time);
    }

    private int toViewX(long originValue) {
        // Converts a content pixel to view x: with scrollOffset 900, pixel 1200 is drawn at 300.
        return (int) (originValue - scrollOffset);
    }

    private int getDimensionPx(int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

}
