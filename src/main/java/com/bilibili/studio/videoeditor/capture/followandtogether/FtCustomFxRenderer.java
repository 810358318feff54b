/*
 * Renders a custom video effect by drawing the input frame onto the output frame as one
 * four-vertex strip; the vertex positions and texture coordinates supplied by the controller
 * decide where it lands. onInit copies both coordinate arrays into direct native-order float
 * buffers. initProgram builds the shader program lazily, from onPreloadResources or the first
 * onRender, and onCleanup deletes it and drops the buffers.
 */
package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.content.Context;
import android.opengl.GLES20;

import common.FollowTogetherCoords;
import common.ShaderUtils;
import app.player.RawResourceReader;

import com.bilibili.studio.videoeditor.EditorResources;
import com.meicam.sdk.NvsCustomVideoFx;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.jetbrains.annotations.NonNls;

public class FtCustomFxRenderer implements NvsCustomVideoFx.Renderer {
    private Context context = null;
    private FloatBuffer texture;
    private float[] vertexCoords;
    private FloatBuffer vertices;
    /**
     * Keeps references to the coordinate arrays; onInit later copies them into buffers, two floats
     * per vertex.
     */
    public FtCustomFxRenderer(@NonNls Context context, @NonNls float[] vertexCoords, @NonNls float[] texCoords) {
        this.vertexCoords = vertexCoords;
        this.mTexCoords = texCoords;
        this.context = context;
    }

    @Override // com.meicam.sdk.NvsCustomVideoFx.Renderer
    public void onInit() {
        this.vertices = ByteBuffer.allocateDirect(FollowTogetherCoords.QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertices.put(this.vertexCoords);
        ((Buffer) this.vertices).position(0);
        this.texture = ByteBuffer.allocateDirect(FollowTogetherCoords.QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.texture.put(this.mTexCoords);
        ((Buffer) this.texture).position(0);
    }

    @Override // com.meicam.sdk.NvsCustomVideoFx.Renderer
    public void onCleanup() {
        // Deletes the program only if one was built; zeroing the field makes a later initProgram
        // build it again.
        if (this.mProgram != 0) {
            GLES20.glDeleteProgram(this.mProgram);
            this.mProgram = 0;
        }
        this.vertices = null;
        this.texture = null;
    }

    @Override // com.meicam.sdk.NvsCustomVideoFx.Renderer
    public void onPreloadResources() {
        initProgram();
    }

    @Override // com.meicam.sdk.NvsCustomVideoFx.Renderer
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        // Nothing is drawn if the program cannot be built.
        if (initProgram()) {
            GLES20.glBindTexture(3553, renderContext.outputVideoFrame.texId);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glTexParameteri(3553, 10240, 9728);
            // Attaches the output texture to the currently bound framebuffer so the draw lands in
            // the output frame; the later call with texture 0 detaches it again.
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, renderContext.outputVideoFrame.texId, 0);
            GLES20.glUseProgram(this.mProgram);
            GLES20.glViewport(0, 0, renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height);
            // Clearing to all-zero color leaves any area outside the quad transparent.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(16384);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, renderContext.inputVideoFrame.texId);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glTexParameteri(3553, 10240, 9728);
            // Both attributes read two floats per vertex from the buffers filled in onInit.
            GLES20.glVertexAttribPointer(this.mPosAttrLocation, 2, 5126, false, 0, (Buffer) this.vertices);
            GLES20.glVertexAttribPointer(this.mTexAttrLocation, 2, 5126, false, 0, (Buffer) this.texture);
            GLES20.glEnableVertexAttribArray(this.mPosAttrLocation);
            GLES20.glEnableVertexAttribArray(this.mTexAttrLocation);
            GLES20.glDrawArrays(5, 0, 4);
            GLES20.glDisableVertexAttribArray(this.mPosAttrLocation);
            GLES20.glDisableVertexAttribArray(this.mTexAttrLocation);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        }
    }

    private int mProgram = 0;
    private int mTextureLocation;
    private float[] mTexCoords = null;
    private int mPosAttrLocation = -1;
    private int mTexAttrLocation = -1;
    /**
     * Builds the program once from the raw vertex and fragment shader resources and caches the
     * attribute and uniform locations. It returns false if program creation yields 0, so callers
     * skip drawing and the next call tries again. The sampler uniform is set to texture unit 0
     * while the program is bound.
     */
    private boolean initProgram() {
        if (this.mProgram == 0) {
            String vShader = RawResourceReader.readRawResource(this.context, EditorResources.raw.universal_vertex_shader);
            String fShader = RawResourceReader.readRawResource(this.context, EditorResources.raw.universal_frag_shader);
            this.mProgram = ShaderUtils.createProgram(vShader, fShader);
            if (this.mProgram == 0) {
                return false;
            }
            GLES20.glUseProgram(this.mProgram);
            this.mPosAttrLocation = GLES20.glGetAttribLocation(this.mProgram, "posAttr");
            this.mTexAttrLocation = GLES20.glGetAttribLocation(this.mProgram, "texCoordAttr");
            this.mTextureLocation = GLES20.glGetUniformLocation(this.mProgram, "inputImageTexture");
            GLES20.glUniform1i(this.mTextureLocation, 0);
        }
        return true;
    }
}
