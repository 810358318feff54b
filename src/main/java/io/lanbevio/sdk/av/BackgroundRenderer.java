/*
 * Loads a portrait and a landscape background image from drawable resources and uploads each to a
 * GL texture. For each image it computes texture coordinates that crop it to fill the view's
 * aspect ratio. It then draws the chosen texture over the whole view with a passthrough shader.
 * The constructor does all setup, including texture upload and shader compilation, so it must run
 * on a thread with a current OpenGL ES context. The draw calls and releaseTextures need that same
 * context. A decode failure is reported on the event bus, and that orientation is left with
 * texture 0.
 */
package io.lanbevio.sdk.av;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import app.player.AppResources20;
import app.player.EventBus5;
import app.player.EventMessage;

import java.nio.FloatBuffer;

/**
 * Draws a full-screen background image, portrait or landscape, with OpenGL.
 */
final class BackgroundRenderer {
    private static final String TAG = BackgroundRenderer.class.getSimpleName();

    // Full screen vertex coordinates.
    private static final float[] VERTICES = {
            -1, 1,
            -1, -1,
            1, 1,
            1, -1,
    };
    /**
     * Clip-space quad for GL_TRIANGLE_STRIP, two floats per vertex; shared by both orientations.
     */
    private final FloatBuffer vertexBuffer;
    /**
     * Stays null when that orientation's bitmap failed to load.
     */
    private FloatBuffer portraitTexCoords;
    private FloatBuffer landscapeTexCoords;

    /**
     * GL program handle from createProgram; draw binds it and unbinds it again each frame.
     */
    private int program;

    // Quad vertex locations.
    private int positionLoc;
    private int texCoordLoc;
    // Input texture sampler location.
    private int samplerLoc;

    private final Context context;
    private final int viewWidth;
    private final int viewHeight;

    /**
     * GL texture names, where 0 means nothing is loaded or the textures were released.
     */
    private int landscapeTexture = 0;
    private int portraitTexture = 0;

    /**
     * Order matters: the view size must be set before loadTextures, because createTexCoords reads
     * viewWidth and viewHeight.
     */
    BackgroundRenderer(Context context, int width, int height) {
        this.context = context;
        this.viewWidth = width;
        this.viewHeight = height;
        vertexBuffer = FailInfo.createFloatBuffer(VERTICES);
        loadTextures();
        createProgram();
    }

    /**
     * Landscape loads first, with type 1, then portrait with type 0; the type only selects the
     * error payload code in loadBitmap.
     */
    private void loadTextures() {
        Bitmap landscapeBitmap = loadBitmap(1, AppResources20.drawable.bg_live_streaming_land_private_mode, "");
        if (landscapeBitmap != null && !landscapeBitmap.isRecycled()) {
            int width = landscapeBitmap.getWidth();
            int height = landscapeBitmap.getHeight();
            landscapeTexCoords = createTexCoords(width, height);
            landscapeTexture = io.lanbevio.sdk.av.gpuimage.GlUtils.loadTexture(landscapeBitmap, -1);
            // The pixels already live in the GL texture, so the bitmap's memory can be freed right
            // away.
            landscapeBitmap.recycle();
        }

        Bitmap portraitBitmap = loadBitmap(0, AppResources20.drawable.bg_live_streaming_port_private_mode, "");
        if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
            int width = portraitBitmap.getWidth();
            int height = portraitBitmap.getHeight();
            portraitTexCoords = createTexCoords(width, height);
            portraitTexture = io.lanbevio.sdk.av.gpuimage.GlUtils.loadTexture(portraitBitmap, -1);
            portraitBitmap.recycle();
        }
    }

    /**
     * Returns null on any failure instead of throwing, so the caller's null check decides whether
     * a texture is created.
     */
    private Bitmap loadBitmap(final int type, int drawableId, String tips) {
        Bitmap sourceBitmap = null;
        try {
            // The copy makes a mutable ARGB_8888 bitmap that a Canvas can draw into; if
            // decodeResource cannot decode the resource it returns null, and the resulting
            // NullPointerException lands in the catch below.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (!TextUtils.isEmpty(tips)) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.setTextSize(32F);
                Rect targetRect = new Rect();
                paint.getTextBounds("", 0, "".length(), targetRect);
                int x = (width - targetRect.width()) / 2;
                int y = (height) / 2;
                canvas.drawText("", x, y, paint);
                canvas.save();
                canvas.restore();
            }
            sourceBitmap = bitmap;
        } catch (Exception e) {
            // The failure goes out as event code 3, carrying the orientation type and the
            // exception message; a type other than 0 or 1 posts a null payload.
            Log.e(TAG, "loadBitmap : " + e.getMessage());
            EventMessage.ErrorPayload p = null;
            if (0 == type) {
                p = new EventMessage.ErrorPayload(0, e.getMessage());
            } else if (1 == type) {
                p = new EventMessage.ErrorPayload(1, e.getMessage());
            }
            EventMessage msg = new EventMessage(3, p);
            EventBus5.getInstance().post(msg);
        }

        return sourceBitmap;
    }

    /**
     * Works out the sub-rectangle of the image, in 0..1 texture space, that has the view's aspect
     * ratio and is centered, so the image fills the view without stretching.
     */
    private FloatBuffer createTexCoords(int width, int height) {
        float imageRatio = height * 1.0f / width;

        float viewRatio = viewHeight * 1.0f / viewWidth;

        float ratio = 0f;
        float minX = 0;
        float maxX = 0;
        float minY = 0;
        float maxY = 0;

        // Crop the image so that it fills the view without distortion
        if (imageRatio > viewRatio) {
            // Image taller than the view: keep the full width and trim the top and bottom.
            // Example: a 1080x1920 view and a 1080x2400 image give ratio = 1080*2400/1080 + 0.5 =
            // 2400.5. Then minY = 480.5/4801 ≈ 0.100 and maxY ≈ 0.900.
            ratio = viewWidth * height / width + 0.5f;
            minX = 0;
            maxX = 1;
            minY = (ratio - viewHeight) / (ratio * 2);
            maxY = 1 - minY;
        } else if (imageRatio < viewRatio) {
            // Image wider than the view: keep the full height and trim the sides. Example: a
            // 1080x1920 view and a 1920x1080 image give the integer 1080*1080/1920 = 607, plus 0.5
            // = 607.5. Then minX = 1312.5/3840 ≈ 0.342 and maxX ≈ 0.658.
            ratio = viewWidth * height / viewHeight + 0.5f;
            minX = (width - ratio) / (width * 2);
            maxX = 1 - minX;
            minY = 0;
            maxY = 1;
        } else {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }

        float[] textureCoords = new float[]{
                minX, minY, // Bottom left.
                minX, maxY, // Top left.
                maxX, minY, // Bottom right.
                maxX, maxY, // Top right.
        };
        return FailInfo.createFloatBuffer(textureCoords);
    }

    /**
     * The vertex shader passes clip-space positions through unchanged, and the fragment shader
     * samples the bound texture with no color change.
     */
    private void createProgram() {
        program = io.lanbevio.sdk.av.gpuimage.GlUtils.loadProgram(
                // This is a basic passthrough vertex shader.
                "attribute vec4 position;\n"
                        + "attribute vec2 texcoord;\n"
                        + "varying vec2 v_texcoord;\n"
                        + "void main(void) {\n"
                        + "   gl_Position = position;\n"
                        + "   v_texcoord = texcoord;\n"
                        + "}\n",

                // This is a basic passthrough fragment shader.
                "varying highp vec2 v_texcoord;\n"
                        + "uniform sampler2D yuvTexSampler;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(yuvTexSampler, v_texcoord);\n"
                        + "}\n");

        // The names looked up here must match the attribute and uniform names in the shader source
        // above.
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        FailInfo.checkLocation(positionLoc, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texcoord");
        FailInfo.checkLocation(texCoordLoc, "texcoord");
        samplerLoc = GLES20.glGetUniformLocation(program, "yuvTexSampler");
        FailInfo.checkLocation(samplerLoc, "yuvTexSampler");
    }

    void drawPortrait() {
        draw(portraitTexture, portraitTexCoords);
    }

    void drawLandscape() {
        draw(landscapeTexture, landscapeTexCoords);
    }

    /**
     * Each call sets up and then tears down all the GL state it uses, so it does not depend on
     * what other renderers leave bound.
     */
    private void draw(int textureId, FloatBuffer textureCoords) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        // Clearing first matters because blending is on: with blending, a transparent texel shows
        // the clear color instead of the previous frame.
        GLES20.glClearColor(0.0f, 0.0f, 1.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Enable blend
        GLES20.glEnable(GLES20.GL_BLEND);
        // Define blend function
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(program);

        // Stride 8 is two 4-byte floats per vertex, which matches the 2 components per vertex of
        // both the position and texture coordinate arrays.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        FailInfo.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(positionLoc);
        FailInfo.checkGlError("glEnableVertexAttribArray");

        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, textureCoords);
        FailInfo.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        FailInfo.checkGlError("glEnableVertexAttribArray");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        FailInfo.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        FailInfo.checkGlError("glBindTexture");

        // Points the sampler at texture unit 0, the unit activated just above.
        GLES20.glUniform1i(samplerLoc, 0);
        FailInfo.checkGlError("glUniform1i");

        // Four strip vertices form the two triangles of the full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        FailInfo.checkGlError("glDrawArrays");
        // Unbinding afterwards leaves no program, texture or enabled attribute for other GL code
        // to pick up by accident.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Both names are deleted together, and OpenGL ES ignores a name of 0. Resetting the fields to
     * 0 turns a second call into a no-op.
     */
    void releaseTextures() {
        if (landscapeTexture != 0 || portraitTexture != 0) {
            int[] textures = new int[] {landscapeTexture, portraitTexture};
            GLES20.glDeleteTextures(textures.length, textures, 0);
            landscapeTexture = 0;
            portraitTexture = 0;
        }
    }
}
