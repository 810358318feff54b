/*
 * Full-screen overlay that covers its host with one of four panels: a plain loading screen, a game
 * loading screen with a percentage, a general error screen, or a special app error screen. The
 * base layout (portrait or landscape) is inflated on the first show. Each panel is a ViewStub that
 * is inflated once, and its root is cached so every show method can hide the other panels. The
 * game panel starts a timer that counts the percentage up on the main thread, and updateProgress
 * can raise it further. hide fades the overlay out to GONE, and every show call cancels that fade.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppInfoErr
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.ScalableImageView
import kotlin.properties.Delegates
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * Child views are found only through the lazy fields and cached root references below, so a
 * panel's stub must be inflated before its fields are first read; each show method does this
 * before touching them.
 */
class LoadingErrorView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    /**
     * lazy keeps whatever the first lookup returns, so this is read only after createContent has
     * added the error panel.
     */
    private val image: ImageView by lazy { findViewById<ImageView>(R.id.image) }
    private val info: TextView by lazy { findViewById<TextView>(R.id.info) }
    private val infoTitle: TextView by lazy { findViewById<TextView>(R.id.info_title) }
    private val retryFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.try_again_frame) }
    private val retry: Button by lazy { findViewById<Button>(R.id.try_again) }
    private val retryHint: TextView by lazy { findViewById<TextView>(R.id.try_again_hint) }

    // loading页
    private val loadingLogo: ImageView by lazy { findViewById<ImageView>(R.id.loading_logo) }
    private val loadingName: TextView by lazy { findViewById<TextView>(R.id.loading_name) }
    private val loadingIndicator: ImageView by lazy { findViewById<ImageView>(R.id.loading_indicator) }

    // 启动小游戏Loading,带有进度显示
    private val gameLoadingLogo: ImageView by lazy { findViewById<ImageView>(R.id.game_loading_logo) }
    private val gameLoadingName: TextView by lazy { findViewById<TextView>(R.id.game_loading_name) }
    private val gameLoadingIndicator: ImageView by lazy { findViewById<ImageView>(R.id.game_loading_indicator) }
    private val gameLoadingProgress: TextView by lazy { findViewById<TextView>(R.id.game_progress_text) }

    /**
     * Null means the matching stub has not been inflated yet. An inflated ViewStub leaves the
     * hierarchy, so these references are the only guard against looking the stub up and inflating
     * it a second time.
     */
    private var errorRootView: View? = null
    private var loadingRootView: View? = null
    private var gameLoadingRootView: View? = null
    private var specialErrorRootView: View? = null
    /**
     * Created for whichever indicator, plain or game, is shown first, and then set on the other
     * indicator too.
     */
    private var loadingDrawable: LoadingDotsDrawable? = null
    /**
     * Every assignment, even of the same value, rewrites the label, for example 42 becomes "42%".
     * The write is sent to the main thread because updateProgress may assign from any thread.
     */
    private var progress by Delegates.observable(0) { prop, old, new ->
        MainThread2.runOnMainThreadOrPost {
            gameLoadingProgress.text = "$new%"
        }
    }
    /**
     * Subscription of the timer that counts game-loading progress up; it is cancelled on each
     * restart and on detach.
     */
    private var dispose: Subscription? = null
    /**
     * Read only in createContent, so setOrientation has effect only if called before the first
     * show; after that the existing layout is kept.
     */
    private var isLand = false

    /**
     * Adds the layout as a child, which makes childCount non-zero, and every childCount == 0 guard
     * relies on this. Being clickable makes the overlay take touches instead of letting them reach
     * the views underneath.
     */
    private fun createContent() {
        LayoutInflater.from(context).inflate(
            if (isLand) R.layout.smallapp_widget_loading_error_land else
                R.layout.smallapp_widget_loading_error, this, true
        )
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setOrientation(isLand: Boolean) {
        this.isLand = isLand
    }


    /**
     * Creates the content on first use and shows this view at full alpha. A running hide fade is
     * stopped first: its end callback sets GONE, so visibility is set to VISIBLE only after the
     * cancel.
     */
    private fun showSelf() {
        if (childCount == 0) createContent()
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
    }

    /**
     * loadingError takes precedence over gameLoading. name and logoUrl replace earlier values only
     * when they are non-empty, so a later call without them keeps the previous name and logo.
     */
    fun showLoading(
        name: String? = null,
        logoUrl: String? = null,
        gameLoading: Boolean = false,
        loadingError: Boolean = false
    ) {
        showSelf()
        specialErrorRootView?.visibility = View.GONE
        if (loadingError) {
            if (errorRootView == null) {
                findViewById<ViewStub>(R.id.error_root_stub).inflate()
                errorRootView = findViewById<View>(R.id.error_root)
            }
            loadingRootView?.visibility = View.GONE
            gameLoadingRootView?.visibility = View.GONE
            errorRootView?.visibility = View.VISIBLE
            // The loading-error case reuses the error panel with a loading hint. It hides the
            // title and the whole retry area, so nothing in it can be clicked.
            info.text = context.getString(R.string.small_app_loading_hard)
            image.setImageResource(R.drawable.img_holder_loading_style1)
            retry.visibility = View.GONE
            retryFrame.visibility = View.GONE
            infoTitle.visibility = View.GONE
        } else if (gameLoading) {
            if (gameLoadingRootView == null) {
                findViewById<ViewStub>(R.id.game_loading_root_stub).inflate()
                gameLoadingRootView = findViewById<View>(R.id.game_loading_root)
            }
            loadingRootView?.visibility = View.GONE
            gameLoadingRootView?.visibility = View.VISIBLE
            errorRootView?.visibility = View.GONE
            if (!name.isNullOrEmpty()) {
                gameLoadingName.text = name
            }
            if (!logoUrl.isNullOrEmpty()) {
                ImageLoader.getInstance().loadImageWithOptions(logoUrl, gameLoadingLogo, ImageOptions().setNoFade())
            }
            if (loadingDrawable == null) {
                loadingDrawable = LoadingDotsDrawable(gameLoadingIndicator)
            }
            gameLoadingIndicator.setImageDrawable(loadingDrawable)

            //开始进度
            progress = 0
            // Cancels any earlier timer so that two subscriptions never increment the same
            // counter.
            dispose?.unsubscribe()
            // One tick every 100 ms, so going from 0 to 99 takes about 9.9 s. takeUntil ignores
            // the emitted item and reads progress. Because the increment is posted, the stream
            // ends on a tick after progress has reached 99, or sooner if updateProgress has raised
            // it.
            dispose = Observable.interval(100, TimeUnit.MILLISECONDS)
                .takeUntil { progress >= 99 }
                .subscribeLogged("fake_progress_tik") {
                    MainThread2.runOnMainThreadOrPost {
                        // Ticks are posted and may arrive after progress hits 99 or after
                        // updateProgress has raised it. This check keeps the timer from ever going
                        // past 99, so only updateProgress can set 100.
                        if (progress < 99) progress++
                    }
                }
        } else {
            if (loadingRootView == null) {
                findViewById<ViewStub>(R.id.loading_root_stub).inflate()
                loadingRootView = findViewById<View>(R.id.loading_root)
            }
            loadingRootView?.visibility = View.VISIBLE
            gameLoadingRootView?.visibility = View.GONE
            errorRootView?.visibility = View.GONE
            if (!name.isNullOrEmpty()) {
                loadingName.text = name
            }
            if (!logoUrl.isNullOrEmpty()) {
                ImageLoader.getInstance().loadImageWithOptions(logoUrl, loadingLogo, ImageOptions().setNoFade())
            }
            if (loadingDrawable == null) {
                loadingDrawable = LoadingDotsDrawable(loadingIndicator)
            }
            loadingIndicator.setImageDrawable(loadingDrawable)
        }

    }

    /**
     * Only raises the value. For example, if the current value is 40, a call with 30 is ignored
     * and a call with 60 sets 60, after which the timer keeps counting from 60. It inflates the
     * content and the game stub so the label exists before the observer writes to it. It does not
     * make the overlay or the game panel visible.
     */
    fun updateProgress(progress: Int) {
        if (progress > this.progress) {
            if (childCount == 0) createContent()
            if (gameLoadingRootView == null) {
                findViewById<ViewStub>(R.id.game_loading_root_stub).inflate()
                gameLoadingRootView = findViewById<View>(R.id.game_loading_root)
            }
            this.progress = progress
        }
    }

    /**
     * With showImage false, the title is always hidden and message (or a default hint) goes in the
     * body. With showImage true and detail set, message becomes the title and detail the body; for
     * example message "A" with detail "B" gives title A and body B. Without detail, message fills
     * the body.
     */
    fun showError(
        message: String? = null,
        detail: String? = null,
        showImage: Boolean = false,
        onClick: (() -> Unit)? = null,
        buttonText: String? = null
    ) {
        showSelf()
        if (errorRootView == null) {
            findViewById<ViewStub>(R.id.error_root_stub).inflate()
            errorRootView = findViewById<View>(R.id.error_root)
        }
        specialErrorRootView?.visibility = View.GONE

        if (!showImage) {
            loadingRootView?.visibility = View.GONE
            gameLoadingRootView?.visibility = View.GONE
            errorRootView?.visibility = View.VISIBLE
            if (message.isNullOrEmpty()) {
                info.text = context.getString(R.string.small_app_page_error_hint)
            } else {
                info.text = message
            }
            image.setImageResource(R.drawable.small_app_page_error)
            infoTitle.visibility = View.GONE
            // If onClick is given, a button appears with buttonText or the default retry label. If
            // there is no onClick but buttonText is given, that text appears as a plain hint with
            // no button. If neither is given, the retry area is hidden.
            if (onClick != null) {
                if (buttonText != null) {
                    retry.text = buttonText
                } else {
                    retry.text = context.getString(R.string.small_app_try_again)
                }
                retryFrame.visibility = View.VISIBLE
                retry.visibility = View.VISIBLE
                retryHint.visibility = View.GONE
                // Replaces any listener from an earlier call, so only the latest onClick runs.
                retry.setOnClickListener(RetryClickListener(onClick))
            } else {
                retry.visibility = View.GONE
                if (buttonText != null) {
                    retryFrame.visibility = View.VISIBLE
                    retryHint.visibility = View.VISIBLE
                    retryHint.text = buttonText
                } else {
                    retryFrame.visibility = View.GONE
                }
            }
        } else {
            loadingRootView?.visibility = View.GONE
            gameLoadingRootView?.visibility = View.GONE
            errorRootView?.visibility = View.VISIBLE
            if (detail != null) {
                if (message.isNullOrEmpty()) {
                    infoTitle.visibility = View.GONE
                } else {
                    infoTitle.visibility = View.VISIBLE
                    infoTitle.text = message
                }
                info.text = detail
            } else {
                infoTitle.visibility = View.GONE
                if (message.isNullOrEmpty()) {
                    info.text = context.getString(R.string.small_app_page_error_hint)
                } else {
                    info.text = message
                }
            }
            image.setImageResource(R.drawable.img_holder_error_style1)
            if (onClick != null) {
                if (buttonText != null) {
                    retry.text = buttonText
                } else {
                    retry.text = context.getString(R.string.small_app_try_again)
                }
                retryFrame.visibility = View.VISIBLE
                retry.visibility = View.VISIBLE
                retryHint.visibility = View.GONE
                retry.setOnClickListener(ErrorRetryClickListener(onClick))
            } else {
                retry.visibility = View.GONE
                if (buttonText != null) {
                    retryFrame.visibility = View.VISIBLE
                    retryHint.visibility = View.VISIBLE
                    retryHint.text = buttonText
                } else {
                    retryFrame.visibility = View.GONE
                }
            }
        }
    }


    /**
     * The host context must be a ForResultHybridContext, because the company-info click casts it
     * to that type before routing.
     */
    fun showSpecialError(appInfo: AppInfo, appInfoErr: AppInfoErr) {
        showSelf()
        if (specialErrorRootView == null) {
            findViewById<ViewStub>(R.id.special_error_root_stub).inflate()
            specialErrorRootView = findViewById<View>(R.id.special_error_root)
        }
        loadingRootView?.visibility = View.GONE
        gameLoadingRootView?.visibility = View.GONE
        errorRootView?.visibility = View.GONE
        specialErrorRootView?.visibility = View.VISIBLE

        val topSpace = findViewById<Space>(R.id.top_space)
        val bottomSpace = findViewById<Space>(R.id.bottom_space)


        val img = findViewById<ScalableImageView>(R.id.special_image)
        val title = findViewById<TextView>(R.id.special_info_title)
        val subtitle = findViewById<TextView>(R.id.special_info)
        val extraTitle = findViewById<TextView>(R.id.special_info_extra).apply {
            visibility = View.VISIBLE
            text = this@LoadingErrorView.context.getString(R.string.small_app_check_update_path)
        }
        val companyInfo = findViewById<TextView>(R.id.show_company_info)

        // Both spacers get height 0 and weight 1, so they share the leftover height equally and
        // the content sits in the vertical center.
        val topParams = topSpace.layoutParams as LinearLayout.LayoutParams
        topParams.height = 0
        topParams.weight = 1f
        val bottomParams = bottomSpace.layoutParams as LinearLayout.LayoutParams
        bottomParams.height = 0
        bottomParams.weight = 1f

        title.text = appInfoErr.errMsg
        subtitle.text = appInfoErr.errSubTitle
        ImageLoader.getInstance().displayImage(appInfo.logo, img)
        companyInfo.setOnClickListener {
            SmallAppRouter.openCompany(context as ForResultHybridContext, appInfo)
        }
    }

    /**
     * Same panel as showSpecialError, but with the extra line hidden and the content pinned 120 dp
     * from the top. Both methods set both spacers on every call, so switching between them always
     * gives the right layout.
     */
    fun showCompactSpecialError(appInfo: AppInfo, appInfoErr: AppInfoErr) {
        showSelf()
        if (specialErrorRootView == null) {
            findViewById<ViewStub>(R.id.special_error_root_stub).inflate()
            specialErrorRootView = findViewById<View>(R.id.special_error_root)
        }
        loadingRootView?.visibility = View.GONE
        gameLoadingRootView?.visibility = View.GONE
        errorRootView?.visibility = View.GONE
        specialErrorRootView?.visibility = View.VISIBLE

        val topSpace = findViewById<Space>(R.id.top_space)
        val bottomSpace = findViewById<Space>(R.id.bottom_space)

        val img = findViewById<ScalableImageView>(R.id.special_image)
        val title = findViewById<TextView>(R.id.special_info_title)
        val subtitle = findViewById<TextView>(R.id.special_info)

        val extraTitle = findViewById<TextView>(R.id.special_info_extra).apply {
            visibility = View.GONE
        }
        val companyInfo = findViewById<TextView>(R.id.show_company_info)

        val topParams = topSpace.layoutParams as LinearLayout.LayoutParams
        // The top spacer gets a fixed height and weight 0, and the bottom spacer's weight 1 takes
        // all the remaining height.
        topParams.height = dpToPx(120, context)
        topParams.weight = 0f
        val bottomParams = bottomSpace.layoutParams as LinearLayout.LayoutParams
        bottomParams.height = 0
        bottomParams.weight = 1f

        title.text = appInfoErr.errMsg
        subtitle.text = appInfoErr.errSubTitle
        ImageLoader.getInstance().displayImage(appInfo.logo, img)
        companyInfo.setOnClickListener {
            SmallAppRouter.openCompany(context as ForResultHybridContext, appInfo)
        }
    }

    /**
     * Does nothing if the overlay is already GONE. The fade uses the platform's short animation
     * time, and only its end callback sets GONE, so the view still takes touches while it fades.
     */
    fun hide() {
        if (visibility != View.GONE) {
            if (childCount == 0) createContent()
            animate().alpha(0f).setDuration(
                resources.getInteger(
                    android.R.integer.config_shortAnimTime
                ).toLong()
            )
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                    }
                }).start()
        }
    }

    /**
     * Stops the progress timer so it no longer posts label updates once the view has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        dispose?.unsubscribe()
        super.onDetachedFromWindow()
    }

    /**
     * Runs the given callback when clicked; showError uses it when showImage is false.
     */
    private class RetryClickListener(private val function: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            function.invoke()
        }
    }

    /**
     * Behaves the same as RetryClickListener; showError uses it when showImage is true.
     */
    private class ErrorRetryClickListener(private val function: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            function.invoke()
        }
    }
}
