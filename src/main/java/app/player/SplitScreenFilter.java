/*
 * Renders input video frames through a fragment shader supplied by a downloaded package, for the
 * video effect SDK's custom renderer interface, with up to three image layers bound beside the
 * frame. The constructor unzips the package, parses its config into lists keyed by name, and reads
 * the fragment shader source. onInit fills the coordinate buffers and decodes one bitmap per
 * layer. ensureProgram links the shader and creates one texture per layer on first use. onRender
 * binds the frame on unit 0 and each layer on units 1 to 3, uploading the bitmaps, then draws a
 * full-screen quad into the output texture. onCleanup deletes the program and textures and
 * recycles the bitmaps.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.bilibili.studio.videoeditor.R;
import com.meicam.sdk.NvsCustomVideoFx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import tv.danmaku.android.log.BLog;

public class SplitScreenFilter implements NvsCustomVideoFx.Renderer {
    /**
     * Sized in onInit and filled in ensureProgram, so onInit has to run before the program is
     * built.
     */
    private int[] textureUniformLocations; //shader program中纹理的句柄
    private int[] textureIds; //实际纹理句柄
    /**
     * Layer i samples from GL_TEXTURE1 + i; unit 0 is kept for the input frame, and with three
     * entries here at most three layers fit.
     */
    private int[] textureUnits = {GLES20.GL_TEXTURE1,GLES20.GL_TEXTURE2,GLES20.GL_TEXTURE3};
    private Bitmap[] bitmaps; //和textureIds对应映射关系
    private String fragmentShaderSource; //片段着色器源码
    private int program = 0;
    private int posAttrLocation = -1;
    private int texCoordLocation = -1;
    /**
     * Number of layers, taken from the size of the textureIds config list; stays 0 when that list
     * is absent or the config is empty.
     */
    private int textureCount;
    private int textureLocation;
    private Context context;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Keys read here: textureIds (sampler uniform names), fragment (shader file path, first entry
     * only) and picture_path (one image path per layer, in the same order as textureIds).
     */
    private HashMap<String, ArrayList<String>> configMap;
    /**
     * False when parsing gives no entries; isConfigured lets callers check this before using the
     * filter.
     */
    private boolean hasConfig;

    public SplitScreenFilter(Context context, String path){
        this.context = context;
        // The path is an archive that is unpacked beside itself into its parent directory; an
        // unzip failure is only logged, and parsing still runs on that directory.
        File file = new File(path);
        String des = file.getParent();
        try {
            FileHelper.unzip(file,des);
        } catch (IOException e) {
            ErrorLogger2.log(e);
        }
        configMap = XmlPullParserUtils.parseFilterConfig(des);
        // With an empty config the constructor stops here, leaving the shader source null and
        // textureCount 0.
        if(configMap.size() > 0){
            hasConfig = true;
        }else{
            hasConfig = false;
            return;
        }
        if(configMap.get("textureIds") != null){
            textureCount = configMap.get("textureIds").size();
        }
        // The file named by the first fragment entry is read whole into fragmentShaderSource; a
        // read failure is logged and leaves the source null.
        File fragmentShader = new File(configMap.get("fragment").get(0));
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fragmentShader);
            fragmentShaderSource = FileHelper.readStream(fileInputStream);
        }catch (FileNotFoundException e){
            ErrorLogger2.log(e);
        } catch (IOException e) {
            ErrorLogger2.log(e);
        }finally {
            // Closed in finally so the stream is released whether the read succeeded or failed.
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    ErrorLogger2.log(e);
                }
            }
        }
    }

    public boolean isConfigured(){
        return hasConfig;
    }

    @Override
    public void onInit() {
        // Buffer sizes come from the coordinate arrays at 4 bytes per float, direct and in native
        // order for GL.
        vertexBuffer = ByteBuffer.allocateDirect(ShaderCoordinates.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(ShaderCoordinates.VERTEX_COORDS);
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(ShaderCoordinates.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(ShaderCoordinates.TEXTURE_COORDS);
        texCoordBuffer.position(0);

        // Allocates the per-layer arrays and decodes each layer image from picture_path; uploading
        // happens later in onRender, where a GL context is current.
        if (configMap != null){
            textureUniformLocations = new int[textureCount];
            textureIds = new int[textureCount];
            bitmaps = new Bitmap[textureCount];
            for(int i = 0; i < textureCount; i++){
                String defaultResources = configMap.get("picture_path").get(i);
                File file = new File(defaultResources);
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // decodeStream returns null for data it cannot decode; null entries are
                    // skipped at upload time.
                    bitmaps[i] = BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    ErrorLogger2.log(e);
                }finally {
                    if(fileInputStream != null){
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            ErrorLogger2.log(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCleanup() {
        // Deleting and zeroing lets a later render link the program again.
        if(program != 0){
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        vertexBuffer = null;
        texCoordBuffer = null;
        // Layer textures exist only after ensureProgram has run, so the null check covers cleanup
        // before any render.
        if(textureIds != null){
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }
        // Recycling frees the bitmaps' pixel memory; entries that are null or already recycled are
        // skipped.
        for (int i = 0; i < textureCount; i++){
            if(bitmaps[i]!=null&&!bitmaps[i].isRecycled()){
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }

    @Override
    public void onPreloadResources() {
        ensureProgram();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        // The program and layer textures are created on first use; if the build fails, the frame
        // is skipped.
        if(!ensureProgram())
            return;
        //颜色纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The input frame sits on unit 0, which ensureProgram assigned to inputImageTexture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.inputVideoFrame.texId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

        //buffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId, 0);
        //图层纹理
        if(textureIds != null){
            // Layer i is bound on GL_TEXTURE1 + i and its bitmap uploaded into it on every frame.
            // With two layers, for example, layer 0 goes on unit 1 and layer 1 on unit 2, matching
            // the sampler values 1 and 2 set in ensureProgram.
            for (int i=0;i<textureIds.length;i++){
                GLES20.glActiveTexture(textureUnits[i]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureIds[i]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
                if(bitmaps[i] != null){
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bitmaps[i],0);
                }
            }
        }
        // Viewport and clear cover the whole output frame in opaque black before the quad is
        // drawn.
        GLES20.glViewport(0, 0, renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height);
        GLES20.glClearColor((float) 0, (float) 0, (float) 0, (float) 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // Attributes point at client-side buffers, since no vertex buffer object is used.
        GLES20.glVertexAttribPointer(posAttrLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(posAttrLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after the draw so the arrays are not left enabled for later GL work on this
        // context.
        GLES20.glDisableVertexAttribArray(posAttrLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Detaches the output texture so it is no longer the render target after this frame.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
    }
    /**
     * Links the package's fragment shader with the universal vertex shader on first use. With the
     * program current, it points inputImageTexture at unit 0 and the sampler named by textureIds
     * entry i at unit i + 1, then generates one texture name per layer. Returns false and leaves
     * program at 0 when linking fails.
     */
    private boolean ensureProgram() {
        if (program == 0) {
            String vertShader = RawResourceReader.readRawResource(context, R.raw.universal_vertex_shader);
            String fragShader = fragmentShaderSource;
            program = linkProgram(vertShader, fragShader);
            if (program == 0) {
                return false;
            }
            GLES20.glUseProgram(program);
            posAttrLocation = GLES20.glGetAttribLocation(program, "posAttr");
            texCoordLocation = GLES20.glGetAttribLocation(program, "texCoordAttr");
            textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
            GLES20.glUniform1i(textureLocation, 0);
            for (int i = 0; i < textureCount; i++){
                textureUniformLocations[i] = GLES20.glGetUniformLocation(program,configMap.get("textureIds").get(i));
                GLES20.glUniform1i(textureUniformLocations[i],i + 1);
            }
            // Texture names are stored only after a successful link, so onRender's layer loop
            // works only with a valid program.
            int[] each = new int[textureCount];
            GLES20.glGenTextures(textureCount,each,0);
            textureIds = each;
            return true;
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
            BLog.e("SplitScreenFilter", "Could not compile shader " + shaderType + ":");
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
    /**
     * Compiles both shaders, links them and returns the program or 0. On a fragment failure the
     * vertex shader is deleted. After linking, both shaders are deleted, and GL defers that while
     * they stay attached.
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
            BLog.e("SplitScreenFilter", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            BLog.e("SplitScreenFilter", "Could not link program: ");
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
    /**
     * Reads one pending GL error and, if present, logs it and throws a RuntimeException naming the
     * operation.
     */
    public void checkGlError(String op) {
        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            BLog.e("SplitScreenFilter", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
