/*
 * Shows a full-screen blind-box prize dialog. bind() stores the banner bean and animation URL,
 * loads the avatar and prize images, and picks the background, win badge and name colour from
 * hideType. onStart then sizes each child view from the screen width, deriving most sizes from the
 * background's computed size. For hideType 1 it decodes an SVGA animation on one handler's looper
 * and plays it once on another. show() only proceeds when the context chain reaches a
 * MallFragmentLoaderActivity, and dismiss() stops the animation.
 */
package com.mall.ui.blindbox.view

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.player.HandlerFactory
import app.player.MallStatisticsReporter
import app.player.ResourceIds10
import app.player.ScreenUtils
import app.player.UiUtils
import app.player.UrlChecker
import com.bilibili.lib.image.ScalableImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.mall.base.ImageLoader
import com.mall.base.context.MallFragmentLoaderActivity
import com.mall.domain.blindbox.bean.BannerPicVOListBean
import com.mall.ui.base.MallBaseFragment
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

class BlindBoxDialog(private val mFragment: MallBaseFragment, context: Context) :
    Dialog(context, ResourceIds10.StyleRes.MallNormalDialog), View.OnClickListener {

    private var closeView: ImageView? = null
    private var bgView: SimpleDraweeView? = null
    private var avatarView: ScalableImageView? = null
    private var goodView: SimpleDraweeView? = null
    private var winView: SimpleDraweeView? = null
    private var goodNameView: TextView? = null
    private var button: Button? = null
    private var lightView: SVGAImageView? = null
    private var bannerData: BannerPicVOListBean? = null
    private var videoUrl: String? = null
    /**
     * Used only inside the back-handler post in onStart, so no parsing happens until the dialog
     * starts with hideType 1.
     */
    private val svgaParser = SVGAParser(context)

    /**
     * Both handlers are created lazily on first use in onStart; their loopers come from
     * HandlerFactory by index.
     */
    private val mBackHandler by lazy { Handler(HandlerFactory.getLooper(2)) }
    private val mUIHandler by lazy {
        Handler(HandlerFactory.getLooper(0))
    }


    /**
     * Views are inflated here so that bind() can load into them before show(); bind() must precede
     * show() or onStart sees a null bannerData.
     */
    init {
        initViews()

    }

    /**
     * Runs on every show, so all sizes are recomputed each time; each cast requires the view's
     * parent to be a ConstraintLayout.
     */
    override fun onStart() {
        super.onStart()
        val dm = window?.attributes
        dm?.height = ScreenUtils.getScreenHeight(context)
        dm?.width = ScreenUtils.getScreenWidth(context)
        window?.setAttributes(dm)


        var layoutParams = bgView?.layoutParams as ConstraintLayout.LayoutParams
        // Example with a 1080-pixel screen: width 756, height 756 * 572 / 520 = 831.6, truncated
        // to 831.
        layoutParams.width = (ScreenUtils.getScreenWidth(context) * 0.7f).toInt()
        layoutParams.height = (layoutParams.width * 572.0f / 520.0f).toInt()
        bgView?.layoutParams = layoutParams

        layoutParams = lightView?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = (ScreenUtils.getScreenWidth(context) * 1f).toInt()
        // On a 1080-pixel screen: 1080 * 978 / 550 = 1920.36, so 1920.
        layoutParams.height = (layoutParams.width * 978.0f / 550.0f).toInt()
        lightView?.layoutParams = layoutParams


        var buttonlayoutParams = button?.layoutParams as ConstraintLayout.LayoutParams
        // Reads bgView's params already set above, so the background must be sized first; 756
        // gives 378.
        buttonlayoutParams.width = (bgView?.layoutParams!!.width * 0.5).toInt()
        button?.layoutParams = buttonlayoutParams

        layoutParams = goodView?.layoutParams as ConstraintLayout.LayoutParams
        // With bg 756 x 831: a 453 square, side margins of 108 and a top margin of 831 * 2 / 9 =
        // 184.
        layoutParams.width = (bgView?.layoutParams!!.width * 3.0f / 5.0f).toInt()
        layoutParams.height = (bgView?.layoutParams!!.width * 3.0f / 5.0f).toInt()
        layoutParams.leftMargin = (bgView?.layoutParams!!.width * 1.0f / 7.0f).toInt()
        layoutParams.rightMargin = (bgView?.layoutParams!!.width * 1.0f / 7.0f).toInt()
        layoutParams.topMargin = (bgView?.layoutParams!!.height * 2.0f / 9.0f).toInt()
        goodView?.layoutParams = layoutParams

        var layoutParams2 = goodNameView?.layoutParams as ConstraintLayout.LayoutParams
        // With bg 756 x 831: side margins of 226 and a bottom margin of 138.
        layoutParams2.leftMargin = (bgView?.layoutParams!!.width * 3.0f / 10.0f).toInt()
        layoutParams2.rightMargin = (bgView?.layoutParams!!.width * 3.0f / 10.0f).toInt()
        layoutParams2.bottomMargin = (bgView?.layoutParams!!.height * 1.0f / 6.0f).toInt()
        goodNameView?.layoutParams = layoutParams2

        layoutParams2 = winView?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams2.width = (bgView?.layoutParams!!.width * 3.0f / 10.0f).toInt()
        // With bg width 756: width 226, height 226 * 410 / 222 = 417, right margin 84.
        layoutParams2.height = (layoutParams2.width * 410.0f / 222.0f).toInt()
        layoutParams2.rightMargin = (bgView?.layoutParams!!.width * 1.0f / 9.0f).toInt()
        winView?.layoutParams = layoutParams2

        layoutParams2 = avatarView?.layoutParams as ConstraintLayout.LayoutParams
        // With bg 756 x 831: width 126, height 138, top margin 831 / 120 = 6.
        layoutParams2.width = (bgView?.layoutParams!!.width * 1.0f / 6.0f).toInt()
        layoutParams2.height = (bgView?.layoutParams!!.height * 1.0f / 6.0f).toInt()
        layoutParams2.topMargin = (bgView?.layoutParams!!.height * 1.0f / 120.0f).toInt()
        avatarView?.layoutParams = layoutParams2

        // The animation plays only for hideType 1; a null bannerData also skips it.
        if (bannerData?.hideType == 1) {
            // Decode on the back handler, then apply the animation on the UI handler
            mBackHandler.post {
                // A null, empty or non-http URL skips decoding, so no animation plays.
                if (UrlChecker.isHttpUrl(videoUrl)) {
                    svgaParser.decodeFromURL(URL(videoUrl), object : SVGAParser.ParseCallback {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            // The decoded entity is posted to mUIHandler so lightView is only
                            // touched on that looper.
                            mUIHandler.post {
                                val mVideoItem = videoItem
                                val drawable = SVGADrawable(mVideoItem)
                                lightView?.setImageDrawable(drawable)
                                // One loop means the light effect plays once and stops.
                                lightView?.loops = 1
                                lightView?.startAnimation()
                            }
                        }

                        // Decode errors and cache notifications are ignored, so lightView stays
                        // empty.
                        override fun onError() {
                        }

                        override fun onCacheExist() {
                        }
                    })
                }
            }
        }


    }

    private fun initViews() {
        // With a null root, the attach flag has no effect and the inflated root view is returned.
        val view = LayoutInflater.from(context).inflate(
            ResourceIds10.LayoutRes2.mall_blind_box_dialog_layout,
            null,
            true
        )

        setContentView(view)

        closeView = view.findViewById(ResourceIds10.IdRes2.iv_close)
        bgView = view.findViewById(ResourceIds10.IdRes2.iv_bg)
        avatarView = view.findViewById(ResourceIds10.IdRes2.iv_avatar)
        goodView = view.findViewById(ResourceIds10.IdRes2.iv_good)
        winView = view.findViewById(ResourceIds10.IdRes2.iv_win)
        goodNameView = view.findViewById(ResourceIds10.IdRes2.tv_good_name)
        button = view.findViewById(ResourceIds10.IdRes2.btn)
        lightView = view.findViewById(ResourceIds10.IdRes2.svg_light)

        closeView?.setOnClickListener(this)
        button?.setOnClickListener(this)
    }


    /**
     * hideType 1 selects the hide variants of background, win badge and name colour; any other
     * value, including null, selects the normal ones. The URL is only stored here and used later
     * by onStart.
     */
    fun bind(data: BannerPicVOListBean, videoUrl: String?) {
        this.bannerData = data
        this.videoUrl = videoUrl
        ImageLoader.loadImage(this.bannerData?.avatar, avatarView)
        ImageLoader.loadImage(this.bannerData?.imageUrl, goodView)
        val bg =
            if (this.bannerData?.hideType == 1) ResourceIds10.DrawableRes.mall_blind_box_dialog_hide_bg else ResourceIds10.DrawableRes.mall_blind_box_dialog_normal_bg
        val win =
            if (this.bannerData?.hideType == 1) ResourceIds10.DrawableRes.mall_blind_box_dialog_win_hide else ResourceIds10.DrawableRes.mall_blind_box_dialog_win_normal
        val nameColor =  if (this.bannerData?.hideType == 1) ResourceIds10.ColorRes2.mall_blind_box_dialog_good_name_hide else ResourceIds10.ColorRes2.mall_blind_box_dialog_good_name_normal
        bgView?.setBackgroundDrawable(UiUtils.getDrawable(bg))
        winView?.setBackgroundDrawable(UiUtils.getDrawable(win))
        goodNameView?.text = this.bannerData?.itemsName
        goodNameView?.setTextColor(UiUtils.getColor(nameColor))
    }

    /**
     * Clicks are matched by identity against the two stored views; any other view does nothing.
     */
    override fun onClick(v: View?) {
        if(v ==closeView){
            dismiss()
        }else if(v == button ){
            // The click is reported before dismissing, and the jump happens after dismiss; a null
            // jumpUrl is passed through as is.
            MallStatisticsReporter.trackPageClick(ResourceIds10.StringRes2.mall_statistics_magicpage_card_detail_click, ResourceIds10.StringRes2.mall_statistics_magicpage_pv)
            dismiss()
            mFragment.openUrl(bannerData?.jumpUrl)

        }
    }

    override fun show() {
        // Without a MallFragmentLoaderActivity in the chain, the dialog stays hidden and no
        // exposure is reported.
        if(findActivity(context)!=null){
            super.show()
            MallStatisticsReporter.trackPageExpose(ResourceIds10.StringRes2.mall_statistics_magicpage_card_detail_show, ResourceIds10.StringRes2.mall_statistics_magicpage_pv)
        }
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until it finds a
     * MallFragmentLoaderActivity, returning null for a context that is neither.
     */
    private fun findActivity(context: Context): MallFragmentLoaderActivity? {

        var context = context
        var activity: MallFragmentLoaderActivity? = null

        // The type check runs before unwrapping, so the activity itself is returned rather than
        // its base context.
        if (context is MallFragmentLoaderActivity) {
            activity = context
        } else if (context is ContextWrapper) {
            context = (context as ContextWrapper).baseContext
            activity = findActivity(context)
        }
        return activity
    }


    override fun dismiss() {
        // The animation is stopped after the window closes, whether dismissal came from a click or
        // the back key.
        super.dismiss()
        lightView?.stopAnimation(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Calling dismiss after the default handling closes the dialog even when it is not
        // cancelable.
        dismiss()
    }
}
