package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.CropConfig;

/** The crop screen that the app registered (one for the whole app), and the crops started through it. */
public final class BoxingCropManager {
    private static final BoxingCropManager INSTANCE = new BoxingCropManager();
    @Nullable
    private CropCallback cropLauncher;

    public static BoxingCropManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public CropCallback getCropLauncher() {
        return cropLauncher;
    }

    public void setCropLauncher(CropCallback cropLauncher) {
        this.cropLauncher = cropLauncher;
    }

    public void startCrop(Context context, Fragment target, CropConfig cropConfig, String source, int requestCode) {
        cropLauncher.startCrop(context, target, cropConfig, source, requestCode);
    }

    @Nullable
    public Uri getCropResult(int requestCode, Intent data) {
        return cropLauncher == null ? null : cropLauncher.getCropResult(requestCode, data);
    }
}
