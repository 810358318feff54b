/*
 * Reports the largest GL texture dimension the device supports, returning 0 when it cannot be
 * read. From Lollipop on, it builds a throwaway EGL display, pbuffer surface and GLES 1 context
 * only to run the query. Earlier releases query whatever GL context is current on the calling
 * thread.
 */
package app.player;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlTextureLimits {

    public static int getMaxTextureSize() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? queryMaxTextureSizeEgl() : queryMaxTextureSizeGl();
    }

    /**
     * The array starts at 0 and exceptions are ignored, so the result stays 0 if the call writes
     * nothing.
     */
    private static int queryMaxTextureSizeGl() {
        int[] ary = new int[1];
        try {
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, ary, 0);
        } catch (Exception e) {
        }
        return ary[0];
    }

    private static int queryMaxTextureSizeEgl() {
        EGL10 egl10 = null;
        EGLDisplay display = null;
        EGLConfig eglConfig = null;
        EGLContext ctx = null;
        EGLSurface pbuffer = null;
        int[] ary = new int[1];
        try {
            egl10 = (EGL10) EGLContext.getEGL();
            display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl10.eglInitialize(display, version);
            // Requests an RGB color buffer at the main level with pbuffer support; only the first
            // matching config is used.
            int[] configAttr = {
                    EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                    EGL14.EGL_LEVEL, 0,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            egl10.eglChooseConfig(display, configAttr, configs, 1, numConfig);
            if (numConfig[0] == 0) {

            }
            eglConfig = configs[0];
            // A 64x64 off-screen surface is enough because it exists only so the context can be
            // made current.
            int[] attrList = {
                    EGL14.EGL_WIDTH, 64,
                    EGL14.EGL_HEIGHT, 64,
                    EGL14.EGL_NONE
            };
            pbuffer = egl10.eglCreatePbufferSurface(display, eglConfig, attrList);
            int[] ctxAttrib = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL14.EGL_NONE
            };
            ctx = egl10.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, ctxAttrib);
            // glGetIntegerv needs a context current on this thread. The context is bound before
            // the query; afterwards it is unbound and destroyed, and the display is terminated.
            egl10.eglMakeCurrent(display, pbuffer, pbuffer, ctx);

            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, ary, 0);

            egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl10.eglDestroySurface(display, pbuffer);
            egl10.eglDestroyContext(display, ctx);
            egl10.eglTerminate(display);
        } catch (Exception e) {
        }
        // An exception in any EGL step is swallowed, and the result is 0 unless the query already
        // ran.
        return ary[0];
    }
}
