/*
 * Base for views drawn over an RvObClipView: it subscribes to the clip view as a progress listener
 * and repaints on every intensity change. Construction runs init, which reads the icon size,
 * margin and text size from dimension resources and measures glyph metrics once, so subclasses can
 * lay out icons and labels without measuring again. onLayout records the view's bounds, and
 * ellipsize uses the measured per-character width to trim text to fit a width.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.EditUtils;
import app.player.ProgressListener;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.editdata.Size;

public abstract class BaseObserverView extends View implements ProgressListener {

    final int whiteTint = Color.parseColor("#44f8f8ff");
    final int orangeColor = Color.parseColor("#FAB057");
    final int blueColor = Color.parseColor("#39b4e5");
    final int greenColor = Color.parseColor("#6dc781");
    final int cyanColor = Color.parseColor("#55cbf2");
    final int strokeWidth = VideoUtils.dpToPx(2);
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint strokePaint;
    protected int maxItems = 20;
    protected int borderWidth = 2;
    protected Bitmap bitmap;
    protected String text;
    protected RvObClipView parentView;

    protected Rect boundsRect = new Rect();
    protected RectF layoutBounds;

    protected Size iconSize = new Size();
    protected Size textSize = new Size();

    protected int iconMargin;
    protected float charWidth;

    public BaseObserverView(@NonNull Context context) {
        this(context, null);
    }

    public BaseObserverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseObserverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so paints and metrics are ready before the first layout
        // or draw.
        this.init(context);
    }

    public void init(Context context) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(whiteTint);

        final int iconRawSize = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_ob_view_icon_size);
        iconSize.update(iconRawSize, iconRawSize);

        iconMargin = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_ob_view_margin);

        int textSizeInPixel = EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_ob_view_text_size);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(textSizeInPixel);

        // The bounds of a single "w" give textSize an approximate one-glyph width and height.
        Rect bounds = new Rect();
        String start = "w";
        textPaint.getTextBounds(start, 0, start.length(), bounds);
        textSize.update(bounds.width(), bounds.height());

        // The width of one CJK character serves as the per-character width in ellipsize, so
        // narrower Latin text is trimmed more than its real width needs.
        charWidth = textPaint.measureText("宽");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The horizontal extent stays in parent coordinates, while the vertical range runs from 0
        // to the view's height.
        layoutBounds = new RectF(left, 0, right, bottom - top);
    }

    public void handleTouch(MotionEvent event) {
    }

    public void setObserableFather(RvObClipView clipView) {
        // A null clip view is ignored and leaves any earlier parentView in place.
        if (clipView != null) {
            clipView.addListener(this);
            parentView = clipView;
        }
    }

    @Override
    public void onIntensityChanged(int i) {
        invalidate();
    }

    @Override
    public void onIntensityRangeChanged(int i, int i1) {

    }

    /**
     * Decodes the resource at full size, then returns a filtered copy scaled to width by height.
     */
    public Bitmap loadScaledBitmap(int rid, int width, int height) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), rid);
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    protected String ellipsize(float availableWidth) {
        final float dotWidth = textPaint.measureText("...");
        if (availableWidth < dotWidth) {
            return "";
        }
        // Example: a width of 100, dots 12 and charWidth 20 give floor(88 / 20) = 4, so the result
        // is the first four characters plus "...". text must be non-null and hold at least that
        // many characters, or substring throws.
        final int availableCount = (int) Math.floor((availableWidth - dotWidth) / charWidth);
        final String res = text.substring(0, availableCount) + "...";
        return res;
    }

}
