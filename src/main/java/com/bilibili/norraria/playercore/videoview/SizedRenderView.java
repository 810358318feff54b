package com.bilibili.norraria.playercore.videoview;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video output on a SurfaceView (render type 2): the player draws into the view's holder, and the
 * video view sizes it from the measure specs it is given (RenderCallback.onLayout).
 */
public class SizedRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private RenderCallback renderCallback;
    private final Rect layoutRect = new Rect();

    public SizedRenderView(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SurfaceRender";
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    @Override
    public void attach() {
        if (renderCallback == null) {
            throw new IllegalStateException("Proxy must be bind first!");
        }
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        renderCallback.onAttached();
    }

    @Override
    public void detach() {
        getHolder().removeCallback(this);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public void bindPlayer(IMediaPlayer player) {
        if (player != null) {
            player.setDisplay(getHolder());
        }
    }

    @Override
    public void unbindPlayer(IMediaPlayer player) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        setKeepScreenOn(screenOn);
    }

    @Override
    public void setLayoutSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void applyRotation(int rotation) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void onSarChanged(int videoSarNum, int videoSarDen) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutRect.set(0, 0, widthMeasureSpec, heightMeasureSpec);
        if (renderCallback != null) {
            renderCallback.onLayout(widthMeasureSpec, heightMeasureSpec, layoutRect);
        }
        setMeasuredDimension(layoutRect.right, layoutRect.bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(2, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(2, holder, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(2, holder);
        }
    }
}
