/*
 * Draws each input video frame into the output frame for the video effect SDK's custom renderer
 * interface, using a vertex and a fragment shader read from raw resources on a full-screen quad.
 * onInit fills the vertex and texture coordinate buffers. ensureProgram compiles and links the
 * program lazily, on the first onPreloadResources or onRender call. onRender binds the input on
 * texture unit 0, attaches the output texture to the bound framebuffer, draws, and detaches it
 * again. onCleanup deletes the program and drops the buffers.
 */
package app.player;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.studio.videoeditor.R;
import com.meicam.sdk.NvsCustomVideoFx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import tv.danmaku.android.log.BLog;

public class PlaceHolderFilter implements NvsCustomVideoFx.Renderer{
    /**
     * 0 means not built yet or already deleted; ensureProgram rebuilds whenever it finds 0.
     */
    private int program = 0;
    /**
     * Attribute locations stay -1 until ensureProgram looks them up in a linked program.
     */
    private int posAttrLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation;
    private Context context;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    public PlaceHolderFilter(Context context){
        this.context = context;
    }
    @Override
    public void onInit() {
        // 8 floats of 4 bytes each: four vertices with x and y, matching the 4-vertex triangle
        // strip drawn in onRender. The buffer is direct and in native byte order so GL can read
        // it.
        vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(ShaderCoordinates.VERTEX_COORDS);
        // Rewind so the draw reads from the first coordinate.
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(ShaderCoordinates.TEXTURE_COORDS);
        texCoordBuffer.position(0);
    }

    @Override
    public void onCleanup() {
        // Deleting and zeroing lets a later onRender build the program again; because the buffers
        // are nulled, onInit has to run again before drawing.
        if(program != 0){
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        vertexBuffer = null;
        texCoordBuffer = null;
    }

    @Override
    public void onPreloadResources() {
        ensureProgram();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        // Skips the frame if the program could not be built; program stays 0, so the next call
        // tries again.
        if(!ensureProgram())
            return;
        //颜色纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The input frame goes on unit 0, the unit the inputImageTexture sampler was set to in
        // ensureProgram; nearest filtering samples single texels without blending.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.inputVideoFrame.texId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
        //buffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId, 0);
        // Viewport and clear cover the whole output frame in opaque black before the quad is drawn
        // over it.
        GLES20.glViewport(0, 0, renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height);
        GLES20.glClearColor((float) 0, (float) 0, (float) 0, (float) 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // Attributes point at client-side buffers on every frame, since no vertex buffer object is
        // used.
        GLES20.glVertexAttribPointer(posAttrLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(posAttrLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after the draw so the arrays are not left enabled for later GL work on this
        // context.
        GLES20.glDisableVertexAttribArray(posAttrLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Detaches the output texture so it no longer serves as the render target after this
        // frame.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
    }
    /**
     * Builds the program on first use. On success it makes the program current, caches the
     * attribute locations and points the sampler at unit 0, which glUniform1i can only do while
     * the program is in use. Returns false while linking fails, leaving program at 0.
     */
    private boolean ensureProgram() {
        if (program == 0) {
            String vertShader = RawResourceReader.readRawResource(context, R.raw.universal_vertex_shader);
            String fragShader = RawResourceReader.readRawResource(context, R.raw.universal_frag_shader);
            program = linkProgram(vertShader, fragShader);
            if (program == 0) {
                return false;
            }
            GLES20.glUseProgram(program);
            posAttrLocation = GLES20.glGetAttribLocation(program, "posAttr");
            texCoordLocation = GLES20.glGetAttribLocation(program, "texCoordAttr");
            textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
            GLES20.glUniform1i(textureLocation, 0);
        }
        return true;
    }
    /**
     * Returns the shader handle, or 0 after deleting the shader when compilation fails; a GL error
     * right after creation throws through checkGlError.
     */
    private int compileShader(int shaderType, String code) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            BLog.e("PlaceHolderFilter", "Could not compile shader " + shaderType + ":");
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
    /**
     * Compiles both shaders, links them and returns the program or 0. After a vertex failure
     * nothing is left over; after a fragment failure the vertex shader is deleted. Once linked,
     * both shaders are deleted, and GL defers that while they stay attached, so only the program
     * needs cleanup.
     */
    private int linkProgram(String vertShader, String fragShader) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertShader);
        if (vertexShader == 0)
            return 0;
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragShader);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            BLog.e("PlaceHolderFilter", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            BLog.e("PlaceHolderFilter", "Could not link program: ");
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Reads one pending GL error and, if there is one, logs it and throws a RuntimeException
     * naming the operation, which ends the current call chain.
     */
    public void checkGlError(String op) {
        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            BLog.e("PlaceHolderFilter", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
