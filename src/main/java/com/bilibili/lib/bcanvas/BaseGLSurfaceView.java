package com.bilibili.lib.bcanvas;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The canvas's GL surface: the platform's GLSurfaceView with a renderer that tells whether it drew a
 * frame, a render thread that the owner may keep past the view's detach and quit itself, and a
 * config chooser by channel sizes.
 */
public class BaseGLSurfaceView extends GLSurfaceView {

    /** A renderer whose onDrawFrame tells whether it drew anything. */
    public interface GlRenderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        boolean onDrawFrame(GL10 gl);
    }

    private volatile Thread glThread;
    private volatile boolean threadQuit;
    private boolean manualQuitRenderThread;

    public BaseGLSurfaceView(Context context) {
        super(context);
    }

    public void setRenderer(final GlRenderer renderer) {
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                glThread = Thread.currentThread();
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }

    /** With true, the owner quits the render thread itself (quitRenderThread), not the view's detach. */
    public void setManulQuitRenderThread(boolean manual) {
        manualQuitRenderThread = manual;
    }

    public boolean isManulQuitRenderThread() {
        return manualQuitRenderThread;
    }

    public void quitRenderThread() {
        threadQuit = true;
        glThread = null;
    }

    public boolean isOnGLThread() {
        return glThread != null && Thread.currentThread() == glThread;
    }

    /** No render thread runs (none started yet, or it quit): work for it runs at once. */
    public boolean ready() {
        return threadQuit || glThread == null;
    }

    /** Chooses a config of the given channel, depth and stencil sizes; versions[0] is the GL ES version. */
    public static class ConfigChooser implements EGLConfigChooser {
        private static final int EGL_OPENGL_ES2_BIT = 4;
        private final int[] attributes;

        public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil, int[] versions) {
            attributes = new int[]{
                    EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
                    EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
                    EGL10.EGL_RENDERABLE_TYPE, versions.length > 0 && versions[0] >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                    EGL10.EGL_NONE};
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                throw new IllegalArgumentException("no EGL config matches");
            }
            return configs[0];
        }
    }
}
