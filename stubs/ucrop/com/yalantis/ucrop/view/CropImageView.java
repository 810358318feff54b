package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop view (see {@link com.yalantis.ucrop.UCrop}): the crop is the largest area of the target
 * aspect ratio around the image's centre (the whole image for ratio 0), scaled down to fit the largest result size.
 */
public class CropImageView extends TransformImageView {

    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    private float targetAspectRatio;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.cropBoundsChangeListener = listener;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /** Ratio 0 takes the image's own ratio once it is loaded. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    /** The image is never moved here, so there is no animation to wrap it back or to cancel. */
    public void setImageToWrapCropBoundsAnimDuration(long duration) {
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
    }

    public void cancelAllAnimations() {
    }

    /** The crop of the loaded image, or null before one is loaded. */
    protected Bitmap cropBitmap() {
        if (bitmap == null) {
            return null;
        }
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) bitmap.getWidth() / bitmap.getHeight();
        return UCropActivity.crop(bitmap, ratio, 1f, maxResultImageSizeX, maxResultImageSizeY);
    }

    public void cropAndSaveImage(@NonNull Bitmap.CompressFormat compressFormat, int compressQuality, BitmapCropCallback callback) {
        try {
            Bitmap cropped = cropBitmap();
            if (cropped == null) {
                throw new IllegalStateException("no image loaded");
            }
            // a file destination is written directly, any other through its content provider
            try (OutputStream out = "file".equals(imageOutputUri.getScheme()) ? new FileOutputStream(imageOutputUri.getPath())
                    : getContext().getContentResolver().openOutputStream(imageOutputUri)) {
                cropped.compress(compressFormat, compressQuality, out);
            }
            // offsets in the source image, before the result is scaled down
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) sourceWidth / sourceHeight;
            int width = sourceWidth * 1f > sourceHeight * ratio ? Math.round(sourceHeight * ratio) : sourceWidth;
            int height = sourceWidth * 1f > sourceHeight * ratio ? sourceHeight : Math.round(sourceWidth / ratio);
            callback.onBitmapCropped(imageOutputUri, (sourceWidth - width) / 2, (sourceHeight - height) / 2, cropped.getWidth(), cropped.getHeight());
        } catch (Exception e) {
            callback.onCropFailure(e);
        }
    }
}
