/*
 * Shows a full-screen dialog announcing a newly granted title, with buttons to wear it or close
 * it. newInstance packs a NorraRiaRoomNewTitle's fields into the arguments Bundle. onCreate
 * fetches the shared LiveRoomUserViewModel from the root view model map and unpacks those
 * arguments into fields. onCreateView inflates the layout, wires listeners and fills the views
 * from those fields. onStart sizes the window and starts the shimmer only for colorful titles, and
 * onStop stops it. The back key, close icon and wear button all end in the overridden dismiss,
 * which also tells the view model the dialog is gone.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user


import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewTitle
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

class LiveRoomNewTitleDialog : LiveRoomDialogFragment() {
    /**
     * Set in onCreate, which throws if the root view model map holds no LiveRoomUserViewModel, so
     * every later use can assume it is present.
     */
    private lateinit var mUserViewModel: LiveRoomUserViewModel

    private lateinit var mContentView: ViewGroup
    private lateinit var mIvClose: ImageView
    private lateinit var mIvPic: StaticImageView
    private lateinit var mTvSource: TextView
    private lateinit var mTvName: TextView
    private lateinit var mTvWear: TextView
    private lateinit var mTvValidityPriod: TextView
    private lateinit var mSlShimmer: ShimmerLayout

    // 头衔名字
    private var name: String = ""
    // 头衔图片url
    private var mobilePicUrl: String = ""
    // 来源
    private var description: String = ""
    // 有效期
    private var expireTime: String = ""
    // 头衔ID
    private var titleId: String = ""
    // 是否为动态头衔 1:是
    private var colorful: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java]
        // Failing here surfaces a missing view model at creation rather than as an uninitialized
        // lateinit error at the first click or dismiss.
        if (model !is LiveRoomUserViewModel) {
            throw IllegalStateException(LiveRoomUserViewModel::class.java.name + " was not injected !")
        }
        mUserViewModel = model

        // With no arguments every field keeps its default, so the dialog shows blank text, loads
        // no image and never shimmers.
        val args = arguments
        if (args != null) {
            name = args.getString(NAME, "")
            mobilePicUrl = args.getString(MOBILE_PIC_URL, "")
            description = args.getString(DESCRIPTION, "")
            expireTime = args.getString(EXPIRE_TIME, "")
            titleId = args.getString(TITLE_ID, "")
            // getInt returns 0 for a missing key, which onStart treats as a static title.
            colorful = args.getInt(COLOR_FUL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.bili_app_fragment_live_room_new_title, container, false) as ViewGroup
        // bindViews must run first, because setupListeners and bindData both read the lateinit
        // views and would throw if they were still unset.
        bindViews(mContentView)
        setupListeners()
        bindData()
        return mContentView
    }

    private fun bindViews(container: ViewGroup) {
        mIvClose = container.findViewById(R.id.iv_close)
        mIvPic = container.findViewById(R.id.iv_title_pic)
        mTvSource = container.findViewById(R.id.tv_source)
        mTvName = container.findViewById(R.id.tv_title)
        mTvWear = container.findViewById(R.id.tv_wear)
        mTvValidityPriod = container.findViewById(R.id.tv_validity_period)
        mSlShimmer = container.findViewById(R.id.sl_shimmer)
    }

    private fun setupListeners() {
        // The back key is routed through closeDialog, and so through the overridden dismiss that
        // notifies the view model; returning true consumes it, and other keys fall through.
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeDialog()
                true
            } else {
                false
            }
        })

        mIvClose.setOnClickListener { dismiss() }

        mTvWear.setOnClickListener {
            // Sends the stored titleId, which is empty if the arguments lacked it, then closes.
            mUserViewModel.wearTitle(titleId)
            dismiss()
        }
    }

    private fun bindData() {
        mTvName.text = name
        val source = getString(R.string.live_room_new_title_source)
        // The resource strings are format templates; description and expireTime are filled into
        // them, so an empty value leaves only the surrounding template text.
        mTvSource.text = String.format(source, description)
        val validityPeriod = getString(R.string.live_room_new_title_validity_period)
        mTvValidityPriod.text = String.format(validityPeriod, expireTime)
        // An empty URL skips loading entirely, leaving the image view as the layout defines it.
        if (!TextUtils.isEmpty(mobilePicUrl)) ImageLoader.getInstance().loadImage(mobilePicUrl, mIvPic)
    }

    override fun onStart() {
        super.onStart()
        val d: Dialog = dialog
        val window = d.window
        if (window != null) {
            // The full-screen window has no system dim; the background colour resource supplies
            // the shade instead, with content centred.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            window.setDimAmount(0.0f)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawableResource(R.color.live_card_shadow_black)
        }
        // Only the value 1 starts the shimmer; 0, the default, and every other value leave the
        // title static.
        if (colorful == 1) {
            mSlShimmer.startShimmerAnimation()
        }
    }

    private fun closeDialog() {
        dismiss()
    }

    override fun dismiss() {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // state is saved; the view model is told in either case.
        super.dismissAllowingStateLoss()
        mUserViewModel.onTitleDialogDismissed()
    }

    override fun onStop() {
        // Stopped unconditionally, which also covers a shimmer that was never started.
        mSlShimmer.stopShimmerAnimation()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The keys are shared by newInstance and onCreate, so both sides must use the same constant
     * for each value to round-trip.
     */
    companion object {
        // 头衔名字
        private const val NAME = "NAME"
        // 头衔图片url
        private const val MOBILE_PIC_URL = "MOBILE_PIC_URL"
        // 来源
        private const val DESCRIPTION = "DESCRIPTION"
        // 有效期
        private const val EXPIRE_TIME = "EXPIRE_TIME"
        // 头衔ID
        private const val TITLE_ID = "TITLE_ID"
        // 是否为动态头衔 1:是
        private const val COLOR_FUL = "COLOR_FUL"

        @JvmStatic
        fun newInstance(newTitle: NorraRiaRoomNewTitle): LiveRoomNewTitleDialog {
            val fragment = LiveRoomNewTitleDialog()
            val args = Bundle()
            args.putString(NAME, newTitle.mName)
            args.putString(MOBILE_PIC_URL, newTitle.mMobilePicUrl)
            args.putString(DESCRIPTION, newTitle.mDescription)
            args.putString(EXPIRE_TIME, newTitle.mExpireTime)
            args.putString(TITLE_ID, newTitle.mTitleId)
            args.putInt(COLOR_FUL, newTitle.mColorful)
            fragment.arguments = args
            return fragment
        }
    }
}
