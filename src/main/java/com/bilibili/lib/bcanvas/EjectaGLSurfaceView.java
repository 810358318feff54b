/*
 * A GLSurfaceView that shows an EjectaRenderer driven by an EjectaV8Engine. The constructor sets
 * up an OpenGL ES 2 config and attaches the renderer to the engine. The first global layout then
 * fixes the surface size in density-scaled units, installs the renderer, starts the frame ticker,
 * switches to on-demand rendering and sets ready. requestRender only raises a flag, and the ticker
 * thread turns that flag into at most one real render per interval. Touches are tracked per
 * pointer id, converted to scaled coordinates and queued to the renderer as V8 event objects.
 * destroy shuts the engine down and ends the render thread once the engine reports shutdown.
 */
package com.bilibili.lib.bcanvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import app.player.ErrorReporter2;

import com.bilibili.lib.v8.JNIV8Array;
import com.bilibili.lib.v8.JNIV8GenericObject;
import com.bilibili.lib.v8.V8Engine;
import com.bilibili.lib.v8.V8Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * SurfaceView for ejecta canvas rendering.
 * Uses OpenGLES 2.0
 */
public class EjectaGLSurfaceView extends BaseGLSurfaceView {

    /**
     * Called on the ticker thread once per loop pass, before the thread waits.
     */
    interface FrameCallback { void tick(); }

    /**
     * A thread that calls the callback and then waits frameDelayMs on lock, so the interval is the
     * tick time plus the delay. run calls the callback with no null check, so setCallback must be
     * called before start, as the layout listener does.
     */
    private static class FrameTicker extends Thread {
        private boolean stopped = false;
        /**
         * A zero-length array used only as a monitor, both to guard frameDelayMs and to wait and
         * notify.
         */
        private byte [] lock = new byte[0];
        private FrameCallback callback;
        private long frameDelayMs = 16; // 60fps

        public void setCallback(FrameCallback callback) {
            this.callback = callback;
        }

        /**
         * Clamps to 1..90 and then uses integer division, so 30 gives 33 ms, 90 gives 11 ms, and 0
         * or a negative value becomes 1, giving 1000 ms; the new delay applies from the next wait.
         */
        public void setFps(int fps) {
            if (fps < 1) fps = 1;
            if (fps > 90) fps = 90;
            synchronized (lock) {
                frameDelayMs = 1000 / fps;
            }
        }

        /**
         * The flag is set before notify so that a waiting loop wakes at once and exits, rather
         * than sleeping out the rest of its delay.
         */
        public void stopTicking() {
            stopped = true;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void run() {
            // An interrupt is reported and the loop carries on; only stopTicking ends it.
            while (!stopped) {
                callback.tick();
                synchronized (lock) {
                    try {
                        lock.wait(frameDelayMs);
                    } catch (InterruptedException e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }
    }

    /**
     * Set once by the first layout and cleared by destroy; resume, pause and touch handling all do
     * nothing until it is true.
     */
    private volatile boolean ready;
    private boolean destroyed;
    private MotionEvent.PointerCoords tapStart;
    /**
     * Guarded by renderLock: requestRender sets it and the ticker clears it, so many requests
     * within one interval become a single render.
     */
    private Boolean renderPending = false;
    private final Object renderLock = new Object();
    /**
     * Created with the view, so setFrameRate works before the first layout starts it.
     */
    private final FrameTicker renderTicker = new FrameTicker();

    private boolean debugTouch = false;
    /**
     * Both are set from the display density and used to divide pixel sizes and touch positions
     * into the scaled units the surface and JavaScript use.
     */
    protected float densityY;
    protected float densityX;

    private EjectaV8Engine engine;
    private EjectaRenderer renderer;

    public EjectaGLSurfaceView(Context ctx) {
        super(ctx);
    }

    public EjectaGLSurfaceView(Context ctx, @NonNull EjectaV8Engine engine, String appDirectoryPath, boolean bRelease) {
        super(ctx);

        setEGLContextClientVersion(2);
        setEGLConfigChooser(new ConfigChooser(
                8, 8, 8, 0,
                0, 8, new int[] {2, 0}));

        // The renderer receives 1.0 when there are no resources; densityX and densityY are only
        // set when resources exist.
        float density = 1.0f;
        Resources resources = getResources();
        if (resources != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.density;
            densityY = density;
            densityX = density;
        }
        EjectaRenderer renderer = new EjectaRenderer(ctx, this, engine, appDirectoryPath, bRelease, density);
        // Attached before any layout so that the engine's JS executor and requestAnimationFrame
        // can reach the renderer straight away.
        engine.attachRenderer(renderer);

        setPreserveEGLContextOnPause(true); // For resuming

        this.engine = engine;
        this.renderer = renderer;

        // The tap threshold in scaled units; at density 3 it is 15.
        this.tapSlop = 5.0f * Math.min(densityX, densityY);

        // Paired with the quitRenderThread call that destroy posts once the engine has shut down.
        setManulQuitRenderThread(true);
        ViewTreeObserver treeObserver = getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself only on a pass where the view is not destroyed;
                // after destroy it stays registered but does nothing.
                if (!destroyed) {
                    int width = getMeasuredWidth();
                    int height = getMeasuredHeight();

                    // Adding 0.5 rounds to the nearest unit, so 1080x1920 pixels at density 3 give
                    // a 360x640 buffer; the renderer still receives the full pixel size through
                    // setScale.
                    getHolder().setFixedSize((int) ((float) width / densityX + 0.5f), (int) ((float) height / densityY + 0.5f));
                    EjectaGLSurfaceView.this.renderer.setScale((float) width, (float) height);

                    // The renderer is installed only after the surface size and the scale are set.
                    setRenderer(EjectaGLSurfaceView.this.renderer);
                    renderTicker.setCallback(new FrameCallback() {
                        @Override
                        public void tick() {
                            synchronized (renderLock) {
                                if (renderPending) {
                                    requestRenderInternal();
                                    renderPending = false;
                                }
                            }
                        }
                    });
                    // Thread.start may run only once; the listener removes itself below in this
                    // same pass, so this line runs once per view.
                    renderTicker.start();
                    // render only when requested
                    setRenderMode(0);

                    // Set last, after the renderer and ticker are in place, so touches and pause
                    // or resume calls arriving before the first layout are ignored.
                    ready = true;
                    // removeOnGlobalLayoutListener exists from API 16; older devices use the
                    // earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Before the first layout the call is ignored completely, including super. Engine and
        // renderer are resumed on the GL thread after the GL thread itself has been resumed.
        if (ready) {
            super.onResume();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    engine.unpause();
                    renderer.resume();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The pause work is queued before super.onPause, the reverse of the order used in
        // onResume.
        if (ready) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    engine.pause();
                    renderer.pause();
                }
            });
            super.onPause();
        }
    }

    /**
     * Calls the base render request directly, bypassing the override below that only sets a flag.
     */
    private void requestRenderInternal() {
        super.requestRender();
    }

    /**
     * Synchronized and made idempotent by destroyed. The shutdown listener is registered before
     * engine.shutdown so that its onShutdown callback is not missed. If the view never became
     * ready, only the flags change, because the ticker was never started. ready is cleared even
     * when a step throws.
     */
    public synchronized void destroy() {
        if (!destroyed) {
            destroyed = true;
            if (ready) {
                try {
                    engine.addStatusListener(new V8Engine.V8EngineStatusListener() {
                        @Override
                        public void onReady() {

                        }

                        @Override
                        public void onUncaughtV8Exception(V8Exception exception) {

                        }

                        @Override
                        public void onShutdown() {
                            renderer.destroy();
                            // quit the render thread from the UI thread
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    quitRenderThread();
                                }
                            });
                        }
                    });
                    renderer.release();
                    engine.shutdown();
                    renderTicker.stopTicking();
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
            ready = false;
        }
    }

    public void setEjectaEventListener(CanvasEventListener listener) {
        renderer.setListener(listener);
    }

    public void setDebugTouch(boolean debugTouch) {
        this.debugTouch = debugTouch;
        renderer.setDebug(debugTouch);
    }

    void setViewScale(float x, float y) {

    }

    /**
     * Per-pointer state indexed by pointer id; ids of 10 or more are ignored by every touch path.
     */
    private final boolean pointerActive[] = new boolean[10];
    private final MotionEvent.PointerCoords pointerCoords[] = new MotionEvent.PointerCoords[10];

    private float tapSlop;

    /**
     * Measured when a second pointer goes down, and used as the divisor for the pinch scale in
     * dispatchTouch.
     */
    private double initialPinchDistance;

    private Rect touchBounds;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed until the view is ready.
        if (!ready) {
            return false;
        }

        final int action = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        int pointerCount = event.getPointerCount();

        if (debugTouch) {
            Log.d("bcanvas_surfaceview", "Action " + action + ", index " + pointerIndex + ", x " + event.getX(pointerIndex) + ", id " + event.getPointerId(pointerIndex) + ", count " + pointerCount);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                int id = event.getPointerId(pointerIndex);

                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops scrolling parents from taking over the gesture once a finger is down
                    // on the canvas.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                if (id < 10) {
                    if (pointerCoords[id] == null) {
                        pointerCoords[id] = new MotionEvent.PointerCoords();
                    }
                    event.getPointerCoords(pointerIndex, pointerCoords[id]);
                    // Positions are divided by density and truncated, so a raw x of 301.7 at
                    // density 3 becomes 100.
                    pointerCoords[id].x = (int) (pointerCoords[id].x / densityX);
                    pointerCoords[id].y = (int) (pointerCoords[id].y / densityY);
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Only the first finger of a gesture sets the tap origin used for the slop
                        // check in ACTION_MOVE.
                        tapStart = new MotionEvent.PointerCoords(pointerCoords[id]);
                    }
                    pointerActive[id] = true;

                    // The distance is taken between the slots for ids 0 and 1, and only when
                    // exactly two pointers are down.
                    if (pointerCount == 2 && pointerCoords[0] != null && pointerCoords[1] != null) {
                        initialPinchDistance = Math.sqrt(
                                (pointerCoords[0].x - pointerCoords[1].x) * (pointerCoords[0].x - pointerCoords[1].x) +
                                (pointerCoords[0].y - pointerCoords[1].y) * (pointerCoords[0].y - pointerCoords[1].y)
                        );
                    }
                    // The slot was marked active just above, so touches includes this pointer,
                    // while changedTouches holds only this pointer.
                    dispatchTouch("touchstart", new MotionEvent.PointerCoords[]{pointerCoords[id]}, new Integer[]{id});
                }
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(pointerIndex);
                if (id < 10) {
                    if (pointerCoords[id] == null) {
                        pointerCoords[id] = new MotionEvent.PointerCoords();
                    }
                    event.getPointerCoords(pointerIndex, pointerCoords[id]);
                    pointerCoords[id].x = (int) (pointerCoords[id].x / densityX);
                    pointerCoords[id].y = (int) (pointerCoords[id].y / densityY);
                    // The pointer is made inactive before dispatch, so it appears in
                    // changedTouches but not in touches.
                    pointerActive[id] = false;
                    // A cancel ends every tracked pointer, not only the one named by the event.
                    if (action == MotionEvent.ACTION_CANCEL) {
                        for (int i = 0; i < 10; i++) {
                            pointerActive[i] = false;
                        }
                        dispatchTouch("touchcancel", new MotionEvent.PointerCoords[]{pointerCoords[id]}, new Integer[]{id});
                    } else {
                        dispatchTouch("touchend", new MotionEvent.PointerCoords[]{pointerCoords[id]}, new Integer[]{id});
                    }
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                float x;
                float y;
                List<MotionEvent.PointerCoords> coords = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                boolean moved = false;

                // Each pointer keeps its previous truncated position in x and y before its slot is
                // overwritten. The slot is expected to exist already from that pointer's down
                // event.
                for (int i = 0; i < pointerCount; i++) {
                    int id = event.getPointerId(i);
                    if (id < 10) {
                        x = (float) ((int)pointerCoords[id].x);
                        y = (float) ((int)pointerCoords[id].y);
                        event.getPointerCoords(i, pointerCoords[id]);
                        pointerCoords[id].x = (int) (pointerCoords[id].x / densityX);
                        pointerCoords[id].y = (int) (pointerCoords[id].y / densityY);

                        // While a tap origin exists, movement is measured against it: with a
                        // tapSlop of 15, a dx of 10 is ignored, while a dx of 16 counts as a move
                        // and clears the origin. After that, any change in the truncated position
                        // counts.
                        if (tapStart != null) {
                            float dx = pointerCoords[id].x - tapStart.x;
                            float dy = pointerCoords[id].y - tapStart.y;
                            if (dx > tapSlop || dy > tapSlop || dx < -tapSlop || dy < -tapSlop) {
                                moved = true;
                                tapStart = null;
                            }
                        } else if (pointerCoords[id].x != x || pointerCoords[id].y != y) {
                            moved = true;
                        }

                        coords.add(pointerCoords[id]);
                        ids.add(id);
                    }
                }

                // If any pointer moved, all tracked pointers are sent in changedTouches; otherwise
                // no touchmove is sent at all.
                if (moved) {
                    dispatchTouch("touchmove", coords.toArray(new MotionEvent.PointerCoords[0]), ids.toArray(new Integer[0]));
                }
            } break;

            default:
                break;
        }
        return true;
    }

    /**
     * Builds touches from every active slot in id order and changedTouches from the arguments. All
     * V8 objects are created on the calling thread and handed to renderer.queueTask, which
     * delivers them through renderer.touch and then disposes of them.
     */
    private void dispatchTouch(String event, MotionEvent.PointerCoords[] touches, Integer[] ids) {
        if (!ready) {
            return;
        }

        double p1X = 0;
        double p1Y = 0;
        double p2X = 0;
        double p2Y = 0;

        int valid = 0;
        for (int i = 0; i < 10; i++) {
            if (pointerActive[i]) {
                valid++;
            }
        }

        JNIV8GenericObject[] tArray = new JNIV8GenericObject[valid];
        float x;
        float y;
        JNIV8GenericObject touch_arg;
        int v = 0;
        for (int i = 0; i < 10; i++) {
            if (pointerActive[i]) {
                x = pointerCoords[i].x;
                y = pointerCoords[i].y;

                // The first two active ids, in slot order, supply the two points for the pinch
                // scale.
                if (v == 0) {
                    p1X = x;
                    p1Y = y;
                } else if (v == 1) {
                    p2X = x;
                    p2Y = y;
                }

                touch_arg = JNIV8GenericObject.Create(engine);
                touch_arg.setV8Field("clientX", x);
                touch_arg.setV8Field("clientY", y);
                touch_arg.setV8Field("pageX", x);
                touch_arg.setV8Field("pageY", y);
                touch_arg.setV8Field("screenX", x);
                touch_arg.setV8Field("screenY", y);
                // The identifier is the slot index, which is the pointer id.
                touch_arg.setV8Field("identifier", i);
                tArray[v] = touch_arg;
                v++;
            }
        }

        int len = touches != null ? touches.length : 0;
        JNIV8GenericObject[] tChanged = new JNIV8GenericObject[len];
        for (int i = 0; i < len; i++) {
            x = touches[i].x;
            y = touches[i].y;

            touch_arg = JNIV8GenericObject.Create(engine);
            touch_arg.setV8Field("clientX", x);
            touch_arg.setV8Field("clientY", y);
            touch_arg.setV8Field("pageX", x);
            touch_arg.setV8Field("pageY", y);
            touch_arg.setV8Field("screenX", x);
            touch_arg.setV8Field("screenY", y);
            touch_arg.setV8Field("identifier", ids[i]);
            tChanged[i] = touch_arg;
        }

        double scale = 1;
        // With exactly two active pointers, a start distance of 100 and a current distance of 150
        // give a scale of 1.5. Here the value only reaches the debug log.
        if (valid == 2) {
            scale = Math.sqrt((p1X - p2X) * (p1X - p2X) +
                    (p1Y - p2Y) * (p1Y - p2Y)) / initialPinchDistance;
        }

        if (debugTouch) {
            Log.d("bcanvas_surfaceview", "touch event: event " + event + ", p1 " + p1X + ", " + p1Y + ", p2 " + p2X + ", " + p2Y + ", scale " + scale);
        }

        final JNIV8Array tArr = JNIV8Array.CreateWithElements(engine, (Object[])tArray);
        final JNIV8Array tChangedArr = JNIV8Array.CreateWithElements(engine, (Object[])tChanged);

        final JNIV8GenericObject touch_args = JNIV8GenericObject.Create(engine);
        touch_args.setV8Field("touches", tArr);
        touch_args.setV8Field("changedTouches", tChangedArr);
        touch_args.setV8Field("timeStamp", System.currentTimeMillis());

        // Every object built above is disposed inside this task after delivery, so none of them
        // may be used once the task is queued.
        this.renderer.queueTask(new Runnable() {
            @Override
            public void run() {
                EjectaGLSurfaceView.this.renderer.touch(event, touch_args);
                for (JNIV8GenericObject a : tArray) {
                    a.dispose();
                }
                for (JNIV8GenericObject a : tChanged) {
                    a.dispose();
                }
                tArr.dispose();
                tChangedArr.dispose();
                touch_args.dispose();
            }
        });
    }

    @Override
    public void requestLayout() {
        // A layout request made on the GL thread is reposted to the main looper, so the view's
        // layout pass runs on the UI thread.
        if (isOnGLThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EjectaGLSurfaceView.super.requestLayout();
                }
            });
        } else {
            super.requestLayout();
        }
    }

    public void setResourcePersistPath(String path) {
        // A null or empty path is ignored, leaving the renderer's earlier value in place.
        if (path != null && !path.isEmpty()) {
            renderer.setPersistPath(path);
        }
    }

    public void setResourceTempPath(String path) {
        if (path != null && !path.isEmpty()) {
            renderer.setTempPath(path);
        }
    }

    public void setResourceAvailableSpace(long space) {
        renderer.setAvailableSpace(space);
    }

    /**
     * Always returns true; the new rate applies from the ticker's next wait.
     */
    public boolean setFrameRate(int fps) {
        renderTicker.setFps(fps);
        return true;
    }

    // Rendering is deferred to the next frame tick
    @Override
    public void requestRender() {
        // The actual render happens on the next tick, up to one frame delay later, and any further
        // requests made before that tick are merged into it.
        synchronized (renderLock) {
            renderPending = true;
        }
    }
}
