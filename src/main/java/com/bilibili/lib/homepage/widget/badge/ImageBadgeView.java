/*
 * Shows a remote picture badge at a fixed 26 by 14 dp size. bind starts loading the url and asks
 * the strategy to reposition at once. The loader's completion callback repositions again with the
 * saved offset. The strategy set through setStrategy owns adding and removing the view. hide
 * releases that strategy, and detaching from the window only drops the strategy's layout
 * listeners.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.BadgeInfo;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;
import com.bilibili.lib.image.drawee.StaticImageView;

import tv.danmaku.android.log.BLog;

public class ImageBadgeView extends StaticImageView implements BadgeView {
    private static final String TAG = "ImageBadgeView";

    private PositionStrategy strategy;
    private int width;
    private int height;
    /**
     * Offset from the latest bind that had a url, reused by the load-completed callback.
     */
    private int lastOffset;

    private ImageLoadingListener loadListener = new ImageLoadingListener() {
        @Override
        public void onLoadStarted(String imageUri, View view) {
            BLog.d(TAG, "onLoadingStarted");
        }

        @Override
        public void onLoadFailed(String imageUri, View view, String failReason) {
            BLog.dfmt(TAG, "onLoadingFailed:%s", failReason);
        }

        @Override
        public void onLoadCompleted(String imageUri, View view, Bitmap loadedImage) {
            BLog.d(TAG, "onLoadingComplete");
            // Repositions once the image arrives, reusing the offset from bind.
            notifyStrategy(lastOffset);
        }
    };


    public ImageBadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onViewInit();
    }

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();
        // Both sizes are fixed dp values; onMeasure ignores the incoming specs and always reports
        // them.
        width = (int) (getResources().getDisplayMetrics().density * 26);
        height = (int) (getResources().getDisplayMetrics().density * 14);
        // CENTER_INSIDE scales a larger image down to fit the fixed box without cropping it.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (strategy != null) {
            strategy.detach();
        }
    }

    @Override
    public void show(View anchorView, ViewGroup container) {
        if (strategy != null) {
            strategy.attach(anchorView, this, container);
        }
    }

    @Override
    public void bind(BadgeInfo badge, int offset) {
        // A null badge, or one of any other type, removes the view through its strategy.
        if (badge == null || badge.type != 3) {
            hide();
            return;
        }

        String url = badge.url;
        if (TextUtils.isEmpty(url)) {
            // An empty url only clears the image; the position and lastOffset stay as they were.
            setImageDrawable(null);
        } else {
            lastOffset = offset;
            ImageLoader.getInstance().loadImageWithListener(url, this, loadListener);
            notifyStrategy(offset);
        }
    }

    @Override
    public void setStrategy(PositionStrategy strategy) {
        // The previous strategy is released first, which takes this view out of its current
        // parent.
        if (this.strategy != null) {
            this.strategy.release();
        }
        this.strategy = strategy;
        invalidate();
    }

    @Override
    public void hide() {
        if (strategy != null) {
            strategy.release();
        }
    }

    private void notifyStrategy(int offset) {
        if (strategy != null) {
            strategy.resetPosition(offset);
        }
    }
}
