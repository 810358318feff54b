/*
 * Shows a circular cover image centred in the frame, with a white disc behind it and two
 * concentric translucent rings around it, and can spin the image and pulse the ring colours.
 * initView builds the image child, the paint and every animator once, during construction.
 * onMeasure sizes the image to 80% of the smaller side, and onDraw derives the ring radii from
 * that same fraction. The ring animators only write colour fields and trigger redraws. Each frame
 * of the rotation ends a running ring animation, so the rings do not pulse while the cover spins.
 * setCover only stores the URL and listener; loadCover must be called afterwards to fetch the
 * image.
 */
package tv.danmaku.biliplayer.features.audio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.support.v4.content.ContextCompat

import app.player.AppResources14
import app.player.ThemeUtils

import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.generic.RoundingParams

/** 带光环的旋转圆形封面view */
class AudioRoundView : FrameLayout {

    private lateinit var imageView: StaticImageView
    private lateinit var imageLayoutParams: LayoutParams
    /**
     * Kept across calls: setCover overwrites it only with a non-empty value, so a null or empty
     * cover leaves the previous URL in place.
     */
    private var coverUrl: String? = null

    private lateinit var paint: Paint
    private lateinit var arcBounds: RectF
    private var imageCallback: ImageLoadingListener? = null

    private lateinit var alphaAnimatorSet: AnimatorSet
    private lateinit var smallArcAnimator: ValueAnimator
    private lateinit var largeArcAnimator: ValueAnimator

    private lateinit var rotateAnimator: ObjectAnimator

    /**
     * Written by the ring animators' update listeners; onDraw reads these only while the whole
     * ring animation is running.
     */
    private var smallArcColor: Int = 0
    private var largeArcColor: Int = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView()
    }

    private var smallArcBaseColor = Color.parseColor("#aaf8f8ff")
    private var largeArcBaseColor = Color.parseColor("#55f8f8ff")
    private val arcDuration = 2000L
    private val rotateDuration = 12000L // 12s

    private fun initView() {
        setBackgroundColor(Color.TRANSPARENT)
        // A ViewGroup skips onDraw by default, so without this call the disc and rings would never
        // be drawn.
        setWillNotDraw(false)

        imageView = StaticImageView(context)
        // Starts at 0x0, centred; onMeasure sets the real diameter.
        imageLayoutParams = LayoutParams(0, 0, Gravity.CENTER)
        imageView.also {
            val roundingParams = RoundingParams()
            roundingParams.setRoundAsCircle(true)
            it.hierarchy.setRoundingParams(roundingParams)
            // This tinted placeholder stays visible until loadCover delivers an image.
            it.hierarchy.setPlaceholderImage(
                ThemeUtils.tintDrawable(
                    it.context,
                    ContextCompat.getDrawable(it.context, AppResources14.drawable.bili_default_image_tv),
                    AppResources14.color.black
                )
            )
            it.layoutParams = imageLayoutParams
        }

        addView(imageView)

        paint = Paint().also { it.isAntiAlias = true }
        arcBounds = RectF()

        alphaAnimatorSet = AnimatorSet()
        val transparent = Color.parseColor("#11f8f8ff")
        // Both rings fade from their own base colour to a shared faint colour and back again.
        smallArcAnimator = createArcAnimator(smallArcBaseColor, transparent, arcDuration)
        largeArcAnimator = createArcAnimator(largeArcBaseColor, transparent, arcDuration)
        // Only this listener invalidates; the two animators run together in the set, so one redraw
        // per frame picks up both colours.
        smallArcAnimator.addUpdateListener {
            smallArcColor = it.animatedValue as Int
            invalidate()
        }
        largeArcAnimator.addUpdateListener { largeArcColor = it.animatedValue as Int }
        alphaAnimatorSet.playTogether(smallArcAnimator, largeArcAnimator)
        // Once the set has stopped, onDraw falls back to the base colours, and this delayed redraw
        // repaints the rings with them after 300 ms.
        alphaAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                smallArcColor = Color.TRANSPARENT
                largeArcColor = Color.TRANSPARENT
                postInvalidateDelayed(300)
            }
        })
        rotateAnimator = createRotateAnimator(imageView, rotateDuration)
        // Any rotation frame stops the pulsing, so starting the ring animation while the cover
        // spins ends it on the next frame.
        rotateAnimator.addUpdateListener {
            if (smallArcAnimator.isRunning) {
                smallArcAnimator.end()
            }
            if (largeArcAnimator.isRunning) {
                largeArcAnimator.end()
            }
            if (alphaAnimatorSet.isRunning) {
                alphaAnimatorSet.end()
            }
        }
    }

    /**
     * The one-shot listener removes itself before requesting another layout pass, so the image
     * layout params set in onMeasure are applied to the child once the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                requestLayout()
                return true
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // For a 500x400 view, min is 400 and diameter is 320. The child params change after
        // super.onMeasure has already measured the child, so they take effect on the next layout
        // pass.
        val diameter = (Math.min(measuredWidth, measuredHeight) * 0.8f).toInt()
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams.width = diameter
        imageView.layoutParams.height = diameter
        imageView.setThumbWidth(diameter.toFloat())
        imageView.setThumbHeight(diameter.toFloat())
        imageView.setThumbRatio(5)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        val cx = viewWidth / 2f
        val cy = viewHeight / 2f
        val min = Math.min(viewWidth, viewHeight)
        // This is 0.4 of the smaller side, matching the diameter in onMeasure; for min 400 the
        // radius is 160.
        val imageRadius = (0.8f * min * 0.5).toFloat()

        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas?.drawCircle(cx, cy, imageRadius, paint)

        paint.style = Paint.Style.STROKE
        // The stroke is 2.5% of min, so 10 for min 400. Centring the stroke at radius 165 puts its
        // inner edge exactly on the image edge at 160.
        val smallArcWidth = min * 0.05f * 0.5f
        paint.strokeWidth = smallArcWidth
        paint.style = Paint.Style.STROKE
        // The animated colour is used only while the set and both ring animators are running;
        // otherwise the fixed base colour is drawn.
        paint.color = if (alphaAnimatorSet.isRunning && smallArcAnimator.isRunning && largeArcAnimator.isRunning) {
            smallArcColor
        } else {
            smallArcBaseColor
        }
        val smallArcRadius = imageRadius + smallArcWidth / 2
        canvas?.drawCircle(cx, cy, smallArcRadius, paint)

        // The stroke is 7.5% of min, so 30 for min 400, centred at 160+10+15=185. It spans
        // 170–200, so its outer edge reaches half of min and the two rings fill the 20% margin
        // around the image.
        val largeArcWidth = min * 0.15f * 0.5f
        paint.strokeWidth = largeArcWidth
        paint.style = Paint.Style.STROKE
        paint.color = if (alphaAnimatorSet.isRunning && smallArcAnimator.isRunning && largeArcAnimator.isRunning) {
            largeArcColor
        } else {
            largeArcBaseColor
        }
        val largeArcRadius = imageRadius + smallArcWidth + largeArcWidth / 2
        canvas?.drawCircle(cx, cy, largeArcRadius, paint)
    }

    /**
     * Only stores values; nothing loads until loadCover is called. A null callback keeps the
     * previous listener.
     */
    fun setCover(cover: String?, callback: ImageLoadingListener?) {
        if (!cover.isNullOrEmpty()) {
            coverUrl = cover
        }

        if (callback != null) {
            imageCallback = callback
        }
    }

    /**
     * Does nothing if no non-empty cover was ever set; it uses the last stored listener.
     */
    fun loadCover() {
        coverUrl?.let {
            ImageLoader.getInstance().loadImageWithListener(it, imageView, imageCallback)
        }
    }

    fun startRotation() {
        startRotateAnimation()
    }

    /**
     * A started, and possibly paused, animation resumes from its current angle on API 19+, where
     * pause and resume exist. Below that, start() restarts it from 0°.
     */
    fun resumeRotation() {
        if (this::rotateAnimator.isInitialized) {
            if (rotateAnimator.isStarted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    rotateAnimator.resume()
                } else {
                    rotateAnimator.start()
                }
            } else {
                rotateAnimator.start()
            }
        }
    }

    /**
     * Below API 19 there is no pause, so the animation is ended instead, and a later resume starts
     * it over.
     */
    fun pauseRotation() {
        if (this::rotateAnimator.isInitialized && rotateAnimator.isRunning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rotateAnimator.pause()
            } else {
                rotateAnimator.end()
            }
        }
    }

    fun cancelRotation() {
        if (this::rotateAnimator.isInitialized) {
            rotateAnimator.cancel()
        }
    }

    fun startArcAnimation() {
        startAlphaAnimatorSet()
    }

    /**
     * end() fires the set's end listener, which schedules the delayed redraw with base colours.
     */
    fun stopArcAnimation() {
        if (alphaAnimatorSet.isRunning) {
            alphaAnimatorSet.end()
        }
    }

    /**
     * Returning while it is already running keeps repeated calls from restarting the spin at 0°.
     */
    private fun startRotateAnimation() {
        if (!this::imageView.isInitialized) {
            return
        }

        if (this::rotateAnimator.isInitialized && rotateAnimator.isRunning) {
            return
        }
        rotateAnimator.start()
    }

    private fun startAlphaAnimatorSet() {
        alphaAnimatorSet.start()
    }

    /**
     * The keyframes go start→end→start, so each 2 s cycle fades out and back. Because every cycle
     * ends on its starting colour, RESTART loops without a jump. A count of -1 repeats forever.
     */
    private fun createArcAnimator(startColor: Int, endColor: Int, duration: Long): ValueAnimator {
        return ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor, startColor).also {
            it.duration = duration
            it.interpolator = DecelerateInterpolator()
            it.repeatCount = -1
            it.repeatMode = ValueAnimator.RESTART
        }
    }

    /**
     * The rotation is linear at 360° per 12 s and repeats forever, so the cover turns at constant
     * speed with no visible seam where it wraps.
     */
    private fun createRotateAnimator(view: View, duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            repeatMode = ValueAnimator.RESTART
            repeatCount = -1
        }
    }
}
