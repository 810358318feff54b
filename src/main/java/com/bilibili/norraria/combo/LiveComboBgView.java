/*
 * Draws a combo background bitmap, shown from the left in proportion to progress. bindCombo loads
 * the bitmap only when the combo id or level changes, but always resets progress. setProgress
 * takes percent, and once it reaches 100 it locks at full width until the next bindCombo.
 */
package com.bilibili.norraria.combo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import app.player.DensityUtils2;
import app.player.LiveLog;

public class LiveComboBgView extends View {
    @Nullable
    private Bitmap bitmap;
    private int comboLevel = 3;
    private long comboId = -1;
    private float progress = 0.0f;
    private boolean finished = false;
    private Paint paint = null;
    /**
     * Pixel size limits for the bitmap: the normal or wide width, and the height.
     */
    final int normalWidth = DensityUtils2.dpToPx(getContext(), 220.0f);
    final int wideWidth = DensityUtils2.dpToPx(getContext(), 254.0f);
    final int height = DensityUtils2.dpToPx(getContext(), 40.0f);

    public LiveComboBgView(Context context) {
        this(context, null);
    }

    public LiveComboBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveComboBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Flag 1 is ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A bitmap larger than the limit in either dimension is scaled to exactly the limit on both
     * axes, so its aspect may change. A smaller one is kept as is. Any failure, including a null
     * bitmap, falls back to the level's default background.
     */
    private void loadBitmap(boolean needWideBitmap) {
        this.bitmap = ComboUtils.getInstance().getComboBgBitmap(this.comboId, this.comboLevel, needWideBitmap);
        try {
            int bitmapWidth = needWideBitmap ? this.wideWidth : this.normalWidth;
            if (this.bitmap.getWidth() > bitmapWidth || this.bitmap.getHeight() > this.height) {
                this.bitmap = Bitmap.createScaledBitmap(this.bitmap, bitmapWidth, this.height, true);
            }
        } catch (Exception e) {
            LiveLog.logInfo("LiveComboBgView", e, () -> "catch onDraw error");
            this.bitmap = ComboUtils.getInstance().getDefaultComboBg(this.comboLevel);
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            float progNow = getMeasuredWidth() * this.progress;
            canvas.save();
            canvas.clipRect(0.0f, 0.0f, progNow, getMeasuredHeight());
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
            canvas.restore();
        }
    }

    @UiThread
    public void setProgress(float progress) {
        // 40 stores 0.4. Any value of 100 or more stores 1 and sets finished, after which calls
        // are ignored until bindCombo.
        if (!this.finished) {
            if (progress < 100.0f) {
                this.progress = progress / 100.0f;
            } else {
                this.progress = 1.0f;
                markFinished();
            }
            invalidate();
        }
    }

    private void markFinished() {
        this.finished = true;
    }

    @UiThread
    public void bindCombo(long comboId, int comboLevel, boolean needHapBg) {
        // needHapBg picks the wide bitmap only when a reload happens. Changing it alone, with the
        // same id and level, keeps the old bitmap.
        if (this.comboLevel != comboLevel || comboId != this.comboId) {
            this.comboLevel = comboLevel;
            this.comboId = comboId;
            loadBitmap(needHapBg);
        }
        this.progress = 0.0f;
        this.finished = false;
        invalidate();
    }
}
