/*
 * Stand-in for the SVGA player's view (com.opensource.svgaplayer, a renderer served only by
 * JitPack, not rebuilt here): an ImageView that plays the SVGADrawable it shows. The animations
 * here have no frames (nothing is decoded), so a run starts and ends at once, on the main thread
 * after the call, telling the callback onStart() and then onFinished().
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    public enum FillMode {
        Backward, Forward
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable run = this::runToEnd;
    private int loops;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private SVGACallback callback;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    /** Starts the animation from its first frame. */
    public void startAnimation() {
        start();
    }

    /** Plays the range of frames (reverse: backwards). */
    public void startAnimation(SVGARange range, boolean reverse) {
        start();
    }

    public void startAnimation(SVGARange range) {
        startAnimation(range, false);
    }

    /** Shows the frame, and plays on from it when andPlay. */
    public void stepToFrame(int frame, boolean andPlay) {
        if (andPlay) {
            start();
        }
    }

    /** Pauses the run. */
    public void pauseAnimation() {
        mainHandler.removeCallbacks(run);
        animating = false;
        if (callback != null) {
            callback.onPause();
        }
    }

    /** Stops the run; clear would clear the shown frame, but no frame is drawn here. */
    public void stopAnimation(boolean clear) {
        mainHandler.removeCallbacks(run);
        animating = false;
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    private void start() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        animating = true;
        mainHandler.removeCallbacks(run);
        mainHandler.post(run);
    }

    private void runToEnd() {
        if (callback != null) {
            callback.onStart();
        }
        animating = false;
        if (callback != null) {
            callback.onFinished();
        }
    }
}
