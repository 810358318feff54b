/*
 * Plays an SVGA splash animation from a local file path and runs a countdown beside it. onPrepare
 * parses the file named in splashBean. On success it adds the view to floatContainer, sizes it to
 * the splash layout and starts a single playback. It then starts a countdown of splashBean's
 * duration and notifies listener. The view is resized whenever the splash layout changes size, and
 * the countdown stops when either the animation ends or the time runs out.
 */
package com.mall.ui.home2.view;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bilibili.commons.io.IoUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGARect;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * SVGA 开屏
 */
public class SvgaSplashHolder extends SplashView {

    private SVGAImageView svgaView;
    private SVGAParser svgaLoader;
    /**
     * Size of the parsed animation's view box. It stays null until parsing completes, which keeps
     * the layout listener from resizing too early.
     */
    private SVGARect svgaVideo;

    public SvgaSplashHolder(View floatLayer, HomeFragmentV2 fragment, Context context) {
        super(floatLayer, fragment, context);
    }

    @Override
    public void onPrepare() {
        // Without a context or fragment, nothing is built and listener.onPrepared is never called.
        if (context == null || fragment == null) return;

        svgaLoader = new SVGAParser(context);
        svgaView = new SVGAImageView(context);
        try {
            // The video URL is opened as a file path. If the file does not exist, the method
            // returns before the layout listener is added.
            final InputStream inputStream = new FileInputStream(splashBean.getVideoUrl());
            svgaLoader.parse(inputStream, splashBean.getVideoUrl(), new SVGAParser.ParseCompletion() {
                @Override
                public void onCacheExist() {

                }

                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    // The stream is closed in both the onComplete(SVGAVideoEntity) and onError()
                    // callbacks of the parser.
                    IoUtils.closeQuietly(inputStream);
                    // Added before adjustVideoSize, which reads the layout params the container
                    // gives this view.
                    floatContainer.addView(svgaView);
                    svgaVideo = videoItem.getVideoSize();
                    // If the layout has not been measured yet, the layout listener sizes the view
                    // later.
                    if (splashLayout.getWidth() > 0 && splashLayout.getHeight() > 0) {
                        adjustVideoSize(splashLayout.getWidth(), splashLayout.getHeight());
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    // Plays once, and setClearsAfterStop(false) below keeps the last frame on
                    // screen afterwards.
                    svgaView.setLoops(1);
                    svgaView.setCallback(new SVGACallback() {
                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onStep(int i, double v) {

                        }

                        @Override
                        public void onFinished() {
                            // When playback ends, pending tick and finish messages are removed, so
                            // the countdown stops without finished being set.
                            cancelTimer();
                        }

                        @Override
                        public void onRepeat() {

                        }

                        @Override
                        public void onStart() {

                        }
                    });
                    svgaView.setClearsAfterStop(false);
                    svgaView.startAnimation();

                    // Duration is in seconds. A value of 3 gives ticks with 2000, 1000 and 0 ms
                    // left at one-second steps, followed by the finish message.
                    scheduleTick(splashBean.getDuration() * 1000L);

                    // Reached only after a successful parse.
                    listener.onPrepared();
                }

                @Override
                public void onError() {
                    IoUtils.closeQuietly(inputStream);
                }
            });
        } catch (FileNotFoundException e) {
            return;
        }

        splashLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int height = bottom - top;
            int oldWidth = oldRight - oldLeft;
            int oldHeight = oldBottom - oldTop;
            // Resizes only when the animation has been parsed and the size actually changed.
            if (svgaVideo != null && (width != oldWidth || height != oldHeight)) {
                adjustVideoSize(width, height);
            }
        });
    }

    private void adjustVideoSize(int width, int height) {
        // Scales down along whichever side limits, keeping the view box's width/height proportion.
        // For a 1000×1000 layout and a box 500 wide, 250 high: ratioX is 2 and ratioY is 4, so the
        // height becomes 500.
        float ratioX = (float) (width * 1.0f / svgaVideo.getWidth());
        float ratioY = (float) (height * 1.0f / svgaVideo.getHeight());
        if (ratioX > ratioY) {
            width = (int) (height * 1.0f * svgaVideo.getWidth() / svgaVideo.getHeight() + 0.5);
        } else {
            height = (int) (width * 1.0f * svgaVideo.getHeight() / svgaVideo.getWidth() + 0.5);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) svgaView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        svgaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        svgaView.setLayoutParams(params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Works like the base handler, except that finishing also calls cancelTimer to drop any
        // tick still queued.
        switch (msg.what) {
            case 1:
                handler.removeMessages(1);
                long remain = msg.obj == null ? 0L : (long) msg.obj;
                onTick(remain);
                scheduleTick(remain);
                break;
            case 2:
                finished = true;
                handler.removeMessages(2);
                cancelTimer();
                break;
        }

        return true;
    }
}
