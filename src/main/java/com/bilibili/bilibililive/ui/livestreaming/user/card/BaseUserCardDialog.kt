/*
 * Provides the shared base for a live-streaming user card dialog. It finds the card's views, pulls
 * a view model already held by the host activity, and fills in the certification badge and avatar
 * frame. bindViews has to run on the inflated layout before the setters, because the setters only
 * act on views that lookup found and quietly skip any that are null. Subclasses reach the bound
 * text and image views through protected getters, and initViews is an empty hook for their own
 * setup. Bundled frame bitmaps are darkened in night mode, and toasts go through the application
 * context.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.NightCoverGrayscaleProcessor
import app.player.ResourceIds3
import app.player.ThemeManager
import app.player.ThemeUtils
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.norraria.dialog.BaseDialogFragment
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.android.log.BLog

abstract class BaseUserCardDialog : BaseDialogFragment() {
    private var verifyIconView: ImageView? = null
    private var closeWindowView: LinearLayout? = null
    protected var photoView: StaticImageView? = null
        private set
    private var frameView: StaticImageView? = null
    private var frameZhuzhanView: StaticImageView? = null
    private var frameZhuboView: StaticImageView? = null
    protected var nicknameView: TextView? = null
        private set
    protected var verifyInfoView: TextView? = null
        private set
    protected var fansNumView: TextView? = null
        private set
    protected var moreSettingView: TextView? = null
        private set
    protected var closeView: ImageView? = null
        private set
    protected var addBlackView: TextView? = null
        private set
    protected var lineCenterView: View? = null
        private set
    protected var addAdminView: TextView? = null
        private set
    protected var viewModel: LiveStreamingCardViewModel? = null
        private set

    /**
     * Each lookup is null if the layout lacks that id. The close button, when present, dismisses
     * the dialog through dismissSafely.
     */
    fun bindViews(view: View) {
        verifyIconView = view.findViewById(ResourceIds3.id.verify_icon)
        closeWindowView = view.findViewById(ResourceIds3.id.ic_window_close)
        photoView = view.findViewById(ResourceIds3.id.photo)
        frameView = view.findViewById(ResourceIds3.id.frame)
        frameZhuzhanView = view.findViewById(ResourceIds3.id.frame_zhuzhan)
        frameZhuboView = view.findViewById(ResourceIds3.id.frame_zhubo)
        nicknameView = view.findViewById(ResourceIds3.id.nickname)
        verifyInfoView = view.findViewById(ResourceIds3.id.verify_info)
        fansNumView = view.findViewById(ResourceIds3.id.fans_num)
        closeView = view.findViewById(ResourceIds3.id.close)
        moreSettingView = view.findViewById<TextView>(ResourceIds3.id.more_setting)
        addBlackView = view.findViewById<TextView>(ResourceIds3.id.add_black)
        lineCenterView = view.findViewById<View>(ResourceIds3.id.line_center)
        addAdminView = view.findViewById<TextView>(ResourceIds3.id.add_admin)
        if (closeView != null) {
            closeView!!.setOnClickListener(View.OnClickListener { dismissSafely() })
        }
    }

    /**
     * ViewModelProviders returns the instance already stored for the activity, so the card shares
     * state with whichever screen created the model first. It calls this factory only when no
     * instance exists yet, and the factory then finishes the activity and logs an error. With no
     * attached activity, viewModel stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        viewModel = activity?.let {
            ViewModelProviders.of(it,
                    ViewModelFactory {
                        // The view model is expected to exist already for this activity
                        it.finish()
                        BLog.e("ofExistingViewModel",
                                IllegalStateException(LiveStreamingCardViewModel::class.java.name + " for "
                                        + it.javaClass.name + " does not exist yet!"))
                    })[LiveStreamingCardViewModel::class.java]
        }
    }

    /**
     * Tapping outside the card closes it. The flag is set before the parent's configuration runs
     * on the builder.
     */
    override fun configureBuilder(initialBuilder: BaseDialogFragment.DialogBuilder): BaseDialogFragment.DialogBuilder {
        initialBuilder.withCancelableOnTouchOutside(true)
        return super.configureBuilder(initialBuilder)
    }

    protected open fun initViews() {}

    /**
     * The order of checks decides the badge. certType 0 gives the official icon and 1 gives the
     * enterprise icon, and only other cert types fall through to vipType. For example, certType 2
     * with vipType 1 shows the big member icon, while certType 2 with vipType 0 hides the badge.
     */
    fun setCertificationIcon(certType: Int, vipType: Int) {
        val verifyIconView = verifyIconView
        if (verifyIconView != null) {
            if (certType == 0) {
                verifyIconView.setVisibility(View.VISIBLE)
                verifyIconView.setImageResource(ResourceIds3.DrawableRes.ic_live_streaming_certification_official)
            } else if (certType == 1) {
                verifyIconView.setVisibility(View.VISIBLE)
                verifyIconView.setImageResource(ResourceIds3.DrawableRes.ic_live_streaming_certification_enterprise)
            } else if (vipType > 0) {
                verifyIconView.setVisibility(View.VISIBLE)
                verifyIconView.setImageResource(ResourceIds3.DrawableRes.ic_live_streaming_certification_big_member)
            } else {
                verifyIconView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * A positive guardLevel wins over any frameUrl, so a guard who also has a URL frame still gets
     * the bundled border. frameUrl is used only when guardLevel is zero or below. frameType 1
     * picks frameZhuboView, and any other value picks frameZhuzhanView.
     */
    fun setFrame(guardLevel: Int, frameUrl: String?, frameType: Int) {
        if (guardLevel > 0) {
            if (frameView != null) {
                frameView!!.setVisibility(View.VISIBLE)
            }

            val borderRes: Int

            when (guardLevel) {
                1 -> { borderRes = ResourceIds3.DrawableRes.ic_live_guard_governor_border_v2
                }
                2 -> { borderRes = ResourceIds3.DrawableRes.ic_live_guard_commander_border_v2
                }
                3 -> { borderRes = ResourceIds3.DrawableRes.ic_live_guard_captain_border_v2
                }
                else -> { borderRes = -1
                }
            }

            // Levels above 3 map to -1, so frameView is made visible but gets no bitmap.
            if (borderRes > 0) {
                setDarkenedBitmap(frameView, BitmapFactory.decodeResource(resources, borderRes))
            }
        } else if (!TextUtils.isEmpty(frameUrl)) {
            if (frameType == 1) {
                if (frameZhuboView != null) {
                    frameZhuboView!!.setVisibility(View.VISIBLE)
                    ImageLoader.getInstance().loadImageWithRequest(frameUrl, frameZhuboView, NightCoverGrayscaleProcessor())
                }
            } else {
                if (frameZhuzhanView != null) {
                    frameZhuzhanView!!.setVisibility(View.VISIBLE)
                }
                // Both URL branches pass the same NightCoverGrayscaleProcessor to the loader, so
                // zhubo and zhuzhan frames are processed alike.
                ImageLoader.getInstance().loadImageWithRequest(frameUrl, frameZhuzhanView, NightCoverGrayscaleProcessor())
            }
        }
    }

    // In night mode the bitmap gets a translucent black overlay before it is shown
    private fun setDarkenedBitmap(view: View?, bitmap: Bitmap?) {
        // Anything other than a StaticImageView with a non-recycled bitmap is ignored. The decoded
        // bitmap is copied as immutable before it is drawn or shown.
        if (view is StaticImageView && bitmap != null && !bitmap.isRecycled) {
            val bmp = bitmap.copy(bitmap.config, false)
            if (ThemeManager.isNightMode()) {
                val width: Float = bmp.width.toFloat()
                val height: Float = bmp.height.toFloat()
                // Drawing goes onto a fresh ARGB_8888 bitmap of the same size, which keeps the
                // border's transparency for the overlay step.
                val outBmp = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
                val paint = Paint()
                paint.isAntiAlias = true
                val canvas = Canvas(outBmp)
                canvas.save()
                canvas.drawBitmap(bmp, 0F, 0F, paint)
                paint.color = ContextCompat.getColor(view.context, ResourceIds3.color.black_alpha30)
                // SRC_ATOP paints the black_alpha30 color only where the border already has alpha.
                // Transparent areas around the frame therefore stay clear instead of turning into
                // a dark rectangle.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                canvas.drawRect(0F, 0F, width, height, paint)
                paint.xfermode = null
                view.setImageBitmap(outBmp)
            } else {
                view.setImageBitmap(bmp)
            }
        }
    }

    /**
     * Returns null when the fragment has no context or the resource yields nothing. mutate gives
     * this drawable its own state, so the tint does not spread to other drawables loaded from the
     * same resource. The tint color is resolved through ThemeUtils from colorId.
     */
    internal fun getTintedDrawable(@DrawableRes resId: Int, @ColorRes colorId: Int): Drawable? {
        val context = context
        var drawable: Drawable? = null
        if (context != null) {
            drawable = ContextCompat.getDrawable(context, resId)
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable.mutate())
                DrawableCompat.setTint(drawable, ThemeUtils.getColorById(context, colorId))
            }
        }
        return drawable
    }

    /**
     * Using the application context lets the toast show even after the dialog has lost its own
     * context.
     */
    internal fun showToast(messageRes: Int) {
        ToastHelper.showShort(BiliContext.application(), messageRes)
    }

    companion object
}
