package tv.danmaku.videoplayer.core.videoview;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video output on a SurfaceView (render type 0): the player draws into the view's holder. The
 * sample aspect ratio widens or narrows the measured width.
 */
public class SurfaceVideoView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private RenderEventListener renderListener;
    private final Rect displayRect = new Rect();
    private int sarNum;
    private int sarDen;

    public SurfaceVideoView(Context context) {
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
    public void setRenderEventListener(RenderEventListener listener) {
        renderListener = listener;
    }

    @Override
    public void start() {
        if (renderListener == null) {
            throw new IllegalStateException("Proxy must be bind first!");
        }
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        renderListener.onSurfaceReady();
    }

    @Override
    public void stop() {
        getHolder().removeCallback(this);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public void setVideoLayout(int layout) {
    }

    @Override
    public void setVideoRotation(int degree, int target) {
    }

    @Override
    public void setKeepScreen(boolean enable) {
        setKeepScreenOn(enable);
    }

    @Override
    public void attachMediaPlayer(IMediaPlayer player) {
        if (player != null) {
            player.setDisplay(getHolder());
        }
    }

    @Override
    public void detachMediaPlayer(IMediaPlayer player) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if (sarNum > 0 && sarDen > 0) {
            width = width * sarNum / sarDen;
        }
        displayRect.set(0, 0, width, height);
        if (renderListener != null) {
            renderListener.onLayoutChanged(width, height, displayRect);
        }
        setMeasuredDimension(displayRect.right, displayRect.bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderListener != null) {
            renderListener.onRenderAttached(0, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderListener != null) {
            renderListener.onRenderSizeChanged(0, holder, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderListener != null) {
            renderListener.onRenderDetached(0, holder);
        }
    }
}
