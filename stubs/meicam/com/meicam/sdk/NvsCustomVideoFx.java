package com.meicam.sdk;

/** Stand-in (see NvsObject): an effect that the app renders itself with OpenGL. */
public class NvsCustomVideoFx {
    /** The app's renderer; the engine calls it on its GL thread (never here: nothing renders). */
    public interface Renderer {
        void onInit();

        void onCleanup();

        void onPreloadResources();

        void onRender(RenderContext renderContext);
    }

    /** A frame as a GL texture. */
    public static class VideoFrame {
        public int texId;
        public int width;
        public int height;
    }

    /** The frame in and the frame out of one render. */
    public static class RenderContext {
        public VideoFrame inputVideoFrame;
        public VideoFrame outputVideoFrame;
        public long effectTime;
    }
}
