/*
 * Renders one hybrid textarea widget as a ScrollView that wraps a single EditText, driven by a
 * WidgetAction<TextOption> and reporting linechange, focus, blur and confirm events as JSON
 * objects carrying the action's type, name and id. configure applies sizes, styles, text,
 * maxlength, focus and selection, diffing against the previous action so unchanged parts are left
 * alone. The focus listener, the global layout listener and the keyboard-height subscription
 * opened in onAttachedToWindow share keyboardVisible, keyboardHeight, action and lineCount. They
 * use this state to move the page's web view so the cursor stays visible, and to show or hide a
 * confirm bar shared through the activity's content view. onDetachedFromWindow unsubscribes,
 * removes listeners and clears action, so any later callbacks find no action and stop early.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Build
import android.support.v4.view.ViewCompat
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.moveWebView
import com.bilibili.lib.fasthybrid.container.restoreWebViewPosition
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.TextStyle
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.uimodule.widget.PatchWidgetLayout
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.parseColorOr
import com.bilibili.lib.fasthybrid.utils.pxToDp
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.lang.ref.WeakReference
import kotlin.math.min
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import tv.danmaku.android.log.BLog

class TextAreaView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
        ScrollView(context, attributeSet) {
    /**
     * Used only as the log tag of the keyboard-height subscription.
     */
    private val TAG = "NATextAreaView"

    val editText: EditText = EditText(context)

    /**
     * Copied from styles.fixed in configure and passed to every moveWebView call; when true,
     * onSizeChanged also skips its delayed web view scroll.
     */
    private var fixed: Boolean = false //whether fixed

    /**
     * Null until the first configure and again after detach; event emitters and listeners do
     * nothing, or return early, while it is null.
     */
    private var action: WidgetAction<TextOption>? = null //当前组件action
    private var eventCallback: ((JSONObject) -> Unit)? = null //组件事件回调方法

    /**
     * Resolved on first use; released in onDetachedFromWindow.
     */
    private val keyboardHeightHacker: KeyboardHeightHacker by lazy { KeyboardHeightHacker.getInstance(context) }
    private var keyboardVisible: Boolean = false  //键盘是否处于显示状态
    /**
     * In pixels, taken from the first value of each keyboard emission; converted to dp only when a
     * focus event is reported.
     */
    private var keyboardHeight: Int = 0           //键盘高度

    private var subscription: Subscription? = null //订阅键盘高度改变事件

    /**
     * Held weakly, and every web view move is skipped once the referenced context is gone.
     */
    private var hybridContextRef: WeakReference<HybridContext> = WeakReference(null)  //当前页面的hybridContext

    private var textWatcher: InputWatcher? = null //输入监听

    private val confirmBarTag = "confirm_bar"
    /**
     * Added to cursorSpacing only when the options ask for the confirm bar.
     */
    private val confirmBarHeight: Int by lazy {
        context.resources.getDimensionPixelSize(AppResources.ResourceIds.small_app_confirm_bar_height)
    }
    /**
     * Looks for a child of the activity's content view tagged confirmBarTag, so all textareas in
     * one activity reuse a single bar; only when none exists is one inflated, given bottom-gravity
     * params and added. The cast requires context to be an Activity.
     */
    private val confirmBar: View by lazy {
        val decor = (context as Activity).findViewById<ViewGroup>(android.R.id.content)
        var bar: View? = null
        for (i in 0 until decor.childCount) {
            if (decor.getChildAt(i).tag == confirmBarTag) {
                bar = decor.getChildAt(i)
                break
            }
        }
        if (bar == null) {
            bar = LayoutInflater.from(context)
                    .inflate(AppResources.layout.small_app_confirm_bar_layout, this, false).apply {
                        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            gravity = Gravity.BOTTOM
                        }
                        tag = confirmBarTag
                    }
            (decor).addView(bar)
        }
        // Non-null here: either found in the loop or just inflated.
        bar!!
    }

    /**
     * margin is the keyboard height in pixels, so the bar sits just above the keyboard. The click
     * listener is replaced on every call, so the shared bar confirms for the textarea that showed
     * it last: it hides the keyboard, then emits confirm with the current text.
     */
    private fun showConfirmBar(margin: Int) {
        confirmBar.findViewById<Button>(AppResources.id.confirm_button).setOnClickListener {
            KeyboardHeightHacker.getInstance(context).hideKeyboard(context as Activity)
            action?.run {
                eventCallback?.invoke(JSONObject(mapOf("type" to type,
                        "name" to name,
                        "id" to id,
                        "event" to mapOf(
                                "type" to "confirm",
                                "detail" to mapOf("value" to editText.text.toString())
                        )
                )))
            }
        }
        confirmBar.visibility = View.VISIBLE
        (confirmBar.layoutParams as FrameLayout.LayoutParams).bottomMargin = margin
        // bottomMargin was changed in place on the existing params, so a new layout pass is needed
        // for it to take effect.
        confirmBar.requestLayout()
    }

    private fun hideConfirmBar() {
        confirmBar.visibility = View.GONE
    }

    /**
     * 尺寸改变，计算行数
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Content height without the EditText's vertical padding, e.g. h 200px with 20px top and
        // 20px bottom padding gives 160px, converted to dp before reporting.
        val height = h - (editText.paddingTop + editText.paddingBottom)
        notifyLineChange(pxToDp(height, context))

        //键盘存在跟随光标
        if (hasFocus() && keyboardVisible && !fixed) {
            (postDelayed({
                (parent.parent as PatchWidgetLayout)
                        .scrollWebView(h - oldh, false)
            }, 64))
        }

    }

    /**
     * 行数改变
     * @param areaH 展示区域高度,dp
     */
    private fun notifyLineChange(areaH: Int) {
        // Emits nothing before configure or after detach, because action is null then.
        action?.apply {
            eventCallback?.invoke(JSONObject(mapOf("type" to type,
                    "name" to name,
                    "id" to id,
                    "event" to mapOf(
                            "type" to "linechange",
                            "detail" to mapOf("value" to editText.text.toString(), "height" to areaH)
                    )
            )))
        }
    }

    /**
     * 通知聚焦或失去聚焦
     */
    private fun notifyFocusOrBlur(action: WidgetAction<TextOption>, focus: Boolean) {
        BLog.w("textarea", "notifyFocusOrBlur ${action.id}  $focus")
        eventCallback?.apply {
            // Only focus reports the keyboard height in dp; blur always reports 0.
            val height = if (focus) pxToDp(keyboardHeight, context) else 0
            invoke(JSONObject(mapOf("type" to action.type,
                    "name" to action.name,
                    "id" to action.id,
                    "event" to mapOf(
                            "type" to if (focus) "focus" else "blur",
                            "detail" to mapOf("value" to editText.text.toString(), "height" to height)
                    )
            )))
        }
    }

    /**
     * Runs on every global layout of the EditText and detects a change in line count by comparing
     * editText.lineCount with the stored field; it acts only when options exist, the field is
     * focused and the keyboard is visible.
     */
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val lineCount = editText.lineCount
        action?.run {
            if (options != null) {
                // The qualified name is the stored field; the unqualified local is the freshly
                // read count.
                if (this@TextAreaView.lineCount != lineCount) {
                    if (editText.hasFocus()) {
                        if (keyboardVisible) {
                            // These early returns leave the lambda before the field update at the
                            // end, so the stored count stays old and the change is seen again on
                            // the next layout.
                            val root = hybridContextRef.get() ?: return@OnGlobalLayoutListener
                            val action = action ?: return@OnGlobalLayoutListener
                            val actionOptions = action.options ?: return@OnGlobalLayoutListener
                            val confirmBarHeight = if (actionOptions.showConfirmBar) this@TextAreaView.confirmBarHeight else 0
                            // Only fixed-height areas (autoHeight off) with adjustPosition move
                            // the web view here.
                            if (!options.autoHeight && options.adjustPosition) {
                                // While the EditText fits within height, the target y follows the
                                // cursor top minus scrollY plus top padding; once it is taller, y
                                // is pinned to height minus the bottom padding.
                                if (editText.height <= height) {
                                    root.moveWebView(x = (parent as View).top, y = (getCursorY() - scrollY + editText.paddingTop),
                                            cursorSpacing = actionOptions.cursorSpacing.dpToPx(context) + confirmBarHeight,
                                            focus = false,
                                            fixed = fixed)
                                } else {
                                    root.moveWebView(x = (parent as View).top, y = (height - editText.paddingBottom),
                                            cursorSpacing = actionOptions.cursorSpacing.dpToPx(context) + confirmBarHeight,
                                            focus = false,
                                            fixed = fixed)
                                }
                            }
                            // Reported height is at least one line, e.g. 3 lines of 40px give
                            // pxToDp(120).
                            if (!options.autoHeight) notifyLineChange(pxToDp(Math.max(1, lineCount) * editText.lineHeight, context))
                        }
                    }
                }
            }
        }
        this.lineCount = lineCount
    }
    /**
     * The stored count that the layout listener compares against and updates.
     */
    private var lineCount = 1

    init {
        overScrollMode = OVER_SCROLL_NEVER
        // Stretches the EditText to the viewport height, so the whole widget area belongs to the
        // field even when the text is short.
        isFillViewport = true
        // Drops the EditText's default background drawable.
        ViewCompat.setBackground(editText, null)
        editText.includeFontPadding = false
        editText.gravity = Gravity.TOP

        // focus and blur are emitted here only while the keyboard is already visible; otherwise
        // the keyboard subscription reports focus once the keyboard appears.
        editText.setOnFocusChangeListener { _, hasFocus ->
            val currentAction = action
            if (keyboardVisible && currentAction != null) {
                notifyFocusOrBlur(currentAction, hasFocus)
            }
            if (hasFocus) {
                val hybridContext = hybridContextRef.get()
                if (hybridContext != null) {
                    action?.options?.let { options ->
                        if (options.showConfirmBar) {
                            // A height of 0 means no keyboard height is known yet; the keyboard
                            // subscription shows the bar later if the field still has focus.
                            if (keyboardHeight > 0) {
                                showConfirmBar(keyboardHeight)
                            }
                        } else {
                            hideConfirmBar()
                        }
                        val confirmBarHeight = if (options.showConfirmBar) this@TextAreaView.confirmBarHeight else 0
                        if (options.adjustPosition) {
                            // Target y is one line height plus the cursor line top, minus scrollY,
                            // plus the top style converted to px.
                            val function = {
                                hybridContext.moveWebView(x = options.styles.y.dpToPx(context),
                                        y = editText.lineHeight + getCursorY() - scrollY + options.styles.top.dpToPx(context),
                                        cursorSpacing = options.cursorSpacing.dpToPx(context) + confirmBarHeight,
                                        focus = true,
                                        fixed = fixed)
                            }
                            //值不为空，且focus==true，延迟一帧，防止跟随有键盘一步编辑改变光标位置时无法正确识别光标
                            if (options.focus && editText.length() > 0) {
                                editText.postDelayed(FunctionRunnable(function), 64)
                            } else {
                                function.invoke()
                            }
                        } else {
                            // Without adjustPosition the web view is put back to where it was.
                            hybridContext.restoreWebViewPosition()
                        }
                    }
                }
            }
        }

        editText.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // Width fills the ScrollView; the wrapped height is stretched by isFillViewport.
        editText.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//allways ViewGroup.LayoutParams.MATCH_PARENT
        addView(editText)
    }

    /**
     * 更新组件配置
     * @param hybridContext 当前所在页面distroyable
     * @param action 当前组件的action
     * @param eventCallback 组件事件传递方法
     */
    fun configure(hybridContext: HybridContext,
                  action: WidgetAction<TextOption>,
                  eventCallback: ((JSONObject) -> Unit)) {
        BLog.d("textarea", "config  ${action.options}")
        // On the first call this is null, so every refresh flag below is true and everything is
        // applied.
        val lastAction = this.action//上次的action
        this.action = action
        this.hybridContextRef = WeakReference(hybridContext)
        this.eventCallback = eventCallback
        // The watcher is built once with the first callback. Its action is cleared while options
        // are applied and set again at the end of configure.
        if (textWatcher == null) textWatcher = InputWatcher(eventCallback)
        else textWatcher?.action = null

        val options = action.options
        val styles = options.styles
        fixed = styles.fixed

        // Style refresh and options refresh are decided by equality against the previous action's
        // options.
        val refreshStyle = styles != lastAction?.options?.styles
        val refreshOther = options != lastAction?.options
        // The outer size is also rebuilt when autoHeight flips, even if styles are equal.
        val refreshSelfStyle = refreshStyle || lastAction?.options?.autoHeight != options.autoHeight//刷新组件的style 包含经纬度改变，自适应高度改变

        //根据styles.hidden切换可见性
        if (refreshSelfStyle) {
            visibility = if (styles.hidden) View.GONE else View.VISIBLE
            //更新组件style
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (options.autoHeight) layoutParams.height = LayoutParams.WRAP_CONTENT
            else layoutParams.height = (styles.top + styles.bottom + styles.height).dpToPx(context)
            // Width likewise includes the left and right padding.
            layoutParams.width = (styles.left + styles.right + styles.width).dpToPx(context)
        }

        editText.apply {
            //更新输入框相关style
            val editStyle = refreshStyle
            if (editStyle) {
                setTextColor(context.parseColorOr(styles.color, android.R.color.black))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, styles.fontSize.toFloat())
                // An unknown fontWeight falls back to NORMAL, and any exception from create yields
                // the default typeface.
                typeface = try {
                    Typeface.create(styles.fontFamily, when (styles.fontWeight) {
                        "normal" -> Typeface.NORMAL
                        "bold" -> Typeface.BOLD
                        else -> Typeface.NORMAL
                    })
                } catch (e: Exception) {
                    Typeface.DEFAULT
                }
                gravity = when (styles.textAlign) {
                    TextStyle.ALIGN_CENTER -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    TextStyle.ALIGN_RIGHT -> Gravity.END or Gravity.TOP
                    else -> Gravity.TOP
                }
                setPadding(styles.left.dpToPx(context), styles.top.dpToPx(context),
                        styles.right.dpToPx(context), styles.bottom.dpToPx(context))
                // Extra spacing is lineHeight minus fontSize in px, e.g. lineHeight 24 and
                // fontSize 16 add 8dp per line; a zero or negative difference adds none.
                val addExtra = styles.lineHeight.dpToPx(context) - styles.fontSize.dpToPx(context)
                if (addExtra > 0) {
                    setLineSpacing(addExtra.toFloat(), 1f)
                } else {
                    setLineSpacing(0f, 1f)
                }
                // Opacity is applied to the EditText, not to the ScrollView.
                alpha = styles.opacity
            }

            //刷新修改后的option
            if (refreshOther) {
                hint = options.placeholder
                setHintTextColor(context.parseColorOr(options.placeholderStyle.color, android.R.color.black))
                val value = options.value

                // A value longer than a positive maxlength is cut to maxlength. setText runs only
                // when the text differs, so an unchanged value keeps the cursor and fires no
                // watcher. The previous LengthFilter is removed first, so this setText is not cut
                // to the old limit.
                filters = filters.filter { it !is InputFilter.LengthFilter }.toTypedArray()
                if (TextUtils.isEmpty(value) || options.maxlength <= 0 || value.length <= options.maxlength) {
                    if (value != editText.text.toString()) {
                        editText.setText(value)
                    }
                } else {
                    // e.g. maxlength 5 and value "abcdefg" set the text to "abcde".
                    val substring = value.substring(0, options.maxlength)
                    if (substring != editText.text.toString()) {
                        editText.setText(substring)
                    }
                }
                //配置过滤器，处理字数限制
                // A negative maxlength means no limit. Zero or more installs exactly one
                // LengthFilter (the old one was removed above) and keeps any other filters.
                if (options.maxlength >= 0) {
                    filters += InputFilter.LengthFilter(options.maxlength)
                }
                // The IME shows no action button, so Enter types a newline instead of triggering
                // an editor action.
                imeOptions = EditorInfo.IME_ACTION_NONE
                //只读
                isEnabled = !options.disabled

                // Removing before adding keeps a single registration across repeated configure
                // calls.
                removeTextChangedListener(textWatcher)
                addTextChangedListener(textWatcher)
            }

            // Runs only when options changed, and the keyboard is requested each time even if the
            // field already has focus.
            if (refreshOther && options.focus) {//加载光标位置
                val hasFocus = hasFocus()
                keyboardHeightHacker.showKeyboard(editText)
                // An already focused field keeps its selection, so a re-configure does not move
                // the caret mid-edit.
                if (!hasFocus) {
                    val length = editText.length()
                    val selectionEnd = Math.min(length, options.selectionEnd)//防止指定光标位置大于当前长度
                    // e.g. length 5: start 2 and end 10 select 2..5; start -1 with cursor 3 puts
                    // the caret at 3; start -1 with cursor 9 puts it at the end.
                    if (options.selectionStart < 0 || selectionEnd < options.selectionStart) {
                        if (options.cursor < 0 || length < options.cursor) {
                            editText.setSelection(length)
                        } else {
                            editText.setSelection(min(length, options.cursor))
                        }
                    } else {
                        editText.setSelection(options.selectionStart, selectionEnd)
                    }
                }
            }
        }

        //更新action
        textWatcher?.action = action
    }

    /**
     * 裁剪掉上下padding区域后再绘制
     */
    override fun onDraw(canvas: Canvas) {
        val styles = action?.options?.styles
        // Before configure or after detach nothing is clipped.
        if (styles == null) {
            super.onDraw(canvas)
            return
        }
        // The canvas is scrolled by scrollY, so adding it keeps the clip fixed to the visible
        // window minus the top and bottom padding.
        val top = styles.top.dpToPx(context) + scrollY
        canvas.clipRect(0, top, width, height + scrollY - styles.bottom.dpToPx(context))
        super.onDraw(canvas)
    }

    /**
     * 监听键盘高度改变
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        keyboardHeightHacker.showAtView(this)
        // Each emission gives the height in px first and the visible flag second. When the
        // keyboard hides, clearFocus runs while keyboardVisible is still true, so the focus
        // listener emits blur; hasFocus() is then false, and the check below emits no second blur.
        subscription = keyboardHeightHacker.observeKeyboardHeight()
                .observeOn(AndroidSchedulers.mainThread()).subscribeLogged(TAG) {
                    //键盘隐藏时主动失去焦点
                    if (keyboardVisible != it.second && !it.second && editText.hasFocus()) {
                        editText.clearFocus()
                    }
                    // Updated before the focus notice below, so a focus event carries the new
                    // keyboard height.
                    keyboardHeight = it.first
                    // This is where focus is reported when the field gained focus before the
                    // keyboard appeared.
                    if (keyboardVisible != it.second && hasFocus()) {
                        val action = action ?: return@subscribeLogged
                        notifyFocusOrBlur(action, it.second)
                    }
                    keyboardVisible = it.second
                    action?.options?.run {
                        if (showConfirmBar) {
                            // A zero height hides the shared bar even if this field does not have
                            // focus.
                            if (it.first > 0) {
                                if (editText.hasFocus()) {
                                    showConfirmBar(it.first)
                                }
                            } else {
                                hideConfirmBar()
                            }
                        }
                    }
                }
    }

    override fun onDetachedFromWindow() {
        // Stops keyboard updates before the helper is released.
        subscription?.unsubscribe()
        keyboardHeightHacker.release()
        textWatcher?.complete()
        editText.removeTextChangedListener(textWatcher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        } else {
            editText.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)//TODO this method is deprecated
        }
        // From here on, callbacks that are still pending find no action and emit nothing.
        action = null
        super.onDetachedFromWindow()
    }


    /**
     * Returns the top of the caret's line in the EditText layout, as baseline plus the negative
     * ascent, e.g. baseline 60 and ascent -16 give 44; it is 0 before the first layout.
     */
    private fun getCursorY(): Int {
        val selection = editText.selectionStart
        val layout = editText.layout
        return if (layout != null) {
            layout.getLineBaseline(layout.getLineForOffset(selection)) + layout.getLineAscent(layout.getLineForOffset(selection))
        } else 0
    }
}
