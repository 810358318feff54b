package app

import android.net.Uri
import app.player.ImagePostprocessor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * Loads an image into a Drawee view blurred (the iterative box blur, as covers behind a panel are
 * shown). A null view loads nothing.
 */
object DraweeImageLoader {

    @JvmStatic
    fun load(view: DraweeView<*>?, url: String, iterations: Int, blurRadius: Int) {
        view ?: return
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setPostprocessor(ImagePostprocessor(iterations, blurRadius))
            .build()
        view.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(view.controller)
            .build()
    }
}
