/*
 * Stand-in for the streaming SDK's camera preview view (a GL surface that draws the camera's
 * frames). There is no camera or GL here: a plain view that draws nothing and keeps the settings
 * that its callers give it; its camera has no flash mode (getFlashMode()).
 */
package io.lanbevio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.lanbevio.sdk.av.CameraEncoder;

public class GLCameraEncoderView extends View {
    private boolean autoFocus;
    private boolean portrait;
    private boolean portraitPreview;
    private CameraEncoder encoder;

    public GLCameraEncoderView(Context context) {
        super(context);
    }

    public GLCameraEncoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setPortial(boolean portrait) {
        this.portrait = portrait;
    }

    /** Whether the preview is shown upright. */
    public void setPortraitPreview(boolean portraitPreview) {
        this.portraitPreview = portraitPreview;
    }

    /** The camera's flash mode; none here. */
    public String getFlashMode() {
        return null;
    }

    public void setEncoder(CameraEncoder encoder) {
        this.encoder = encoder;
    }

    public CameraEncoder getEncoder() {
        return encoder;
    }
}
