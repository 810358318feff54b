/*
 * Shows a bouncing guard-purchase badge in a transparent, non-cancelable dialog and reports back
 * to `LiveRoomAnimViewModel` once the dialog is gone. `newInstance` puts the vip type into the
 * arguments. `onCreate` reads it back, and `bindView` turns it into an icon and starts the bounce
 * animation. The dialog closes when the image is tapped, or 1500 ms after the animation ends.
 * Either way `onDismiss` calls `onGuardAnimationEnd`.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.ImageView
import app.player.HandlerFactory
import app.player.OverlayPermissionHelper
import app.player.R
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment

class BuyGuardEffectDialogFragment : LiveRoomDialogFragment(), LogTagProvider {

    companion object {
        private var VIP_TYPE_KEY = "vip_type"
        /**
         * The type travels in the fragment arguments so that `onCreate` can read it, rather than
         * being set on a field directly.
         */
        fun newInstance(vipType: Int): BuyGuardEffectDialogFragment {
            val args = Bundle()
            args.putInt(VIP_TYPE_KEY, vipType)
            val fragment = BuyGuardEffectDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Used as-is when no arguments exist; 3 selects the captain icon.
     */
    private var vipType = 3
    override fun getLogTag(): String {
        return "LiveBuyGuardEffectDialogFragmentV3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            val args = arguments
            // If the key is absent, `getInt` yields 0, which `getVipIconRes` maps to resource 0.
            vipType = args!!.getInt(VIP_TYPE_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        // With cancel disabled, back presses and outside touches do not close the dialog; only the
        // image tap or the delayed dismiss do.
        isCancelable = false
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window type is picked by SDK range only when overlay drawing is allowed: 19–22
            // uses `TYPE_TOAST`, 23–25 uses `TYPE_SYSTEM_ALERT`, and 26 and above use
            // `TYPE_APPLICATION_OVERLAY`. For example, SDK 24 gets `TYPE_SYSTEM_ALERT`.
            if (OverlayPermissionHelper.canDrawOverlays() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                        window.setType(WindowManager.LayoutParams.TYPE_TOAST)
                    }
                    in Build.VERSION_CODES.M..Build.VERSION_CODES.N_MR1 -> {
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    }
                    else -> {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    }
                }
            }
        }
        val view = inflater.inflate(R.layout.bili_app_fragment_buy_guard_success_view, container)
        bindView(view)
        return view
    }

    private fun bindView(view: View) {
        val vipTypeImage = getVipIconRes()
        val viewImage = view.findViewById(R.id.image) as ImageView
        viewImage.setImageResource(vipTypeImage)
        viewImage.setOnClickListener {
            dismiss()
        }
        var btAnim = AnimationUtils.loadAnimation(context, R.anim.live_bounce)
        // With amplitude 0.5 and frequency 20, the curve starts at 0. At t=1 it gives about 1 −
        // e^−2·cos(20) ≈ 1 − 0.135·0.408 ≈ 0.945.
        var bounce = BounceInterpolator(0.5, 20.0)
        btAnim.setInterpolator(bounce)
        btAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // `dismissAllowingStateLoss` is used because this runs 1.5 s later, possibly after
                // the activity has saved its state.
                HandlerFactory.getHandler(0).postDelayed(Runnable {
                    dismissAllowingStateLoss()
                }, 1500)

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        viewImage.startAnimation(btAnim)

    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Throws if `LiveRoomAnimViewModel` is not registered in the root view model.
        val animationViewModel: LiveRoomAnimViewModel = rootViewModel.viewModelMap[LiveRoomAnimViewModel::class.java] as? LiveRoomAnimViewModel
                ?: throw IllegalStateException("${LiveRoomAnimViewModel::class.java.name} was not injected !")
        animationViewModel.onGuardAnimationEnd()
    }


    private fun getVipIconRes(): Int {
        // 1 maps to governor, 2 to admiral and 3 to captain; any other value returns 0.
        return when (vipType) {
            1 -> {
                R.drawable.ic_live_vip3_governor
            }
            2 -> {
                R.drawable.ic_live_vip2_admiral
            }
            3 -> {
                R.drawable.ic_live_vip1_captain
            }
            else -> 0
        }
    }

    class BounceInterpolator : Interpolator {
        private var amplitude = 1.0
        private var frequency = 10.0

        constructor(amplitude: Double, frequency: Double) {
            this.amplitude = amplitude
            this.frequency = frequency
        }

        /**
         * Computes 1 − e^(−t/amplitude)·cos(frequency·t). The value starts at 0 and swings around
         * 1, and the swings shrink as t grows.
         */
        override fun getInterpolation(time: Float): Float {
            return (-1 * Math.pow(Math.E, -time / amplitude) *
                    Math.cos(frequency * time) + 1).toFloat()
        }
    }

}
