/*
 * Base for a banner item that inflates a subclass layout, binds it, and loads its image with an
 * error fallback. createView inflates and binds the view, while reuseItemView only rebinds it.
 * loadImage starts an ImageLoader request. On success it hides the error layout, runs
 * onImageLoaded and enables clicks; on failure it runs onItemBound, shows the error layout and
 * disables clicks. The error layout starts as a ViewStub that is inflated on the first failure,
 * and its retry button hides it and calls loadImage again.
 */
package com.bilibili.pegasus.card.base

import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.player.AppResources4
import app.player.SeededRandom
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.SimpleImageLoadingListener
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.widget.Banner
import android.widget.ImageView

abstract class ImageBannerHolder<T>(banner: T) : Banner.BannerItem() {

    private var banner: T = banner

    @DrawableRes
    private val errorImageRes: Int = if (SeededRandom.nextRandomInt(2) == 0) {
        AppResources4.drawable.img_tips_error_banner_2233
    } else {
        AppResources4.drawable.img_tips_error_banner_tv
    }


    /**
     * Setting this replaces the stored banner but does not rebind any existing view.
     */
    var theBanner: T
        get() = banner
        set(theBanner) {
            this.banner = theBanner
        }

    override fun reuseItemView(view: View) {
        bindView(view)
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun bindView(view: View)

    override fun createView(container: ViewGroup): View {
        // attachToRoot is false, so the caller adds the view; bindView runs before the view is
        // returned.
        val view = LayoutInflater
                .from(container.context).inflate(getLayoutId(), container, false)
        bindView(view)
        return view
    }

    // Once the stub has been inflated, the error layout lives under error_layout_inflate.
    private fun hideErrorLayout(view: View) {
        val errorLayoutView = view.findViewById<View>(AppResources4.id.error_layout)
        // An inflated ViewStub removes itself from the hierarchy, so this lookup no longer finds a
        // stub. While the stub is still present, nothing has been shown and there is nothing to
        // hide.
        if (errorLayoutView !is ViewStub) {
            view.findViewById<View>(AppResources4.id.error_layout_inflate).visibility = View.GONE
        }
    }

    private fun showErrorLayout(view: View) {
        var errorLayout = view.findViewById<View>(AppResources4.id.error_layout)
        errorLayout = if (errorLayout is ViewStub) {
            errorLayout.inflate()
        } else {
            view.findViewById(AppResources4.id.error_layout_inflate)
        }

        val errorView = errorLayout.findViewById<ImageView>(AppResources4.id.error_view)
        val retry = errorLayout.findViewById<TintTextView>(AppResources4.id.retry)
        (errorLayout as TintLinearLayout).tint()
        errorLayout.visibility = View.VISIBLE
        errorView.setImageResource(errorImageRes)
        retry.tint()
        // Each failure sets a new listener that replaces the old one. Retry hides the error layout
        // first, so a second failure shows it again.
        retry.setOnClickListener {
            hideErrorLayout(view)
            loadImage(view)
        }
    }

    override fun loadImage(view: View) {
        val bannerImage = view.findViewById<StaticImageView>(AppResources4.id.image)

        // getTypeName() is the first argument and bannerImage is the target. Both callbacks act on
        // the holder's item view, not on loadedView.
        ImageLoader.getInstance().loadImageWithListener(getTypeName(), bannerImage,
                object : SimpleImageLoadingListener() {
                    override fun onLoadCompleted(url: String?, loadedView: View?, loadedImage: Bitmap?) {
                        super.onLoadCompleted(url, loadedView, loadedImage)
                        hideErrorLayout(view)
                        onImageLoaded(view)
                        view.setClickable(true)
                    }

                    override fun onLoadFailed(url: String?, loadedView: View?, failReason: String?) {
                        super.onLoadFailed(url, loadedView, failReason)
                        onItemBound(view)
                        showErrorLayout(view)
                        view.setClickable(false)
                    }
                })
    }

    protected open fun onImageLoaded(view: View) {

    }

    protected open fun onItemBound(view: View) {

    }

    abstract fun getTypeName(): String
}
