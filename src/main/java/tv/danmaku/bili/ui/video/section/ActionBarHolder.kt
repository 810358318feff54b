/*
 * Runs a row of video action buttons (like, dislike, coin, favorite and share), showing their
 * counts and tinted icons and forwarding taps to a VideoDetailView listener. bindViews must run
 * first to look up the views and register this holder as click, long-click, touch and progress
 * listener; bindData then fills them from a BiliVideoDetail. A long press on the like frame starts
 * the coin and favorite rings. The coin ring's progress callback or a lifted finger then decides
 * whether the triple action completes or is cancelled, and longPressed carries state between
 * onLongClick and onTouch. A share prompt animation and a tooltip popup can also be shown, and
 * release or a share tap tears them down.
 */
package tv.danmaku.bili.ui.video.section

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.player.AppResources13
import app.player.HandlerFactory
import app.player.ToastHelper
import app.player.VideoDetailView
import com.bilibili.base.PreferenceStore
import com.bilibili.lib.account.BiliAccount
import kotlin.jvm.JvmStatic
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.CountFormatter
import tv.danmaku.bili.ui.video.helper.LoginNavigator as LoginChecker
import tv.danmaku.bili.ui.video.helper.SharePopupHelper
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.biliplayer.features.share.ShareIconView
import tv.danmaku.biliplayer.view.RingProgressBar

/**
 * itemView is the root every findViewById in bindViews searches under and the context source for
 * strings, toasts and popups.
 */
class ActionBarHolder(private var itemView: View, private val actionListener: VideoDetailView?) : View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, RingProgressBar.ProgressListener {
    private var likeFrame: View? = null
    private var likeCount: TextView? = null
    private var likeIcon: ImageView? = null
    private var dislikeFrame: View? = null
    private var dislikeCount: TextView? = null
    private var dislikeIcon: ImageView? = null
    private var coinFrame: View? = null
    private var coinCount: TextView? = null
    private var coinIcon: ImageView? = null
    private var coinProgress: RingProgressBar? = null
    private var favoriteFrame: View? = null
    private var favoriteCount: TextView? = null
    private var favoriteIcon: ImageView? = null
    private var favoriteProgress: RingProgressBar? = null
    private var shareFrame: View? = null
    private var shareCount: TextView? = null
    private var shareIcon: View? = null
    /**
     * Detail from the last non-null bindData; onLongClick reads it to decide whether like, coin
     * and favorite are all already done.
     */
    private var videoDetail: BiliVideoDetail? = null
    /**
     * Built lazily by the first showSharePrompt and reused afterwards, so listeners attach to the
     * same instance.
     */
    private var promptAnimator: AnimatorSet? = null
    /**
     * Popup from the last showTooltip; the delayed runnable, a share tap or release dismisses it.
     */
    private var tipPopup: PopupWindow? = null
    /**
     * Counts plays of the share prompt; showSharePrompt sets it to 1 and the end listener raises
     * it until it reaches 3.
     */
    private var playCount: Int = 0
    /**
     * Set by onLongClick and cleared on the next up or cancel in onTouch, so a lift only cancels
     * rings that a long press started.
     */
    private var longPressed: Boolean = false

    fun getPromptAnimator(): AnimatorSet? {
        return this.promptAnimator
    }

    fun getTipPopup(): PopupWindow? {
        return this.tipPopup
    }

    fun setPlayCount(count: Int) {
        this.playCount = count
    }

    fun getPlayCount(): Int {
        return this.playCount
    }

    private fun isAnimating(): Boolean {
        // False when the prompt has never been created.
        return this.promptAnimator?.isRunning ?: false
    }

    /**
     * Fields stay null until this runs, so it must precede bindData; a view missing from the
     * layout stays null and later safe calls skip it silently.
     */
    fun bindViews() {
        this.likeFrame = this.itemView.findViewById(AppResources13.IdRes2.frame1)
        this.likeCount = this.itemView.findViewById(AppResources13.IdRes2.recommend_num) as TextView?
        this.likeIcon = this.itemView.findViewById(AppResources13.IdRes2.recommend_icon) as ImageView?
        this.dislikeFrame = this.itemView.findViewById(AppResources13.IdRes2.frame6)
        this.dislikeCount = this.itemView.findViewById(AppResources13.IdRes2.dislike_num) as TextView?
        this.dislikeIcon = this.itemView.findViewById(AppResources13.IdRes2.dislike_icon) as ImageView?
        this.coinFrame = this.itemView.findViewById(AppResources13.IdRes2.frame2)
        this.coinCount = this.itemView.findViewById(AppResources13.IdRes2.coin_num) as TextView?
        this.coinIcon = this.itemView.findViewById(AppResources13.IdRes2.coin_icon) as ImageView?
        this.coinProgress = this.itemView.findViewById(AppResources13.IdRes2.coin_progress) as RingProgressBar?
        this.favoriteFrame = this.itemView.findViewById(AppResources13.IdRes2.frame3)
        this.favoriteCount = this.itemView.findViewById(AppResources13.IdRes2.favorite_num) as TextView?
        this.favoriteIcon = this.itemView.findViewById(AppResources13.IdRes2.favorite_icon) as ImageView?
        this.favoriteProgress = this.itemView.findViewById(AppResources13.IdRes2.favorite_progress) as RingProgressBar?
        this.shareFrame = this.itemView.findViewById(AppResources13.IdRes2.frame5)
        this.shareCount = this.itemView.findViewById(AppResources13.IdRes2.share_num) as TextView?
        this.shareIcon = this.itemView.findViewById(AppResources13.IdRes2.share_icon)
        // Only the like frame gets long-click and touch listeners, so the triple gesture can only
        // start there.
        this.likeFrame?.setOnClickListener(this)
        this.likeFrame?.setOnLongClickListener(this)
        this.likeFrame?.setOnTouchListener(this)
        this.dislikeFrame?.setOnClickListener(this)
        this.coinFrame?.setOnClickListener(this)
        this.favoriteFrame?.setOnClickListener(this)
        this.shareFrame?.setOnClickListener(this)
        this.shareIcon?.setOnClickListener(this)
        // Only the coin ring reports progress; the favorite ring runs alongside it, but its
        // completion is not observed.
        this.coinProgress?.setOnProgressListener(this)
    }

    /**
     * Null data is ignored and the previous state stays shown; non-null data of another type fails
     * the cast with ClassCastException.
     */
    fun bindData(data: Any?) {
        if (data != null) {
            this.videoDetail = data as BiliVideoDetail
            val context = this.itemView.context
            this.likeCount?.text = CountFormatter.formatCount(VideoDetailUtils.getLikes(this.videoDetail), context.getString(AppResources13.StringRes2.action_like))
            setActionIcon(context, this.likeIcon, AppResources13.DrawableRes2.ugcvideo_ic_like, VideoDetailUtils.isLiked(this.videoDetail))
            // Dislike shows a fixed label rather than a count.
            this.dislikeCount?.text = context.getString(AppResources13.StringRes2.action_dislike)
            setActionIcon(context, this.dislikeIcon, AppResources13.DrawableRes2.ugcvideo_ic_dislike, VideoDetailUtils.isDisliked(this.videoDetail))
            this.coinCount?.text = CountFormatter.formatCount(VideoDetailUtils.getCoins(this.videoDetail), context.getString(AppResources13.StringRes2.action_take_coin))
            setActionIcon(context, this.coinIcon, AppResources13.DrawableRes2.ugcvideo_ic_coin, VideoDetailUtils.isCoined(this.videoDetail))
            // Both rings are emptied on every binding so a new detail starts with no fill.
            this.coinProgress?.setProgress(0)
            this.favoriteCount?.text = CountFormatter.formatCount(VideoDetailUtils.getFavorites(this.videoDetail), context.getString(AppResources13.StringRes2.action_favorite))
            setActionIcon(context, this.favoriteIcon, AppResources13.DrawableRes2.ugcvideo_ic_favorite, VideoDetailUtils.isFavorited(this.videoDetail))
            this.favoriteProgress?.setProgress(0)
            this.shareCount?.text = CountFormatter.formatCount(VideoDetailUtils.getShares(this.videoDetail), context.getString(AppResources13.StringRes2.action_share))
        }
    }

    /**
     * A selected icon is tinted with the secondary theme color and an unselected one with the
     * subtitle text color; a null view is skipped.
     */
    private fun setActionIcon(context: Context, action: ImageView?, @DrawableRes iconRes: Int, selected: Boolean) {
        val drawable = VideoDetailUtils.getTintedDrawable(context, iconRes, if (selected) AppResources13.ColorRes2.theme_color_secondary else AppResources13.ColorRes2.daynight_color_text_subtitle)
        if (action != null) {
            action.setImageDrawable(drawable)
        }
    }

    /**
     * Does nothing while the prompt is running; each started prompt adds one to the stored count
     * under pref_key_share_prompt_time, counting from 0 when absent, and a null store skips that.
     */
    fun showSharePrompt(pref: PreferenceStore?) {
        if (!isAnimating()) {
            if (this.promptAnimator == null) {
                // The six steps last 400+333+267+167+166+667 = 2000 ms: a hold at normal size, a
                // grow to 1.5, a dip to 0.9, an overshoot to 1.02, a settle back to 1.0, then a
                // final hold.
                val first = createScaleAnimator(1.0f, 1.0f, 400)
                val second = createScaleAnimator(1.0f, 1.5f, 333)
                val third = createScaleAnimator(1.5f, 0.9f, 267)
                val fourth = createScaleAnimator(0.9f, 1.02f, 167)
                val fifth = createScaleAnimator(1.02f, 1.0f, 166)
                val sixth = createScaleAnimator(1.0f, 1.0f, 667)
                val sequence = AnimatorSet()
                sequence.playSequentially(first, second, third, fourth, fifth, sixth)
                this.promptAnimator = sequence
            } else {
                // A reused set is first brought to its end values before it starts again.
                this.promptAnimator?.end()
            }
            // Replays the prompt until it has run three times.
            this.promptAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (this@ActionBarHolder.getPlayCount() >= 3) {
                        this@ActionBarHolder.getPromptAnimator()?.removeListener(this)
                        return
                    }
                    this@ActionBarHolder.getPromptAnimator()?.start()
                    this@ActionBarHolder.setPlayCount(this@ActionBarHolder.getPlayCount() + 1)
                }
            })
            this.promptAnimator?.start()
            // Set after start so the listener's count works out: the first end sees 1 and restarts
            // (count 2), the second restarts (count 3), and the third removes the listener, giving
            // three plays.
            this.playCount = 1
            if (pref != null) {
                pref.putInt("pref_key_share_prompt_time", pref.getInt("pref_key_share_prompt_time", 0) + 1)
            }
        }
    }

    /**
     * The two parameters act as start and end scale: shareIcon's scaleX and scaleY both move
     * together from the first value to the second over duration milliseconds.
     */
    private fun createScaleAnimator(scaleX: Float, scaleY: Float, duration: Long): AnimatorSet {
        val scaleXAnim = ObjectAnimator.ofFloat(this.shareIcon, "scaleX", *floatArrayOf(scaleX, scaleY))
        scaleXAnim.duration = duration
        val scaleYAnim = ObjectAnimator.ofFloat(this.shareIcon, "scaleY", *floatArrayOf(scaleX, scaleY))
        scaleYAnim.duration = duration
        val set = AnimatorSet()
        set.playTogether(scaleXAnim, scaleYAnim)
        return set
    }

    /**
     * Also records that the hint was shown; a null store skips the write.
     */
    fun showTripleLikeHint(pref: PreferenceStore?) {
        showTooltip(this.likeIcon)
        pref?.putBoolean("pref_key_boolean_triple_like_prompt", true)
    }

    /**
     * Anchors the bubble at an x offset of minus half the target's width and a y offset of minus
     * 18 dp in pixels, so a 96 px wide icon gives x = -48.
     */
    private fun showTooltip(targetView: View?) {
        if (targetView != null) {
            val context = this.itemView.context
            val width = targetView.width
            this.tipPopup = SharePopupHelper.showShareBubble(context, targetView, null, -width / 2, -VideoDetailUtils.dpToPx(context, 18.0f))
            // Hides the tooltip after five seconds.
            HandlerFactory.getHandler(0).postDelayed(Runnable {
                // Rereads tipPopup when it runs, so it dismisses whichever popup is current at
                // that moment.
                val window = this@ActionBarHolder.getTipPopup()
                if (window != null && window.isShowing) {
                    this@ActionBarHolder.getTipPopup()?.dismiss()
                }
            }, 5000)
        }
    }

    /**
     * Stops the prompt and drops its replay listener, and dismisses the tooltip only if it is
     * showing.
     */
    fun release() {
        this.promptAnimator?.end()
        this.promptAnimator?.removeAllListeners()
        if (this.tipPopup?.isShowing == true) {
            this.tipPopup?.dismiss()
        }
    }

    /**
     * Dispatches on the tapped view's id; each listener call is skipped when actionListener is
     * null.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == AppResources13.IdRes2.frame1) {
            if (this.actionListener != null) {
                this.actionListener.onLikeClick(v)
            }
        } else if (id == AppResources13.IdRes2.frame2) {
            if (this.actionListener != null) {
                this.actionListener.onCoinClick()
            }
        } else if (id == AppResources13.IdRes2.frame3) {
            if (this.actionListener != null) {
                this.actionListener.onFavoriteClick()
            }
        } else if (id == AppResources13.IdRes2.frame5) {
            // The share frame routes through the icon's click, so both taps end in the share_icon
            // branch below.
            this.shareIcon?.performClick()
        } else if (id == AppResources13.IdRes2.share_icon) {
            // A share tap stops the prompt and removes its replay listener before anything is
            // reported.
            if (isAnimating()) {
                this.promptAnimator?.end()
                this.promptAnimator?.removeAllListeners()
            }
            if (this.tipPopup?.isShowing == true) {
                this.tipPopup?.dismiss()
            }
            val icon = this.shareIcon
            // A ShareIconView also reports its chosen channel and whether one is set; any other
            // view falls back to onShareClick.
            if (icon is ShareIconView) {
                if (this.actionListener != null) {
                    this.actionListener.onShareItemClick(isAnimating(), icon.getShareChannel(), icon.isChannelSet())
                }
            } else if (this.actionListener != null) {
                this.actionListener.onShareClick(isAnimating())
            }
        } else if (id == AppResources13.IdRes2.frame6 && this.actionListener != null) {
            this.actionListener.onDislikeClick()
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it. When all three actions are
     * done it only shows a toast. Otherwise the login check gates the rest: a null account or a
     * silence value other than 1 starts both rings and shakes the like icon, while a silence value
     * of 1 shows a toast instead.
     */
    override fun onLongClick(v: View): Boolean {
        this.longPressed = true
        val context = this.itemView.context
        if (VideoDetailUtils.isLiked(this.videoDetail) && VideoDetailUtils.isCoined(this.videoDetail) && VideoDetailUtils.isFavorited(this.videoDetail)) {
            ToastHelper.showShort(context, "已经完成三连")
        } else if (LoginChecker.checkLogin(context)) {
            val accountInfo = BiliAccount.get(context).getAccountInfo2()
            if (accountInfo == null || accountInfo.getSilence() != 1) {
                this.coinProgress?.start()
                this.favoriteProgress?.start()
                playShakeAnimation(this.likeIcon)
            } else {
                ToastHelper.showShort(context, "你的账号处于封禁状态，无法三连")
            }
        }
        return true
    }

    // Both rings filled: the long press completes the triple action.
    override fun onProgress(progress: Int, max: Int) {
        // Both rings are reset before the listener is told, so the bar returns to empty whatever
        // the listener does next.
        if (progress == max) {
            this.coinProgress?.reset()
            this.favoriteProgress?.reset()
            if (this.actionListener != null) {
                this.actionListener.onTripleLikeLongPress(this.itemView)
            }
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Both a lift and a cancelled gesture end the
        // press.
        if (motionEvent.action != MotionEvent.ACTION_DOWN && (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL)) {
            // Releasing the finger early cancels the running long press.
            if (this.longPressed && this.coinProgress?.isRunning() == true) {
                this.coinProgress?.stop()
                this.favoriteProgress?.stop()
                if (this.actionListener != null) {
                    this.actionListener.onTripleLikeCancel(view)
                }
            }
            // Cleared on every up or cancel, so a later ordinary tap cannot cancel rings.
            this.longPressed = false
        }
        // Returning false lets the view keep detecting clicks and long presses from the same
        // events.
        return false
    }

    companion object {

        @JvmStatic
        @LayoutRes
        fun getLayoutRes(): Int {
            return AppResources13.LayoutRes2.bili_app_fragment_video_page_list_action
        }

        @JvmStatic
        fun playPulseAnimation(target: View?) {
            // A null target is skipped; otherwise both axes go 1.0 → 1.2 → 0.9 → 1.0 over 500 ms.
            if (target != null) {
                val xAnim = ObjectAnimator.ofFloat(target, "scaleX", *floatArrayOf(1.0f, 1.2f, 0.9f, 1.0f))
                val yAnim = ObjectAnimator.ofFloat(target, "scaleY", *floatArrayOf(1.0f, 1.2f, 0.9f, 1.0f))
                val pulse = AnimatorSet()
                pulse.setDuration(500)
                pulse.playTogether(xAnim, yAnim)
                pulse.start()
            }
        }

        @JvmStatic
        fun playShakeAnimation(target: View?) {
            // Over 1500 ms the scale dips to 0.94 at 20%, peaks at 1.25 at 60% and returns to 1.0,
            // while rotation swings between -8 and 8 degrees every tenth (150 ms) and ends at 0.
            if (target != null) {
                val shake = ObjectAnimator.ofPropertyValuesHolder(target, *arrayOf(PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.2f, 0.94f), Keyframe.ofFloat(0.4f, 1.15f), Keyframe.ofFloat(0.6f, 1.25f), Keyframe.ofFloat(0.8f, 1.2f), Keyframe.ofFloat(1.0f, 1.0f)), PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.2f, 0.94f), Keyframe.ofFloat(0.4f, 1.15f), Keyframe.ofFloat(0.6f, 1.25f), Keyframe.ofFloat(0.8f, 1.2f), Keyframe.ofFloat(1.0f, 1.0f)), PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0.0f), Keyframe.ofFloat(0.1f, -8.0f), Keyframe.ofFloat(0.2f, 8.0f), Keyframe.ofFloat(0.3f, -8.0f), Keyframe.ofFloat(0.4f, 8.0f), Keyframe.ofFloat(0.5f, -8.0f), Keyframe.ofFloat(0.6f, 8.0f), Keyframe.ofFloat(0.7f, -8.0f), Keyframe.ofFloat(0.8f, 8.0f), Keyframe.ofFloat(0.9f, -8.0f), Keyframe.ofFloat(1.0f, 0.0f))))
                shake.setDuration(1500)
                shake.start()
            }
        }

        @JvmStatic
        fun playIconsPulse(target: View?) {
            // Looks up the like, coin and favorite icons under target and pulses each; an id not
            // found yields null, which playPulseAnimation skips.
            if (target != null) {
                playPulseAnimation(target.findViewById(AppResources13.IdRes2.recommend_icon))
                playPulseAnimation(target.findViewById(AppResources13.IdRes2.coin_icon))
                playPulseAnimation(target.findViewById(AppResources13.IdRes2.favorite_icon))
            }
        }
    }
}
