/*
 * Shows a bottom-anchored notice dialog whose title, content and button text come from fragment
 * arguments, with a landscape or vertical layout. newInstance packs the arguments, onCreate copies
 * them into fields, and onCreateView and onViewCreated use those fields to pick the layout and
 * fill the texts. Tapping the button either shows a teenager-mode toast or asks the hybrid view
 * model to open the guard panel, reports the click and dismisses. Tapping outside the content area
 * or changing configuration also dismisses it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ResourceIds6
import app.player.TeenagerModeManager
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GuardBannerParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.jumpFromParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.subareaParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.utils.romadpter.NavBarHelper
import com.bilibili.norraria.videoliveplayer.ui.requireView

class BuyGuardNoticeDialog : LiveRoomDialogFragment() {

    /**
     * The bundle keys written here must match the keys read back in onCreate.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(
            isLand: Boolean, title: String?, content: String?, button: String?
        ): BuyGuardNoticeDialog {
            val dialog = BuyGuardNoticeDialog()
            val args = Bundle()
            args.putBoolean("is_land", isLand)
            args.putString("title", title)
            args.putString("content", content)
            args.putString("button", button)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The fields default to empty strings so that an empty value leaves the layout's own text in
     * place in onViewCreated.
     */
    private var isLand: Boolean = false
    private var title: String = ""
    private var content: String = ""
    private var button: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString with a default also returns "" when a null was stored, so a null title passed
        // to newInstance becomes "".
        arguments?.apply {
            isLand = getBoolean("is_land", false)
            title = getString("title", "")
            content = getString("content", "")
            button = getString("button", "")
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        dialog.window?.apply {
            // Copies the host activity's window flags, such as fullscreen, onto the dialog window;
            // passing the flags as their own mask only turns those bits on and leaves the others
            // alone.
            val flags = activity?.window?.attributes?.flags
            if (flags != null) {
                setFlags(flags, flags)
            }
            // On KITKAT and later the window has no dim, spans the full width, has a transparent
            // background and sits at the bottom of the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setDimAmount(0f)
                val w = WindowManager.LayoutParams.MATCH_PARENT
                val h = WindowManager.LayoutParams.WRAP_CONTENT
                setLayout(w, h)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is chosen once from isLand; both layouts must contain content, button, root
        // and container views, and the vertical one also needs title.
        return if (isLand) {
            inflater.inflate(ResourceIds6.layout2.bili_live_dialog_buy_guard_notice_land, container, false)
        } else {
            inflater.inflate(ResourceIds6.layout2.bili_live_dialog_buy_guard_notice_vertical, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The helper calls requireView, which works here because the view has already been
        // returned by onCreateView.
        adjustPaddingForNavBar()
        if (isLand) {
            // Landscape joins title and content into the content view only when both are
            // non-empty; otherwise the layout text stays unchanged.
            if (title.isNotEmpty() && content.isNotEmpty()) {
                view.findViewById<TextView>(ResourceIds6.id.content).text = title + content
            }
        } else {
            if (title.isNotEmpty()) {
                view.findViewById<TextView>(ResourceIds6.id.title).text = title
            }
            if (content.isNotEmpty()) {
                view.findViewById<TextView>(ResourceIds6.id.content).text = content
            }
        }
        if (button.isNotEmpty()) {
            view.findViewById<TextView>(ResourceIds6.id.button).text = button
        }
        view.findViewById<TextView>(ResourceIds6.id.button).setOnClickListener {
            // In restricted teenager mode only the toast is shown and the dialog stays open.
            if (TeenagerModeManager.getInstance().isRestricted("live")) {
                rootViewModel.showToast(ResourceIds6.string.live_teenagers_mode_limit_tips)
            } else {
                // The hybrid view model must already be in the root view model's map; if it is
                // missing, the click throws instead of failing silently.
                val model = rootViewModel.viewModelMap.get(LiveRoomHybridViewModel::class.java)
                if (model !is LiveRoomHybridViewModel) {
                    throw IllegalStateException(LiveRoomHybridViewModel::class.java.name + " was not injected !")
                }
                model.openGuardPanelEvent.setValueSafely(
                    GuardBannerParams(source = 8)
                )
                // area_id falls back to 0 while the room init info has not loaded.
                LiveEventReporter.reportCommonEvent(
                    "room_ship_prompt_click", rootViewModel.buildReporterMap(
                        roomIdParams,
                        subareaParams,
                        jumpFromParams,
                        roomStatusParams,
                        screenStatusParams
                    ).addParams("area_id", rootViewModel.roomData.roomInitInfo.value?.parentAreaId ?: 0)
                )
                dismissAllowingStateLoss()
            }
        }
        // A tap on the root, the area around the content, dismisses the dialog.
        view.findViewById<RelativeLayout>(ResourceIds6.id.root).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Swallows clicks on the content so they don't reach the root, which dismisses the dialog
        view.findViewById<ConstraintLayout>(ResourceIds6.id.container).setOnClickListener(EmptyClickListener)
    }

    /**
     * The layout and padding depend on the orientation captured at creation, so the dialog closes
     * instead of re-laying itself out.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    /**
     * A no-op listener that only marks the container as clickable.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * Vertical mode only: pads the root 15dp on each side and 60dp plus the navigation bar height
     * at the bottom, so the content clears the bar. For example, if 60dp converts to 120px and the
     * bar is 96px, the bottom padding is 216px.
     */
    private fun adjustPaddingForNavBar() {
        if (!isLand && activity != null) {
            val navBarHelper = NavBarHelper()
            if (navBarHelper.hasNavigationBar(activity!!)) {
                requireView().findViewById<RelativeLayout>(ResourceIds6.id.root).setPadding(
                    DensityUtils2.dpToPx(activity!!, 15f), 0, DensityUtils2.dpToPx(activity!!, 15f),
                    DensityUtils2.dpToPx(activity!!, 60f) + navBarHelper.getNavigationBarHeight(activity!!)
                )
            }
        }
    }

}
