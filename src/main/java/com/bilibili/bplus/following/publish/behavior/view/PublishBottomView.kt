/*
 * Bottom sheet panel whose children resize in step with a PublishHalfBehavior drag. When attached,
 * it obtains its behavior once and registers a callback that stores each slide offset, requests
 * layout, and forwards non-negative offsets and every state change to scrollCallBack and
 * stateCallBack. onMeasure then fits the title and content containers to the peek height: the
 * title is hidden at rest and grows toward 44dp as the sheet opens, while the content gains the
 * extra height. onDraw paints a gray band behind the handle while the sheet is nearly collapsed,
 * then draws the rounded background.
 */
package com.bilibili.bplus.following.publish.behavior.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.player.AppResources8
import app.player.ScreenUtils3
import com.bilibili.bplus.following.publish.behavior.PublishHalfBehavior
import com.bilibili.magicasakura.widgets.TintLinearLayout

class PublishBottomView : TintLinearLayout {
    private var container: View? = null
    private var handleView: View? = null
    private var titleContainer: View? = null
    private var handleDivider: View? = null

    /**
     * How far the sheet can open beyond its peek height; this is recomputed on every measure.
     */
    private var slideRange = 0
    var behavior: PublishHalfBehavior<View>? = null
    /**
     * onMeasure treats values at or below 0 as the peek layout and scales the title height and
     * extra content height by positive values.
     */
    var slideOffset = 0f
    var scrollCallBack: ((Float) -> Unit)? = null
    var stateCallBack: ((Int) -> Unit)? = null
    var captureView: View? = null
    val rect: Rect = Rect()

    private var dragCallback: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            captureView = child
            return true
        }

        override fun clampViewPositionHorizontal(child: View, position: Int, delta: Int): Int {
            return 0
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return 0
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            captureView = null
        }
    }

    private var paint: Paint? = null
    private var titleHeight = 0
    private var dividerHeight = 0
    var bgDrawable: Drawable

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // An empty listener makes the view clickable, so taps on the panel are consumed instead of
        // reaching views behind it.
        setOnClickListener {  }
        paint = Paint()
        paint!!.color = ContextCompat.getColor(context, AppResources8.Colors.card_gray)
        titleHeight = ScreenUtils3.dpToPx(context, 44.0f)
        dividerHeight = ScreenUtils3.dpToPx(context, 0.5f)
        // LinearLayout skips onDraw by default, and this turns it on for the band and background.
        setWillNotDraw(false)
        bgDrawable = ContextCompat.getDrawable(context, AppResources8.Drawables.shape_publish_half_round)!!
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This guard keeps re-attachment from looking up the behavior and registering the callback
        // again.
        if (behavior == null) {
            behavior = PublishHalfBehavior.from(this)
            behavior?.setBottomSheetCallback(object : PublishHalfBehavior.SheetCallback {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    this@PublishBottomView.slideOffset = slideOffset
                    // Requesting layout re-runs onMeasure with the new offset.
                    this@PublishBottomView.requestLayout()
                    // Offsets below 0, with the sheet under its peek, still trigger relayout but
                    // are not reported.
                    if (slideOffset>=0){
                        scrollCallBack?.invoke(slideOffset)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    stateCallBack?.invoke(newState)
                }

            })
        }
        // Runs on every attach, so children are looked up again each time the view is attached.
        findViews()
    }

    override fun onDraw(canvas: Canvas?) {
        // The band spans from above the handle's top margin down to the handle's bottom, and is
        // drawn only within 0.1 of the collapsed position.
        if (slideOffset <= 0.1 && handleView != null) {
            val top = handleView!!.top
            val layoutParams = handleView!!.layoutParams as LinearLayout.LayoutParams
            rect.set(0, top - layoutParams.topMargin, right, handleView!!.bottom)
            canvas?.drawRect(rect, paint)
        }
        // The background is drawn after the handle band and before LinearLayout's own drawing.
        bgDrawable.setBounds(0, 0, width, height)
        bgDrawable.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        behavior?.let {
            // For example, a measured height of 1200 with a peek of 400 gives a slideRange of 800.
            slideRange = measuredHeight - it.peekHeight
            val layoutParams = handleView?.layoutParams as LinearLayout.LayoutParams
            // The divider is always forced to 0.5dp tall at the full width.
            handleDivider?.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY))
            if (slideOffset <= 0) {
                titleContainer?.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY))
                // The content takes whatever the peek leaves: a peek of 400 minus a title of 0, a
                // handle of 20, a divider of 1 and margins of 8 + 8 gives 363.
                val contentHeight = it.peekHeight - (titleContainer?.measuredHeight ?: 0) -
                        (handleView?.measuredHeight ?: 0) - (handleDivider?.measuredHeight ?: 0) - layoutParams.topMargin - layoutParams.bottomMargin
                measureChild(container, MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY))
            } else {
                titleContainer?.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((titleHeight * slideOffset).toInt(), MeasureSpec.EXACTLY))
                val contentHeight = it.peekHeight - (titleContainer?.measuredHeight ?: 0) -
                        (handleView?.measuredHeight ?: 0) - (handleDivider?.measuredHeight ?: 0) - layoutParams.topMargin - layoutParams.bottomMargin
                measureChild(container, MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight + (slideRange * slideOffset).toInt(), MeasureSpec.EXACTLY))
            }

        }
    }

    private fun findViews() {
        // Each ID is searched among descendants, and any that is missing stays null.
        handleView = findViewById(AppResources8.ViewIds.bottom_handle_view)
        titleContainer = findViewById(AppResources8.ViewIds.bottom_container_title)
        handleDivider = findViewById(AppResources8.ViewIds.bottom_handle_divider)
        container = findViewById(AppResources8.ViewIds.bottom_container)
    }
}
