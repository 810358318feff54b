/*
 * Clips this RelativeLayout and its children to a rounded rectangle whose radius comes from the
 * cornerRadius attribute or setRadius. The method depends on the API level: from 21 up an outline
 * provider with clipToOutline does it; below 21, draw clips the canvas to a cached Path that is
 * rebuilt lazily after a radius or size change. On API 11 to 17 a software layer is also forced
 * while the radius is positive. A radius of 0 turns clipping off.
 */
package com.bilibili.bplus.clipvideo.ui.widget.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import app.player.PreferenceResources;

/**
 * 设置圆角的ViewGroup
 * */
public class RoundRectRelativeLayout extends RelativeLayout {
    /**
     * 0 means square corners; updateClipping tests for a value above 0, draw for any nonzero
     * value.
     */
    private float cornerRadius;
    /**
     * Reused bounds for building the clip path.
     */
    private Rect clipRect;
    /**
     * Clip path used below API 21; null means rebuild on the next draw.
     */
    private Path clipPath;

    public RoundRectRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundRectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundRectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RoundRectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, PreferenceResources.StyleableIds.RoundRectFrameLayout, defStyleAttr, 0);
        // Defaults to 0 when the attribute is absent.
        float radius = a.getDimension(PreferenceResources.StyleableIds.RoundRectFrameLayout_cornerRadius, 0);
        a.recycle();
        // A radius of 0 on a new view equals the field's default, so setRadius returns without
        // calling updateClipping.
        setRadius(radius);
        clipRect = new Rect();
    }

    private void updateClipping() {
        boolean hasRadius = cornerRadius > 0;
        // Drawing is enabled only with a radius, so this group's draw runs and applies the clip
        // path below API 21.
        setWillNotDraw(!hasRadius);
        int api = Build.VERSION.SDK_INT;
        if (api >= 21) {
            if (hasRadius) {
                setClipToOutline(true);
                setOutlineProvider(createOutlineProvider());
            } else {
                setClipToOutline(false);
            }
        } else if (11 <= api && api < 18) {
            if (hasRadius) {
                if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } else {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    public void setRadius(float radius) {
        // An equal radius does nothing; a new one drops the cached path and reapplies clipping.
        if (cornerRadius != radius) {
            cornerRadius = radius;
            clipPath = null;
            updateClipping();
        }
    }

    @TargetApi(21)
    private ViewOutlineProvider createOutlineProvider() {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size and reads cornerRadius each time the outline is
                // requested.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        // From API 21 the outline does the clipping, so the canvas is clipped only on older
        // levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (clipPath == null && cornerRadius != 0) {
                Path path = new Path();
                clipRect.set(0, 0, getWidth(), getHeight());
                path.addRoundRect(new RectF(clipRect), cornerRadius, cornerRadius, Path.Direction.CW);
                clipPath = path;
            }
            if (clipPath != null) {
                canvas.clipPath(clipPath);
            }
        }
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the cached path stale; draw rebuilds it with the new width and height.
        clipPath = null;
    }
}
