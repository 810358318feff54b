/*
 * Carries out the crop step with uCrop. startCrop turns the given path into a file uri and opens
 * the crop screen writing to the config's uri, and getCropResult reads the output uri back from
 * the returned intent.
 */
package com.bilibili.music.app.ui.menus.edit

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.Fragment
import app.player.CropCallback
import com.bilibili.boxing.model.config.CropConfig
import com.yalantis.ucrop.UCrop

class MenuCropCallback : CropCallback {
    override fun startCrop(context: Context, fragment: Fragment, cropConfig: CropConfig, path: String, requestCode: Int) {
        val uri = Uri.Builder().scheme("file").appendPath(path).build()
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        // Size and ratio come from the CropConfig, for example 300x300 at 1:1 from CoverPicker.
        options.withMaxResultSize(cropConfig.outputWidth, cropConfig.outputHeight)
        options.withAspectRatio(cropConfig.aspectX, cropConfig.aspectY)
        UCrop.of(uri, cropConfig.uri)
                .withOptions(options)
                .start(context, fragment, requestCode)
    }

    override fun getCropResult(requestCode: Int, data: Intent?): Uri? {
        // Null means either no result data or an error reported by uCrop.
        return if (data == null || UCrop.getError(data) != null) null else UCrop.getOutput(data)
    }
}
