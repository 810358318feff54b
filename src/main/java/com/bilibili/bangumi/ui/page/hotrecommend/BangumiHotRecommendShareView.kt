package com.bilibili.bangumi.ui.page.hotrecommend

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.player.BangumiHelper
import app.player.ImageRequestBuilder2
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

/**
 * The picture that a hot recommendation is shared as, drawn off screen: the item's poster with its
 * title and text under it. bind loads the poster and says when the picture is ready to capture.
 */
class BangumiHotRecommendShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface ShareCallback {
        fun onSuccess()
        fun onError()
    }

    private val poster = StaticImageView(context)
    private val titleView = TextView(context)
    private val descView = TextView(context)

    /** The poster's height: the band of the picture that is shared. */
    val posterHeight: Int
        get() = poster.height

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val width = BangumiHelper.dpToPx(context, 300f)
        addView(poster, LayoutParams(width, width * 4 / 3))
        titleView.setTextColor(Color.parseColor("#212121"))
        titleView.textSize = 16f
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(width, LayoutParams.WRAP_CONTENT))
        descView.setTextColor(Color.parseColor("#757575"))
        descView.textSize = 12f
        descView.gravity = Gravity.CENTER
        addView(descView, LayoutParams(width, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the item and loads its poster: onSuccess once it is set, onError when it can't be. */
    fun bind(item: RecommendDetailItem?, callback: ShareCallback) {
        titleView.text = item?.title
        descView.text = item?.desc
        val cover = item?.cover
        if (cover.isNullOrEmpty()) {
            callback.onError()
            return
        }
        poster.controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setUri(Uri.parse(cover))
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        callback.onSuccess()
                    }

                    override fun onFailure(id: String?, throwable: Throwable?) {
                        callback.onError()
                    }
                })
                .build()
    }
}
