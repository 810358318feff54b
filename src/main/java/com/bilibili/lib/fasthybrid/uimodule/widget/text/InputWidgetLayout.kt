/*
 * Overlays a native NAInputView on a linked SmallAppWebView: focusInput shows and positions it,
 * and it is hidden when it loses focus or the keyboard closes. Text changes, confirm keys and
 * focus or blur changes become JSON events passed to the eventCallback from the latest focusInput
 * call. Focus and blur signals from the keyboard observer and from the input's focus listener all
 * go through blurSubject before notifyFocusOrBlur sends them. focusInput does nothing until
 * setLinkedWebView has been called, and detaching releases the keyboard tracker and clears the
 * link.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.adjustKeyboardPosition
import com.bilibili.lib.fasthybrid.container.resetKeyboardPosition
import com.bilibili.lib.fasthybrid.runtime.render.x5.SmallAppWebView
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.pxToDp
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import tv.danmaku.android.log.BLog

class InputWidgetLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet),
    TextWidget {

    private val keyboardHeightHacker by lazy { KeyboardHeightHacker.getInstance(context) }

    private val TAG = "InputWidgetLayout"

    private val input by lazy { NAInputView(context) }

    /**
     * Carries (action id, focused) pairs, where true means focus and false means blur.
     */
    private val blurSubject = PublishSubject.create<Pair<Int, Boolean>>()
    private var keyboardVisible = false
    //键盘高度
    private var keyboardHeight = 0

    /**
     * Mirrors the keyboard subscription in onAttachedToWindow, but hides the input whenever the
     * keyboard is not visible.
     */
    private val keyboardListener = object : KeyboardListener {

        override fun onKeyboardChanged(
            height: Int,
            visible: Boolean,
            manual: Boolean
        ) {
            // Stored in dp because it is reported as the detail height of focus events.
            keyboardHeight = height.pxToDp(context)
            keyboardVisible = visible
            val localAction = action
            if (input.visibility == View.VISIBLE && input.hasFocus() && visible && localAction != null) {
                blurSubject.onNext(localAction.id to true)
            }
            // 如果软键盘收起，隐藏掉 input view
            if (!visible) {
                input.visibility = View.GONE
            }
        }

    }

    /**
     * When the input is visible and styles.fixed is false, this layout scrolls by the page's
     * scroll delta so the input follows the content: a move from 100 to 140 gives scrollBy(0, 40).
     */
    fun setLinkedWebView(webView: SmallAppWebView) {
        this.linkedWebView = webView
        linkedWebView?.also { view ->
            view.addBottomScrollListener { y, oldY, _ ->
                val a = action
                val options = a?.options
                if (a != null && options != null &&
                    input.visibility == View.VISIBLE &&
                    options.styles.fixed == false
                ) { //视图偏移
                    val yOff = y - oldY
                    this.scrollBy(0, yOff)
                }
            }
        }
    }

    private var eventCallback: ((jsonObject: JSONObject) -> Unit)? = null
    private var action: WidgetAction<TextOption>? = null

    /**
     * 渲染自己
     */
    override fun focusInput(
        hybridContext: HybridContext,
        action: WidgetAction<TextOption>,
        eventCallback: (jsonObject: JSONObject) -> Unit
    ) {
        BLog.d("fastHybrid", "focusInput  ${action.options}")

        val opt = action.options
        val web = linkedWebView
        if (web != null && !opt.disabled) {
            this.eventCallback = eventCallback
            this.action = action
            input.visibility = View.VISIBLE
            // Clears any offset left by the scroll listener from an earlier focus.
            this.scrollTo(0, 0)
            // Listeners are bound only once; they read this.action and this.eventCallback at event
            // time, so later calls switch them to the new widget.
            if (input.parent == null) {
                bindInput(input, action)
            }
            // Options are applied with the current web scroll position, then applied again after
            // 32 ms only if the page scrolled in the meantime.
            val currentPosition = Point(web.webViewScrollX, web.webViewScrollY)
            // 注意，这里需要双次赋值
            input.applyOptions(opt, currentPosition)
            // Focus is read before the keyboard is shown and is passed to updateSelection.
            val hasFocus = input.hasFocus()
            postDelayed({
                val newPosition = Point(web.webViewScrollX, web.webViewScrollY)
                if (currentPosition != newPosition) {
                    input.applyOptions(opt, newPosition)
                }
                keyboardHeightHacker.showKeyboard(input)

                input.updateSelection(opt, hasFocus)

            }, 32)
            if (action.options.adjustPosition) {
                // 如果设置了自动调整键盘位置，那么就需要通知上层来处理
                val options = action.options
                val inputTop = options.styles.top + options.styles.height
                // A local sum in dp, not the stored keyboard height: top 100, height 40 and bottom
                // 20 give 160 dp before conversion to px.
                val keyboardHeight = options.styles.bottom + inputTop
                hybridContext.adjustKeyboardPosition(
                    options.styles.y.dpToPx(context),
                    keyboardHeight.dpToPx(context),
                    options.cursorSpacing.dpToPx(context),
                    true,
                    options.styles.fixed
                )
            } else {
                hybridContext.resetKeyboardPosition()
            }
            // Lets text change events report the current widget.
            textWatcher?.action = action
        }
    }

    /**
     * The context must be an Activity, or the cast throws.
     */
    override fun hide() {
        input.visibility = View.GONE
        textWatcher?.action = null
        keyboardHeightHacker.hideKeyboard(context as Activity)
    }

    private var textWatcher: InputWatcher? = null

    private fun bindInput(
        input: NAInputView,
        action: WidgetAction<TextOption>
    ) {
        // Text events go through this.eventCallback at the time of the change, so a later
        // focusInput callback takes them over.
        textWatcher = InputWatcher { this.eventCallback?.invoke(it) }
        input.addTextChangedListener(textWatcher)
        input.setOnEditorActionListener { v, actionId, event ->
            val currentAction = this.action
            currentAction?.also {
                // Any of these IME actions, or Enter on key release, sends a confirm event with
                // the current text.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
                ) {
                    this.eventCallback?.invoke(
                        JSONObject(
                            mapOf(
                                "type" to it.type,
                                "name" to it.name,
                                "id" to it.id,
                                "event" to mapOf(
                                    "type" to "confirm",
                                    "detail" to mapOf(
                                        "value" to input.text.toString()
                                    )
                                )
                            )
                        )
                    )

                }

            }

            // Returning true marks the action as handled, so the editor's default handling is
            // skipped. A missing action or option gives false.
            currentAction?.options?.confirmHold ?: false
        }
        // Losing focus hides the keyboard and the input and emits blur. Gaining focus emits focus
        // only if the keyboard is already visible; otherwise the keyboard observer emits it once
        // the keyboard shows.
        input.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                keyboardHeightHacker.hideKeyboard(context as Activity)
                input.visibility = View.GONE
                this.action?.also {
                    blurSubject.onNext(it.id to false)
                }

            } else if (keyboardVisible) {
                this.action?.also {
                    blurSubject.onNext(it.id to true)
                }

            }

        }
        // distinctUntilChanged drops repeated pairs, so (5, true) from both the focus listener and
        // the keyboard observer produces one focus event.
        blurSubject
            .distinctUntilChanged().subscribeLogged(onNext = {
                this.action?.also { action ->
                    notifyFocusOrBlur(action, it.second)
                }
            })
        this.addView(input)
    }

    private var keyboardSubscription: Subscription? = null
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keyboard tracking is attached to this view before subscribing. Results are delivered on
        // the main thread because they change views.
        keyboardHeightHacker.showAtView(this)
        keyboardSubscription =
            keyboardHeightHacker.observeKeyboardHeight()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged(TAG) { (height, visible, open) ->
                    keyboardHeight = height.pxToDp(context)
                    keyboardVisible = visible
                    val localAction = action
                    if (input.visibility == View.VISIBLE && input.hasFocus() && visible && localAction != null) {
                        blurSubject.onNext(localAction.id to true)
                    }
                    // 如果软键盘收起，隐藏掉 input view
                    if (!visible && !open) {
                        input.visibility = View.GONE
                    }
                }
    }

    /**
     * The event carries the current text and the keyboard height in dp on focus, or 0 on blur.
     */
    private fun notifyFocusOrBlur(it: WidgetAction<TextOption>, focus: Boolean) {
        BLog.d("input", "notifyFocusOrBlur ${it.id}  $focus ${keyboardHeight} ${this.height}")
        eventCallback?.also { function1 ->
            function1.invoke(
                JSONObject(
                    mapOf(
                        "type" to it.type,
                        "name" to it.name,
                        "id" to it.id,
                        "event" to mapOf(
                            "type" to if (focus) {
                                "focus"
                            } else {
                                "blur"
                            },
                            "detail" to mapOf(
                                "value" to input.text.toString(),
                                "height" to if (focus) keyboardHeight else 0
                            )
                        )
                    )
                )
            )

        }
    }

    override fun onDetachedFromWindow() {
        keyboardSubscription?.unsubscribe()
        // Completing the subject ends the subscription made in bindInput.
        blurSubject.onCompleted()
        keyboardHeightHacker.release()
        textWatcher?.complete()
        input.removeTextChangedListener(textWatcher)
        linkedWebView = null
        super.onDetachedFromWindow()
    }

    private var linkedWebView: SmallAppWebView? = null
}
