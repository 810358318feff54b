/*
 * Reports the GPU's largest texture side in pixels, as returned for GL_MAX_TEXTURE_SIZE. On
 * Lollipop and later it builds a throwaway EGL display, config, 64x64 pbuffer and OpenGL ES 1
 * context just for the query, then tears them down. On older versions it queries directly. Both
 * paths swallow exceptions and return 0 when the query did not run.
 */
package com.bilibili.bplus.followingcard.helper;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TextureSizeHelper {
    public static int getMaxTextureSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getMaxTextureSizeEgl();
        } else {
            return getMaxTextureSizeGles();
        }
    }

    /**
     * Android 5.0 以下的手机直接用 glGetIntegerv 获取最大纹理尺寸
     */
    private static int getMaxTextureSizeGles() {
        // This path creates no context, so it relies on one already being current on the calling
        // thread.
        int[] maxTextureSize = new int[1];
        try {
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        } catch (Exception e) {

        }
        return maxTextureSize[0];
    }

    /**
     * 获得GPU最大纹理尺寸的方法，先创建临时的 EGL 上下文
     */
    private static int getMaxTextureSizeEgl() {
        int[] maxTextureSize = new int[1];
        try {
            //获得EGL实例，采用EGL10
            EGL10 egl = (EGL10) EGLContext.getEGL();
            //获得默认的显示设备
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            //version中存放EGL版本号
            int[] version = new int[2];
            //初始化EGL
            egl.eglInitialize(display, version);

            //构造属性列表
            int[] configAttributes =
                    {
                            EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                            EGL10.EGL_LEVEL, 0,
                            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,

                            EGL10.EGL_NONE
                    };

            //EGL配置
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
            if (numConfig[0] == 0) {
                // no config matches the attributes
            }
            EGLConfig config = configs[0];
            //构造上下文属性列表
            int[] contextAttributes =
                    {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                            EGL10.EGL_NONE
                    };
            //pBuffer属性列表
            int[] pbufferAttributes =
                    {
                            EGL14.EGL_WIDTH, 64,
                            EGL14.EGL_HEIGHT, 64,
                            EGL10.EGL_NONE
                    };
            //创建pBuffer和上下文
            EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, config, pbufferAttributes);
            // The context targets OpenGL ES 1 to match the GLES10 query, and the 64x64 pbuffer
            // exists only so that a surface can be made current.
            EGLContext eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
            egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
            // The query is valid only here, while the temporary context is current.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

            //清理资源
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            // The context is unbound before the surface and context are destroyed and the display
            // is terminated, so nothing stays current on this thread afterwards.
            egl.eglDestroySurface(display, eglSurface);
            egl.eglDestroyContext(display, eglContext);
            egl.eglTerminate(display);
        } catch (Exception e) {

        }

        // The value stays 0 if any step above threw before the query ran.
        return maxTextureSize[0];
    }

}
