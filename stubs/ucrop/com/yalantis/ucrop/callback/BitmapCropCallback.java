package com.yalantis.ucrop.callback;

import android.net.Uri;
import android.support.annotation.NonNull;

/** Stand-in for uCrop's crop callback (see {@link com.yalantis.ucrop.UCrop}): the saved crop, or why it failed. */
public interface BitmapCropCallback {
    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);
}
