/*
 * Hosts native text-area widgets above a linked web view and keeps this layer's vertical scroll in
 * step with the web content. handleAction sends "textarea" actions either to create or update a
 * TextAreaView inside a WrapperLayout, keyed by action id with its BoxStyle in a parallel map, or
 * to remove it. Call setLinkedWebView first: the web view's bottom-scroll callback repositions
 * fixed boxes and scrolls this layer, and its touch listener stops flings. Flings run through a
 * Scroller ticked by computeScroll, which forwards each step to the web view.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.Scroller
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.render.x5.SmallAppWebView
import com.bilibili.lib.fasthybrid.uimodule.bean.BoxStyle
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.uimodule.widget.text.TextAreaView
import com.bilibili.lib.fasthybrid.utils.dpToPx
import org.json.JSONObject
import kotlin.math.abs

class PatchWidgetLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), WidgetActionHandler {

    private var linkedWebView: SmallAppWebView? = null
    /**
     * Shares keys with boxStyles; updateTextBox adds to both maps and removeTextBox removes from
     * both.
     */
    private val wrapperViews = mutableMapOf<Int, WrapperLayout>()
    private val boxStyles = mutableMapOf<Int, BoxStyle>()

    private val mScroller by lazy { Scroller(context) }
    private val mFlingVelocity by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }
    /**
     * Height the parent offered in the last measure pass, saved before onMeasure replaces the
     * height spec.
     */
    private var measuredHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // An exact height of 1000 * 1000 px leaves room for boxes placed far down the web content.
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                1000 * 1000,
                MeasureSpec.EXACTLY
            )
        )
    }

    fun setLinkedWebView(webView: SmallAppWebView) {
        linkedWebView = webView
        // Each report sets a fixed box's topMargin to its y in px plus webContentHeight, e.g. y =
        // 10dp at density 2 with height 1500 gives 1520, then scrolls this layer to
        // webContentHeight.
        webView.addBottomScrollListener { webContentHeight, x, y ->
            boxStyles.forEach { (id, styles) ->
                if (styles.fixed) {
                    wrapperViews[id]?.let {
                        (it.layoutParams as MarginLayoutParams).topMargin =
                            styles.y.dpToPx(context) + webContentHeight
                        requestLayout()
                    }
                }
            }
            scrollTo(0, webContentHeight)
        }

        webView.addTouchListener { _, _ ->
            mScroller.forceFinished(true)
            true
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // A new gesture on this layer stops a running fling before children see the event.
            mScroller.forceFinished(true)
        }
        return super.dispatchTouchEvent(event)
    }

    fun scrollWebView(dis: Int, scrollMark: Boolean) {
        val absY = scrollY
        // At or above the top, an upward step pins the layer at 0 instead of moving the web view.
        if (absY <= 0 && dis < 0) {
            //指定画布的偏移位置
            scrollTo(0, 0)
        } else {
            // computeScroll passes false, so fling steps use plain scrollBy.
            if (scrollMark) {
                linkedWebView?.scrollAndMarkDirty(0, dis)
            } else {
                linkedWebView?.scrollBy(0, dis)
            }
        }
    }

    fun flingWebView(velocityY: Float) {
        val webView = linkedWebView
        webView?.clearScrollDispatch()
        if (velocityY == 0f || webView == null) {
            return
        }

        // Flings slower than the platform's minimum fling velocity are dropped, as are zero
        // velocity and a missing web view.
        if (mFlingVelocity > abs(velocityY)) {
            return
        }

        val currentY = scrollY
        val webViewHeight = webView.webContentHeight
        val viewHeight = measuredHeight
        mScroller.forceFinished(true)
        // The fling starts at the current scrollY and is bounded between 0 and the web content
        // height; the posted invalidation starts the computeScroll ticks.
        mScroller.fling(0, currentY, 0, velocityY.toInt(), 0, 0, 0, webViewHeight)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            val lastY = scrollY
            // The step is the Scroller position minus scrollY, e.g. currY 400 with scrollY 350
            // sends 50 to scrollWebView.
            val scrollY = mScroller.currY - lastY
            scrollWebView(scrollY, false)
            postInvalidate()
        } else {
            onScrollFinished()
        }

    }

    private fun onScrollFinished() {

    }

    override fun handleAction(
        hybridContext: HybridContext,
        action: WidgetAction<*>,
        eventCallback: (JSONObject) -> Unit
    ) {
        when (action.name) {
            "textarea" -> {
                if (action.destroy) {
                    removeTextBox(action.id)
                } else {
                    updateTextBox(hybridContext, action.toTyped(), eventCallback)
                }
            }
        }
    }

    private fun updateTextBox(
        hybridContext: HybridContext,
        action: WidgetAction<TextOption>,
        function: (JSONObject) -> Unit
    ) {
        visibility = View.VISIBLE
        val styles = action.options.styles
        var textArea: TextAreaView
        val wrapper: WrapperLayout
        // A known id reuses its wrapper and text area and refreshes the stored style; a new id
        // gets fresh views, registered below.
        if (wrapperViews.containsKey(action.id)) {
            wrapper = wrapperViews[action.id]!!
            textArea = wrapper.getWrappedView<TextAreaView>()!!
            boxStyles[action.id] = styles.boxStyle
        } else {
            textArea = TextAreaView(context)
            wrapper = WrapperLayout(context)
        }
        val layoutParams = wrapper.layoutParams ?: LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        (layoutParams as LayoutParams).leftMargin = styles.x.dpToPx(context)
        // Fixed boxes are offset by the web view's current scroll.
        layoutParams.topMargin = if (styles.fixed) {
            styles.y.dpToPx(context) + (linkedWebView?.webViewScrollY ?: 0)
        } else {
            styles.y.dpToPx(context)
        }
        wrapper.layoutParams = layoutParams
        // A wrapper without a parent is new: it is filled, put into both maps and added here.
        if (wrapper.parent == null) {
            wrapper.addView(textArea)
            wrapperViews[action.id] = wrapper
            boxStyles[action.id] = styles.boxStyle
            addView(wrapper)
        }
        // configure runs on every update, with the event callback.
        textArea.configure(hybridContext, action, function)
    }

    private fun removeTextBox(id: Int) {
        val wrapper = wrapperViews.remove(id)
        // An unknown id changes no views; only its style entry, if any, is removed.
        if (wrapper?.parent != null) {
            removeView(wrapper)
        }
        boxStyles.remove(id)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        linkedWebView = null
        wrapperViews.clear()
        boxStyles.clear()
    }
}
