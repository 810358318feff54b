/*
 * Implements CropCallback with the uCrop library. startCrop opens the crop screen for a local file
 * path, and getCropResult later reads the output Uri back from the result intent delivered for the
 * same request code.
 */
package com.bilibili.playset.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import app.player.CropCallback;

import com.bilibili.boxing.model.config.CropConfig;
import com.yalantis.ucrop.UCrop;

public class UCropLauncher implements CropCallback {

    @Override
    public void startCrop(Context context, Fragment target, @NonNull CropConfig cropConfig, @NonNull String source, int requestCode) {
        // Wraps the given path in a file-scheme Uri, which is the input form uCrop takes.
        Uri sourceUri = new Uri.Builder().scheme("file").appendPath(source).build();
        final UCrop.Options options = new UCrop.Options();
        // The output is PNG, capped at the configured output size and locked to the configured
        // aspect ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.withMaxResultSize(cropConfig.getOutputWidth(), cropConfig.getOutputHeight());
        options.withAspectRatio(cropConfig.getAspectX(), cropConfig.getAspectY());
        UCrop.of(sourceUri, cropConfig.getUri())
                .withOptions(options)
                .start(context, target, requestCode);
    }

    @Override
    public Uri getCropResult(int resultCode, Intent data) {
        // Returns null when no data came back or uCrop reported an error; otherwise it returns the
        // cropped output Uri.
        if (data != null && UCrop.getError(data) == null) {
            return UCrop.getOutput(data);
        }
        return null;
    }
}
