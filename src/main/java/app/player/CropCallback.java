package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.CropConfig;

/** A crop screen that the picker hands a picked image to, and reads the cropped image back from. */
public interface CropCallback {
    void startCrop(Context context, Fragment target, @NonNull CropConfig cropConfig, @NonNull String source, int requestCode);

    Uri getCropResult(int requestCode, Intent data);
}
