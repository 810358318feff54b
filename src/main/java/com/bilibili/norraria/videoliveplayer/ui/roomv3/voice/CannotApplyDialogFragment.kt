/*
 * Shows a centred dialog saying a voice connection request cannot be made, with a title chosen by
 * reject type and the reason text passed in. newInstance packs both values into the fragment
 * arguments, onCreate reads them back, and onViewCreated binds them to the inflated views. The
 * close button or any configuration change dismisses the dialog.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.DensityUtils
import app.player.R
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment

/**
 * Dialog telling the user that a voice connection can't be requested now, with the reject reason.
 */
class CannotApplyDialogFragment : LiveRoomDialogFragment(), View.OnClickListener, LogTagProvider {

    /**
     * Backs getCachedView, keyed by view id; onDestroyView clears it so views from a destroyed
     * hierarchy are not returned.
     */
    private var viewCache: MutableMap<Int, View?>? = null
    companion object {
        /**
         * Keeping the values in arguments lets them be read again when the system recreates the
         * fragment.
         */
        fun newInstance(rejectType: Int, reason: String): CannotApplyDialogFragment {
            val bundle = Bundle().apply {
                putInt("REJECT_TYPE", rejectType)
                putString("REJECT_REASON", reason)
            }
            return CannotApplyDialogFragment().apply {
                this.arguments = bundle
            }
        }
    }

    /**
     * 1 selects the "can not apply now" title; any other value, including this default 2, selects
     * the remind title.
     */
    private var rejectType: Int = 2

    private lateinit var rejectReason: String

    private lateinit var titleView: TextView
    private lateinit var closeButton: TextView
    private lateinit var reasonView: TextView

    override fun getLogTag(): String {
        return "LiveVoiceCanNotApplyFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fallback applies only when there are no arguments; a bundle without the key gives 0
        // from getInt, which also takes the else title.
        rejectType = arguments?.getInt("REJECT_TYPE") ?: 2
        rejectReason = arguments?.getString("REJECT_REASON") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_live_fragment_voice_can_not_apply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.title)
        closeButton = view.findViewById(R.id.i_know)
        reasonView = view.findViewById(R.id.reason_content)

        closeButton.setOnClickListener(this)

        titleView.setText(when (rejectType) {
            1 -> R.string.live_voice_can_not_apply_now
            else -> R.string.live_voice_can_not_remind_now
        })

        reasonView.text = rejectReason

        closeButton.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.run {
            // Width is nine tenths of the screen, divided before multiplying, so 1085 px gives
            // 1085 / 10 * 9 = 972 px; height is fixed at 170 dp.
            setLayout(DensityUtils.getScreenWidth(context) / 10 * 9,
                    DensityUtils.dipToPx(context, 170f))
            setDimAmount(.4f)
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The dialog is closed rather than resized when rotation or another configuration change
        // arrives.
        dismissAllowingStateLoss()
    }


    override fun onClick(v: View?) {
        if (v == closeButton) {
            dismissAllowingStateLoss()
        }
    }

    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        // A cached null also counts as a miss, so a missing id is searched again on each call;
        // before the view exists this returns null.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
