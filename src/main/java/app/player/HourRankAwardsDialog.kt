/*
 * Shows a full-screen, transparent dialog for one hour-rank award. The award record arrives as a
 * serializable argument from newInstance, is read in onCreate, and bindViews fills the name,
 * content, face and rank images from it. onStart sizes the window, runs a scale-and-fade entrance
 * on contentLayout and starts a timer that plays the exit animation after the award's lifeCycle
 * seconds. The exit animation can be triggered by the timer, a tap on the content or a
 * configuration change, and it dismisses the dialog when it ends. onDestroyView cancels any
 * pending timer.
 */
package app.player

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHourRankAwards
import com.bilibili.norraria.videoliveplayer.ui.bindOptionalFragmentView
import com.bilibili.lib.image.ImageLoader

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.bili_live_dialog_hour_rank_awards.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

import tv.danmaku.android.log.BLog

class HourRankAwardsDialog : DialogFragment() {
    /**
     * Null until onCreate reads the arguments; every read of it uses a safe call, so without
     * arguments the views receive null values and the timer falls back to 3 seconds.
     */
    private var awards: NorraRiaHourRankAwards? = null
    /**
     * Holds the auto-dismiss timer so a repeated onStart can cancel the previous one and
     * onDestroyView can release it.
     */
    private var timerSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the bundle lacks this key, getSerializable gives null and the non-null cast
            // throws, so the dialog must be built through newInstance.
            awards = it.getSerializable(BUNDLE_KEY_DATA) as NorraRiaHourRankAwards
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_live_dialog_hour_rank_awards, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back press can cancel the dialog but touches outside cannot, so it closes only by
            // back, a tap on the content, the timer or a configuration change.
            setCanceledOnTouchOutside(false)
            setCancelable(true)
            window.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
            window.apply {
                val decorGroup = decorView as ViewGroup
                // the status bar view is removed from the dialog's window
                val status = decorGroup.findViewById<View>(R.id.bili_status_bar_view)
                // The removal happens only when a view with that id is present in this window's
                // decor; otherwise the decor is left unchanged.
                if (status != null) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i("gift_panel", "17")
                    }
                    decorGroup.removeView(status)
                }
            }
        }

        bindViews()
    }

    private fun bindViews() {
        textUserName.text = awards?.uname
        textContent.text = awards?.content

        ImageLoader.getInstance().loadImage(awards?.face, imgFace)
        // Both images load straight from the award record; rankDesc is passed to the loader as the
        // rank image source.
        ImageLoader.getInstance().loadImage(awards?.rankDesc, rankImg)
        // contentLayout is an optional binding, so the tap-to-close listener is attached only when
        // a view with R.id.content exists.
        contentLayout?.setOnClickListener { playExitAnimation() }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, stretching the window to fill the screen with a transparent
        // background so only the centred content shows.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            attributes = params
        }

        // Each start replays the entrance and restarts the countdown from its full length;
        // unsubscribing first keeps at most one timer pending.
        startEnterAnimation()
        timerSubscription?.unsubscribe()
        // Emits once after lifeCycle seconds, or after 3 seconds when the record or its lifeCycle
        // is null, and delivers on the main thread because the exit animation touches views.
        timerSubscription = Observable.timer(awards?.lifeCycle ?: 3L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A tap or rotation may already have closed the dialog before the timer fires, so
                // the exit animation plays only while it is still showing.
                if (dialog != null && dialog.isShowing) {
                    playExitAnimation()
                }
            }, DismissErrorAction)

    }

    /**
     * Error handler for the timer: it may log the failure, with the throwable when one is given,
     * and it does not dismiss the dialog.
     */
    private object DismissErrorAction : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                if (t == null) {
                    BLog.e(TAG, "dismisss dialog delay error")
                } else {
                    BLog.e(TAG, "dismisss dialog delay error", t)
                }
            }
        }
    }

    /**
     * contentLayout grows from 0.4 to 1.08 while fading from 0 to 1 over 500 ms, then eases from
     * 1.08 back to 1.0 over 400 ms, so the entrance lasts 900 ms with a short overshoot.
     */
    private fun startEnterAnimation() {
        val enterSet = AnimatorSet()
        val animScaleX = ObjectAnimator.ofFloat(contentLayout, View.SCALE_X, 0.4f, 1.08f)
        val animScaleY = ObjectAnimator.ofFloat(contentLayout, View.SCALE_Y, 0.4f, 1.08f)
        enterSet.duration = 500
        enterSet.interpolator = AccelerateDecelerateInterpolator()
        val alphaAnim = ObjectAnimator.ofFloat(contentLayout, View.ALPHA, 0f, 1f)
        enterSet.play(animScaleX).with(animScaleY).with(alphaAnim)

        val zoomOutSet = AnimatorSet()
        val zoomOutX = ObjectAnimator.ofFloat(contentLayout, View.SCALE_X, 1.08f, 1.00f)
        val zoomOutY = ObjectAnimator.ofFloat(contentLayout, View.SCALE_Y, 1.08f, 1.00f)
        zoomOutSet.duration = 400
        zoomOutSet.interpolator = AccelerateDecelerateInterpolator()
        zoomOutSet.play(zoomOutX).with(zoomOutY)

        // playSequentially starts zoomOutSet only after enterSet ends, so one start call runs both
        // phases in order.
        AnimatorSet().apply {
            playSequentially(enterSet, zoomOutSet)
            start()
        }
    }

    /**
     * Adds the dialog through its own transaction instead of DialogFragment.show; a call made
     * while the dialog is showing does nothing.
     */
    fun show(manager: FragmentManager?) {
        if (dialog != null && dialog.isShowing) return
        // An instance that is still added with a dialog that is not showing is dismissed before it
        // is added again under TAG.
        if (this.isAdded && dialog != null) {
            dialog.dismiss()
        }
        val transaction = manager?.beginTransaction()
        transaction?.add(this, TAG)
        // commitAllowingStateLoss lets the call go through after the host has saved its state, but
        // the addition is then lost if that state is restored.
        transaction?.commitAllowingStateLoss()
    }


    /************************************************************************
     * Dismiss
     */

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // A configuration change, such as rotation, closes the award with the exit animation
        // rather than keeping it on screen.
        playExitAnimation()
    }

    private fun playExitAnimation() {
        // Only startAnimation below sets this legacy animation, because the entrance uses property
        // animators, so extra triggers are ignored while the exit is attached.
        if (contentLayout != null && contentLayout?.animation == null) {
            val animExit = AnimationUtils.loadAnimation(context, R.anim.live_room_hour_awards_center_out)
            animExit?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Closing only when the animation ends keeps the content visible during the
                    // exit; allowing state loss avoids an exception if the host has already saved
                    // its state.
                    dismissAllowingStateLoss()
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })

            contentLayout?.startAnimation(animExit)
        }
    }

    override fun onDestroyView() {
        // Cancelling here stops a pending timer from calling playExitAnimation after the view is
        // gone.
        timerSubscription?.unsubscribe()
        timerSubscription = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "LiveRoomHourRankAwardsDialog"
        private const val BUNDLE_KEY_DATA = "bundle_key_data"

        /**
         * This is the only path shown that stores the award under BUNDLE_KEY_DATA, which onCreate
         * reads.
         */
        @JvmStatic
        fun newInstance(data: NorraRiaHourRankAwards): HourRankAwardsDialog {
            return HourRankAwardsDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_KEY_DATA, data)
                }
            }
        }
    }


    /************************************************************************
     * View finds
     */

    private val contentLayout: RelativeLayout? by bindOptionalFragmentView<RelativeLayout>(R.id.content)

}
