package com.bilibili.pegasus.widgets.mod

import android.content.res.Resources
import android.net.Uri
import android.util.DisplayMetrics
import android.widget.ImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.mod.ModResourceClient

/** The feed's pictures that come as a mod (downloaded resource), in Android-style density folders. */
object ImageModResources {
    const val POOL = "pink"
    const val RESOURCE = "pegasus_images"

    /** The density part of a folder name for these resources ("xhdpi" and the like). */
    @JvmStatic
    fun getDensityDirectory(resources: Resources): String {
        val dpi = resources.displayMetrics.densityDpi
        return when {
            dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
    }
}

/** Shows the mod's picture dir/name; while the mod has none (not downloaded yet), shows nothing. */
fun ImageView.loadModImage(dir: String, name: String) {
    val file = ModResourceClient.getInstance().getResource(context, ImageModResources.POOL, ImageModResources.RESOURCE)
            ?.getFile("$dir/$name")
    if (file != null) {
        ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), this)
    } else {
        setImageDrawable(null)
    }
}
