/*
 * Holds the editing state of one image: its position index, the source, output, preview and result
 * URIs, a transform matrix, the saved text overlays and the crop and display settings. The matrix
 * is copied on the way in and on the way out. The text list is handed out by reference, so callers
 * edit it directly. The text editor clears and refills that list when an edit is confirmed, and
 * rebuilds its editor views from it.
 */
package app.player;

import android.graphics.Matrix;
import android.net.Uri;

import java.util.ArrayList;

public class CropState {

    private int index;

    private Uri sourceUri;
    private Uri outputUri;
    private Uri previewUri;
    /**
     * setMatrix copies values into this instance and getMatrix returns a new Matrix, so changing
     * either caller's matrix never alters the stored transform.
     */
    private Matrix matrix = new Matrix();;
    private ArrayList<TextEditorState> textItems = new ArrayList<>();
    /**
     * Zero means no target ratio; hasAspectRatio tests for exactly 0.
     */
    private float aspectRatio = 0f;
    private int rotation = 0;
    private int flipMode = 0;
    /**
     * TextEditorHelper shows sourceUri when this is 0 and outputUri for any other value.
     */
    private int angleMode = 0;
    private Uri resultUri;
    /**
     * Defaults to 1.0, meaning no extra scaling.
     */
    private float scale = 1.0f;
    private int scaleMode = 0;
    private int alignMode = 0;

    public CropState(int index, Uri sourceUri, Uri resultUri) {
        this.index = index;
        this.sourceUri = sourceUri;
        this.resultUri = resultUri;
    }

    public int getIndex() {
        return index;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public Matrix getMatrix() {
        return new Matrix(matrix);
    }

    /*返回列表引用*/
    public ArrayList<TextEditorState> getTextItems() {
        return textItems;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean hasAspectRatio() {
        return aspectRatio != 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public int getAngleMode() {
        return angleMode;
    }

    public void setAngleMode(int angleMode) {
        this.angleMode = angleMode;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    public Uri getPreviewUri() {
        return previewUri;
    }

    public void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }
}
