package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for uCrop's image view (see {@link com.yalantis.ucrop.UCrop}): it loads the source image, shown whole
 * (there are no gestures here, so it is never moved, scaled or rotated), and tells its listener.
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    protected Uri imageInputUri;
    protected Uri imageOutputUri;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    /** Zero or less: no limit. A larger source is decoded at a power-of-two fraction of its size. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public void setImageUri(@NonNull Uri imageUri, Uri outputUri) throws Exception {
        imageInputUri = imageUri;
        imageOutputUri = outputUri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxBitmapSize > 0) {
                options.inJustDecodeBounds = true;
                decode(imageUri, options);
                options.inJustDecodeBounds = false;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxBitmapSize) {
                    options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
                }
            }
            bitmap = decode(imageUri, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + imageUri);
            }
        } catch (IOException | RuntimeException e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
            return;
        }
        setImageBitmap(bitmap);
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
