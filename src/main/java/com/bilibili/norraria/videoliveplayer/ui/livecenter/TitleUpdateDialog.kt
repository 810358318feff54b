/*
 * Shows a congratulation dialog for a newly obtained title and lets the user wear it with one tap.
 * newInstance stores the image URL, shimmer flag and title result in the fragment arguments.
 * onCreate reads them back, so they survive fragment re-creation, and onViewCreated fills the
 * views from them. The wear button sends a wear request for the title id and dismisses at once,
 * and toasts on the application context report the result. Showing and dismissing are wrapped so
 * neither throws once the fragment state is saved.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import app.player.LiveLog
import app.player.R
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleCombineResult
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog

/**
 * Do not call constructor
 */
class TitleUpdateDialog : DialogFragment() {
    /**
     * These keep their defaults when arguments is null, for example when the constructor is used
     * instead of newInstance.
     */
    private var titleResult: NorraRiaTitleCombineResult? = null
    private var shimmerEnabled: Boolean = false
    private var imgUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            titleResult = it.getParcelable("data")
            // A missing key gives an empty URL.
            imgUrl = it.getString("img_url", "")
            shimmerEnabled = it.getBoolean("shimmer", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_app_dialog_title_upgrade_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImageLoader.getInstance().loadImage(imgUrl, view.findViewById<StaticImageView>(R.id.img))
        if (shimmerEnabled) view.findViewById<ShimmerLayout>(R.id.shimmer_my).startShimmerAnimation()
        view.findViewById<TintTextView>(R.id.title_name).text = getString(R.string.live_center_title_factory_congratulations_title_name, titleResult?.mName)
        view.findViewById<TintTextView>(R.id.title_source).text = getString(R.string.live_center_title_factory_congratulations_title_source, titleResult?.mSource)
        // Comparing with false also catches a null titleResult. So the expiry line is hidden both
        // for a permanent title and when no data was passed, and only a non-null, non-permanent
        // result shows it.
        if (titleResult?.isForeverTitle() != false) {
            view.findViewById<TintTextView>(R.id.title_time).visibility = View.GONE
        } else {
            view.findViewById<TintTextView>(R.id.title_time).apply {
                text = getString(R.string.live_center_title_factory_congratulations_title_time, titleResult?.mExpireTime)
            }
        }
        // dismiss runs right after the request is sent, so the callback outlives the view. Its
        // toasts use the application context rather than the fragment's.
        view.findViewById<TintTextView>(R.id.wear_btn).setOnClickListener {
            wearTitle(titleResult?.mTitleId)
            dismiss()
        }
        view.findViewById<ImageView>(R.id.close)
                .setOnClickListener { dismiss() }
    }


    private fun wearTitle(title: String?) {
        // A null or empty id sends nothing, yet the dialog still closes.
        if (!TextUtils.isEmpty(title)) {
            LiveApiClient.getInstance().wearTitle(title, object : ApiCallback<List<Void>>() {
                override fun onDataSuccess(result: List<Void>?) {
                    ToastUtils.show(BiliContext.getApplication(), R.string.live_room_new_title_wear_success_toast, Toast.LENGTH_SHORT)
                }

                override fun onError(error: Throwable) {
                    ToastUtils.show(BiliContext.getApplication(), R.string.live_center_title_factory_title_wear_fail, Toast.LENGTH_SHORT)
                }

                // The callback's cancel state follows this fragment's detached state.
                override fun isCancel(): Boolean {
                    return this@TitleUpdateDialog.isDetached
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // The window wraps its content and sits centered over a half dim. Its background is made
        // transparent so only the inflated layout's own drawing shows.
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.5f)
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // Any exception from showing is swallowed, so callers never see a failed show. It is
        // logged only when the logger's level check passes.
        try {
            super.show(manager, tag)
        } catch (ex: Exception) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i("LiveTitleUpdateDialog", "show", ex)
            }
        }
    }

    override fun dismiss() {
        // The close and wear buttons both go through here. Allowing state loss keeps dismissal
        // from throwing after onSaveInstanceState.
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // view can be null at this point, and the stop is then skipped. It pairs with the start in
        // onViewCreated.
        view?.findViewById<ShimmerLayout>(R.id.shimmer_my)?.stopShimmerAnimation()
    }

    companion object {
        /**
         * Builds the dialog with each value stored under the key that onCreate reads.
         */
        fun newInstance(url: String, shimmer: Boolean, data: NorraRiaTitleCombineResult): TitleUpdateDialog {
            val dialog = TitleUpdateDialog()
            dialog.arguments = Bundle().apply {
                putString("img_url", url)
                putBoolean("shimmer", shimmer)
                putParcelable("data", data)
            }
            return dialog
        }
    }
}
