/*
 * Shows a natively rendered scene in a TextureView, holding a pointer to a native peer created in
 * init and destroyed in release. Surface texture callbacks are turned into Surface objects and
 * forwarded to the peer, as are visibility changes, touches, scenes and images; most forwards
 * first check that the pointer is non-zero. Messages coming back through onMessageFromNative reach
 * the listener on the view's thread.
 */
package com.bilibili.dim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

public class SceneView extends TextureView {

    private OnMessageListener onMessageListener;

    public interface OnMessageListener {
        void onMessage(String message);
    }

    public void setOnMessageListener(OnMessageListener onMessageListener) {
        this.onMessageListener = onMessageListener;
    }

    public SceneView(Context context) {
        super(context);
        init();
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPlatformImage(Bitmap image, String resName) {
        if(isNativeViewAlive()) {
            Bitmap imageCopy = null;
            // A recycled or null image is passed as null; otherwise the native side gets an
            // immutable ARGB_8888 copy, not the caller's bitmap.
            if (image != null && !image.isRecycled()) {
                imageCopy = image.copy(Bitmap.Config.ARGB_8888, false);
            }
            native_setPlatformImage(this.mNativePtr, imageCopy, resName);
        }
    }

    public void presentScene(String platformScene, float clientWidth, float clientHeight) {
        if(isNativeViewAlive()) {
            native_presentScene(this.mNativePtr, platformScene, clientWidth, clientHeight);
        }
    }

    static {
        System.loadLibrary("dim");
    }

    /**
     * Zero means there is no native peer, either before init or after release; isNativeViewAlive
     * tests only this.
     */
    private long mNativePtr = 0;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;

    private native long native_onViewCreated();

    private native void native_onSurfaceCreated(long nativePtr, Surface surface);

    private native void native_onSurfaceSizeChanged(long nativePtr, Surface surface, int width, int height);

    private native void native_onSurfaceDestroyed(long nativePtr);

    private native void native_onViewDestroyed(long nativePtr);

    private native void native_onTouch(long nativePtr, int type, long eventTime, float eventX, float eventY);

    private native void native_onVisibilityChanged(long nativePtr, boolean shown);

    private native void native_setPlatformImage(long nativePtr, Bitmap image, String name);

    private native void native_presentScene(long nativePtr, String platformScene, float x, float y);

    private void onMessageFromNative(String message) {
        if (onMessageListener != null) {
            // The message is posted to the view's thread, and the listener is read again when the
            // runnable runs, so clearing it in between drops the message.
            post(new Runnable() {
                @Override
                public void run() {
                    OnMessageListener listener = onMessageListener;
                    if (listener != null) {
                        listener.onMessage(message);
                    }
                }
            });
        }
    }

    private void init() {
        // Non-opaque, so transparent pixels of the scene show what lies behind the view.
        setOpaque(false);
        mNativePtr = native_onViewCreated();
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (!isNativeViewAlive()) {
                    return;
                }
                mSurface = new Surface(surface);
                mSurfaceTexture = surface;
                native_onSurfaceCreated(mNativePtr, mSurface);
                // A new surface is reported as created, then sized, then visible, in that order.
                native_onSurfaceSizeChanged(mNativePtr, mSurface, width, height);
                native_onVisibilityChanged(mNativePtr, isShown());
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (!isNativeViewAlive()) {
                    return;
                }

                // The new Surface reaches the peer before the old one is released, and the fields
                // are set only after releaseSurface has cleared them; passing the current texture
                // keeps it alive when it is the same object.
                Surface newSurface = new Surface(surface);
                native_onSurfaceSizeChanged(mNativePtr, newSurface, width, height);
                releaseSurface(surface);
                mSurfaceTexture = surface;
                mSurface = newSurface;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (!isNativeViewAlive()) {
                    return true;
                }
                // Returning true lets TextureView release the SurfaceTexture itself;
                // releaseSurface skips that texture when it is the one passed in.
                native_onSurfaceDestroyed(mNativePtr);
                releaseSurface(surface);
                return true;
            }

            // The fields are cleared before anything is released. The old Surface is always
            // released; its texture only when it differs from the one just handed in.
            private void releaseSurface(SurfaceTexture newSurfaceTexture) {
                SurfaceTexture surfaceTexture = SceneView.this.mSurfaceTexture;
                mSurfaceTexture = null;
                Surface surface = SceneView.this.mSurface;
                mSurface = null;
                if (surface != null // 前置保证
                        && surfaceTexture != null // surfaceTexture 尚未释放
                        && surfaceTexture != newSurfaceTexture) { // surfaceTexture 不需要释放 Available -> SizeChanged 时可能相同
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        native_onVisibilityChanged(mNativePtr, isShown());
    }

    private boolean isNativeViewAlive() {
        return mNativePtr != 0;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    //释放资源
    private void release() {
        // Cleared before the native destroy call, so every later isNativeViewAlive check fails and
        // a second release does nothing.
        long nativePtr = mNativePtr;
        mNativePtr = 0;
        if (nativePtr != 0) {
            native_onViewDestroyed(nativePtr);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = super.onTouchEvent(event);
        int eventType;
        // Only down, up, move and cancel are forwarded, as codes 0 to 3; any other action gives
        // -1, is not sent and keeps super's result.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventType = 0;
                break;
            case MotionEvent.ACTION_UP:
                eventType = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                eventType = 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                eventType = 3;
                break;
            default:
                eventType = -1;
        }
        if (eventType > -1) {
            // y is flipped to a bottom-up axis: with a measured height of 800, a touch at y 100 is
            // sent as 700.
            native_onTouch(mNativePtr, eventType, event.getEventTime(), event.getX(),
                    getMeasuredHeight() - event.getY());
            consume = true;
        }
        return consume;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isNativeViewAlive()) {
            // isShown also checks ancestors, so the peer gets the effective visibility, not just
            // this view's own flag.
            native_onVisibilityChanged(mNativePtr, isShown());
        }
    }
}
