/*
 * An image button that swaps its icon for a share-platform icon whenever the view model's title
 * holds a real channel. It plays a 320 ms shrink, then shows the new icon with an endless
 * breathing scale. A click shrinks the icon away and restores the original drawable. A
 * switch_video event either resets the icon or clears the click state. While a channel icon is
 * shown, the view pins its measured size, image matrix and drawable bounds, so the swap does not
 * change layout. Observers are registered on attach and removed on detach, both against the
 * hosting FragmentActivity.
 */
package tv.danmaku.biliplayer.features.share

import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder
import com.bilibili.magicasakura.widgets.TintImageView
import java.lang.ref.WeakReference
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel

class ShareIconView : TintImageView {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    // Looping animation of the channel icon, restarted when the view is attached again.
    var keepAnimation: Animation? = null
    // Disappear animation, created lazily and shared by showChannel and the click handler.
    private var disappearAnimation: ScaleAnimation? = null

    /**
     * Set only when the showChannel swap finishes; cleared by a click and by resetIcon.
     * getShareChannel reports "default" while it is false.
     */
    private var channelSet: Boolean = false
    /**
     * Once set by a click, ChannelObserver ignores new channels until finishClick clears it on the
     * next switch_video payload.
     */
    private var clicked: Boolean = false
    /**
     * The drawable the view had before the first channel swap; restoreDrawable puts it back.
     */
    private var originalDrawable: Drawable? = null

    /**
     * Non-null only while applyDrawable swaps drawables, which is the window in which
     * requestLayout is suppressed.
     */
    private var savedBounds: Rect? = null
    private val savedMatrix = Matrix()

    /**
     * Size captured at swap time; onMeasure forces it exactly while fixedSize is true, and
     * restoreDrawable releases it.
     */
    private var fixedWidth: Int = 0
    private var fixedHeight: Int = 0
    private var fixedSize: Boolean = false

    private val channelObserver: ChannelObserver
    private val playStateObserver: PlayStateObserver
    var extOnClickListener: View.OnClickListener? = null

    init {
        channelObserver = ChannelObserver(this)
        playStateObserver = PlayStateObserver(this)

        // Clicks run the external listener, then let a shown channel icon disappear.
        super.setOnClickListener { v ->
            extOnClickListener?.onClick(v)
            // Captured before channelSet is cleared, since the disappear effect should only run if
            // a channel icon was showing.
            val wasChannelSet = channelSet
            clicked = true
            channelSet = false
            if (wasChannelSet) {
                // Stop any running playback (breathing) animation before disappearing.
                this@ShareIconView.animation?.cancel()
                getDisappearAnimation().setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        animation?.cancel()
                        // The icon shrinks to scale 0, then the original drawable returns with a
                        // single 100 ms grow from 0.85 to 1.
                        val scaleAnimation = ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f)
                        scaleAnimation.duration = 100L
                        scaleAnimation.repeatCount = 0
                        if (originalDrawable != null) {
                            restoreDrawable()
                        }
                        this@ShareIconView.startAnimation(scaleAnimation)
                    }

                    override fun onAnimationStart(animation: Animation?) {}
                })
                this@ShareIconView.startAnimation(getDisappearAnimation())
            }
        }
    }

    /**
     * A switch without a click since the last one resets the icon; a switch after a click only
     * clears the flag, because the click already restored the drawable.
     */
    private fun finishClick() {
        if (!clicked) {
            resetIcon()
        }
        clicked = false
    }

    /**
     * Nothing happens if the share menu gives no item or no icon. Otherwise resetIcon runs first,
     * then the shrink plays, and the new icon is applied only when the shrink ends.
     */
    private fun showChannel(channel: String) {
        val item = ShareMenuBuilder.createItem(context, channel)
        if (item?.icon != null) {
            // The disappear animation is shared, so this listener replaces the one a click
            // installed. Whichever sets it last decides what runs on the animation's end.
            getDisappearAnimation().setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    animation?.cancel()
                    val scaleAnimation = ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    // 920 ms each way with REVERSE and INFINITE, so the icon keeps pulsing between
                    // 0.85 and 1 until it is cancelled or cleared.
                    scaleAnimation.duration = 920
                    scaleAnimation.repeatCount = Animation.INFINITE
                    scaleAnimation.repeatMode = Animation.REVERSE
                    applyDrawable(item.icon)
                    this@ShareIconView.startAnimation(scaleAnimation)
                    keepAnimation = scaleAnimation
                    channelSet = true
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            resetIcon()
            this@ShareIconView.startAnimation(getDisappearAnimation())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val context = context
        if (context is FragmentActivity) {
            val viewModel = PlayerUgcVideoViewModel.getViewModel(context)
            if (viewModel != null) {
                viewModel.title?.let {
                    it.observe(context, channelObserver)
                }
            }
            EventBusModel.observe(context, "switch_video", playStateObserver)
        }
        // The breathing animation is restarted only if a channel is still shown, so a view
        // re-attached after reset stays still.
        val animation = keepAnimation
        if (animation != null && channelSet) {
            clearAnimation()
            this@ShareIconView.startAnimation(animation)
        }
    }

    override fun onDetachedFromWindow() {
        // Stop the looping animation so it cannot linger once the view leaves the window.
        clearAnimation()
        super.onDetachedFromWindow()
        val context = context
        if (context is FragmentActivity) {
            val viewModel = PlayerUgcVideoViewModel.getViewModel(context)
            if (viewModel != null) {
                viewModel.title?.removeObserver(channelObserver)
            }
            EventBusModel.removeObserver(context, "switch_video", playStateObserver)
        }
    }

    /**
     * Scales from 1 to 0 around the view's center over 320 ms. It is built once and reused by both
     * the click path and the channel path.
     */
    private fun getDisappearAnimation(): Animation {
        if (disappearAnimation == null) {
            disappearAnimation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            disappearAnimation!!.duration = 320L
            disappearAnimation!!.repeatCount = 0
        }
        return disappearAnimation!!
    }

    /**
     * Outside callers only replace extOnClickListener; the internal click handler from init stays
     * in place.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        extOnClickListener = l
    }

    private fun applyDrawable(drawable: Drawable?) {
        if (drawable != null) {
            // The first swap stores the current drawable as originalDrawable. Later swaps reuse
            // that original's bounds, so every channel icon takes the original's placement.
            val current = originalDrawable
            if (current != null) {
                savedBounds = Rect(current.bounds)
            } else {
                val drawable2 = this@ShareIconView.drawable
                if (drawable2 != null) {
                    originalDrawable = drawable2
                    savedBounds = Rect(drawable2.getBounds())
                }
            }
        }
        // Width, height and image matrix are read before setImageDrawable, then the matrix is
        // re-applied and the size frozen, keeping the new icon where the old one was.
        fixedWidth = width
        fixedHeight = height
        savedMatrix.set(imageMatrix)
        super.setImageDrawable(drawable)
        if (savedBounds != null) {
            drawable?.bounds = savedBounds
            savedBounds = null
        }
        imageMatrix.set(savedMatrix)
        fixedSize = true
    }

    private fun restoreDrawable() {
        val od = originalDrawable
        if (od != null) {
            super.setImageDrawable(od)
            fixedSize = false
        }
    }

    private fun resetIcon() {
        // Stop the running animation before restoring the original drawable.
        animation?.cancel()
        restoreDrawable()
        channelSet = false
    }

    /**
     * Skipped during applyDrawable's swap, when savedBounds is non-null, so replacing the drawable
     * does not re-lay out the view.
     */
    override fun requestLayout() {
        if (savedBounds == null) {
            super.requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (fixedSize) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Returns "default" when no channel icon is shown, "0" when the context is not a
     * FragmentActivity, and otherwise the view model's title converted by
     * ShareServiceHelper.media2Channel.
     */
    fun getShareChannel(): String {
        if (!channelSet) {
            return "default"
        }
        val context = context
        return if (context is FragmentActivity) {
            val viewModel = PlayerUgcVideoViewModel.getViewModel(context)
            ShareServiceHelper.media2Channel(viewModel?.title?.value)
        } else "0"
    }

    fun isChannelSet(): Boolean {
        return channelSet
    }

    /**
     * Holds the view weakly, so the LiveData's reference to the observer does not keep the view
     * reachable. A null or "default" channel resets the icon; any other channel is shown unless a
     * click is pending.
     */
    class ChannelObserver(button: ShareIconView) : Observer<String> {

        private val viewRef: WeakReference<ShareIconView> = WeakReference(button)

        override fun onChanged(channel: String?) {
            val button = viewRef.get()
            if (channel == null || TextUtils.equals(channel, "default")) {
                if (button != null) {
                    button.resetIcon()
                }
            } else {
                if (button != null && !button.clicked) {
                    button.showChannel(channel)
                }
            }
        }
    }

    /**
     * Holds the view weakly; a null payload is ignored.
     */
    class PlayStateObserver(button: ShareIconView) : Observer<PlayerViewModel.EventBusPayload> {

        private val viewRef: WeakReference<ShareIconView> = WeakReference(button)

        override fun onChanged(busPayload: PlayerViewModel.EventBusPayload?) {
            val button = viewRef.get()
            // A payload on switch_video is a switch: it ends the click state.
            if (button != null && busPayload != null) {
                button.finishClick()
            }
        }
    }

    companion object
}
