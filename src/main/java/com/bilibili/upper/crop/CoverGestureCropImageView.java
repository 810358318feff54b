package com.bilibili.upper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.yalantis.ucrop.view.GestureCropImageView;

/**
 * The cover's crop image: uCrop's gesture crop view that also tells the size the crop will have, and when the crop
 * changes (a new image or a new aspect ratio).
 */
public class CoverGestureCropImageView extends GestureCropImageView {

    public interface CropPictureChangedListener {
        void onCropPictureChanged();
    }

    private CropPictureChangedListener cropPictureChangedListener;

    public CoverGestureCropImageView(Context context) {
        this(context, null);
    }

    public CoverGestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropPictureChangedListener(CropPictureChangedListener listener) {
        this.cropPictureChangedListener = listener;
    }

    /** The crop's width and height in pixels, or null before an image is loaded. */
    public int[] getCropResolution(Bitmap.CompressFormat compressFormat) {
        Bitmap cropped = cropBitmap();
        return cropped == null ? null : new int[]{cropped.getWidth(), cropped.getHeight()};
    }

    @Override
    public void setImageUri(@NonNull Uri imageUri, Uri outputUri) throws Exception {
        super.setImageUri(imageUri, outputUri);
        notifyCropPictureChanged();
    }

    @Override
    public void setTargetAspectRatio(float targetAspectRatio) {
        super.setTargetAspectRatio(targetAspectRatio);
        notifyCropPictureChanged();
    }

    private void notifyCropPictureChanged() {
        if (cropPictureChangedListener != null) {
            cropPictureChangedListener.onCropPictureChanged();
        }
    }
}
