/*
 * Image view with hot spots given in source-image pixels, each tied to a landing URI. onTouchEvent
 * records where the touch went down and up before the normal click handling runs. The click
 * listener set by setClickAreas scales the areas into view coordinates on the first click after
 * they are set. It then reports the URI of the first area that holds both touch points.
 * setClickAreas must be called for any click handling to exist, and it replaces the view's click
 * listener.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.bplus.followingcard.api.entity.ClickAreaModel;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可配置热点的图片
 */
public class ConfigClickImageView extends StaticImageView {

    private int sourceWidth;
    private int sourceHeight;
    /**
     * Hot spots in source-image coordinates; turned into clickAreas lazily inside the click
     * listener.
     */
    private List<ClickAreaModel> clickAreaModels;

    private float downX;
    private float downY;

    private float upX;
    private float upY;

    @Nullable
    private OnClickAreaListener clickListener;
    /**
     * Scaled rectangles in view coordinates; null until the first click after setClickAreas with
     * non-null models.
     */
    private List<ClickArea> clickAreas;

    /**
     * True means clickAreas must be rebuilt on the next click; setClickAreas sets it again so new
     * models or sizes take effect.
     */
    private boolean areasReady = true;


    public ConfigClickImageView(Context context) {
        this(context, null);
    }

    public ConfigClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConfigClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ConfigClickImageView setOnClickAreaListener(@Nullable OnClickAreaListener listener) {
        clickListener = listener;
        return this;
    }

    public void setClickAreas(int sourceWidth, int sourceHeight, List<ClickAreaModel> areas) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.clickAreaModels = areas;

        areasReady = true;

        setOnClickListener(v -> {
            if (clickAreaModels != null && areasReady) {
                areasReady = false;
                // Scaling runs at click time, when getWidth is the laid-out width, and the same
                // width-based factor is applied to both axes; for example, source width 2000 on a
                // 1000 px view gives scale 2, so leftx 400 and width 200 map to left 200 and right
                // 300.
                float scale = (float) this.sourceWidth / this.getWidth();

                clickAreas = new ArrayList<>();
                for (ClickAreaModel area : clickAreaModels) {
                    ClickArea rectArea = new ClickArea();
                    int left = (int) (area.leftx / scale);
                    int top = (int) (area.lefty / scale);

                    int right = (int) (left + (area.width / scale));
                    int bottom = (int) (top + (area.length / scale));
                    Rect rect = new Rect(left, top, right, bottom);
                    rectArea.rect = rect;
                    rectArea.uri = area.uri;
                    clickAreas.add(rectArea);
                }
            }

            // Nothing to test when no models were ever given.
            if (clickAreas == null) {
                return;
            }
            for (ClickArea area : clickAreas) {
                // Both the down and up points must fall inside the same area, so a touch that
                // starts outside and ends inside does not count; the first match in list order
                // wins.
                if (contains(downX, downY, area.rect) && contains(upX, upY, area.rect)) {
                    if (clickListener != null) {
                        clickListener.onClickArea(area.uri);
                    }
                    break;
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are saved before super.onTouchEvent, which is where the click that reads
        // them gets triggered.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private boolean contains(float x, float y, Rect rect) {
        // Edges are inclusive, so a point exactly on the right or bottom border counts as inside.
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    public interface OnClickAreaListener {
        void onClickArea(String landingUrl);
    }

    private class ClickArea {
        Rect rect;
        String uri;
    }
}
