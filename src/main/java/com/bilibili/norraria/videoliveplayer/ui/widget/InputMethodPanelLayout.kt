/*
 * Hosts a text input row above a switchable panel area and coordinates the soft keyboard with
 * those panels, so that one takes the place of the other. Callers add the input view and the
 * panels, then call initialize, which finds the EditText and attaches a focus listener. From then
 * on, focus changes drive keyboard and panel visibility. During a switch, the content view above
 * is pinned to its current pixel height with weight 0, and weight 1 is restored 300 ms later. The
 * keyboard height is measured in onLayout and reused as the panel height, and a 350 ms touch block
 * drops taps made while a switch is in progress.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Point
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import app.player.DensityUtils2
import app.player.LiveLog
import app.player.ResourceIds6
import app.player.ThemeManager
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.dipToPx
import com.bilibili.magicasakura.widgets.TintFrameLayout
import tv.danmaku.android.log.BLog

class InputMethodPanelLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    private lateinit var contextView: View
    private lateinit var panelContainer: TintFrameLayout

    /**
     * When false, losing focus opens the panel instead of only hiding the keyboard.
     */
    private var inputEnabled = true
    /**
     * True until the first focus gain. While it is true, showPanel2 uses a fixed 280dp height, and
     * the first focus gain skips the height lock.
     */
    private var useDefaultPanelHeight = true
    /**
     * Set by showPanel2 and cleared on focus gain. showPanelByTag reads it through isPanelShowing
     * so it does not reopen a panel that is already open.
     */
    private var panelShowing = false
    /**
     * True while the edit text has focus, so showPanel2 also dismisses the keyboard it is
     * replacing.
     */
    private var hideInputOnShow = false
    /**
     * While true, children receive no touches and the focus listener ignores every change.
     */
    private var interceptTouches = false
    /**
     * Follows focus, so onLayout re-measures the keyboard only while the edit text is focused.
     */
    private var needsSoftHeightUpdate = false

    /**
     * Floor for measured keyboard heights. Readings at or below it, such as 0 with the keyboard
     * closed, are discarded.
     */
    private var minSoftHeight: Int = 0
    private var softHeight = 0
    private var panelHeight: Int = 0
    private var panelRows = 1

    private var inputEditText: EditText? = null
    private var danmuSettingPanel: LinearLayout? = null

    private lateinit var inputLayout: TintFrameLayout
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * One view per tag. Re-adding a tag overwrites the map entry, but only "panel_medal" also
     * removes the old view from the container.
     */
    private val panelViews = HashMap<String, View>()
    private var stateListener: StateChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds6.Layout2.bili_app_live_danmuku_input_panel, this, true)

        contextView = findViewById<View>(ResourceIds6.Id.context_view)
        inputLayout = findViewById<TintFrameLayout>(ResourceIds6.Id.input_layout)
        panelContainer = findViewById<TintFrameLayout>(ResourceIds6.Id.panel_layout)
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        isFocusableInTouchMode = true
        minSoftHeight = dipToPx(context, 190f)
        softHeight = minSoftHeight
        panelHeight = minSoftHeight
    }

    /**
     * Returning true sends the gesture to this layout's own onTouchEvent, so children miss taps
     * during a switch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return interceptTouches || super.onInterceptTouchEvent(ev)
    }

    /**
     * Has no effect until addInputLayout has found danmu_setting_panel. Each row is 36dp, so 3
     * rows set a height of 108dp.
     */
    fun setPanelRows(rows: Int) {
        if (panelRows == rows) {
            return
        }
        if (danmuSettingPanel != null) {
            panelRows = rows
            val layoutParams = danmuSettingPanel?.getLayoutParams()
            layoutParams?.height = DensityUtils2.dp2px(context, 36 * rows)
            danmuSettingPanel?.setLayoutParams(layoutParams)
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // While focused, every layout pass re-measures, so the stored value follows the layout as
        // the keyboard settles.
        if (needsSoftHeightUpdate) {
            updateSoftHeight()
            BLog.d(TAG, "onLayout() mSoftHeight = $softHeight")
        }
    }

    /**
     * Keeps only readings above the floor. At density 3 the floor is 570px, so a reading of 800 is
     * stored and a reading of 0 keeps the previous value.
     */
    private fun updateSoftHeight() {
        val softHeight = supportSoftInputHeight
        if (softHeight > minSoftHeight) {
            this.softHeight = softHeight
        }
    }

    /**
     * On focus gain the keyboard is shown and the panel hidden. On focus loss the keyboard is
     * hidden and, if input is disabled, the panel is opened in its place.
     */
    private fun attachFocusListener() {
        if (inputEditText != null) {
            inputEditText!!.setOnFocusChangeListener { _, hasFocus ->
                if (!interceptTouches) {
                    needsSoftHeightUpdate = hasFocus
                    startTouchBlock()
                    if (hasFocus) {
                        hideInputOnShow = true
                        panelShowing = false
                        if (useDefaultPanelHeight) {
                            useDefaultPanelHeight = false
                            inputMethodManager.showSoftInput(inputEditText, 0, null)
                            hidePanel()
                        } else {
                            // Pins the content view so it does not stretch into the gap while the
                            // panel goes away and the keyboard comes up. hidePanelDelayed releases
                            // it after 300 ms.
                            lockInputLayoutHeight()
                            inputMethodManager.showSoftInput(inputEditText, 0, null)
                            hidePanelDelayed()
                        }
                    } else {
                        hideInputOnShow = false
                        if (!inputEnabled) {
                            // The height is pinned here too, because the keyboard is about to be
                            // replaced by the panel.
                            lockInputLayoutHeight()
                            showPanel2()
                        }
                        inputMethodManager.hideSoftInputFromWindow(inputEditText?.windowToken, 0, null)
                    }
                }
            }
        }
    }

    /**
     * Clearing focus runs the focus-loss branch with inputEnabled already false, which opens the
     * panel unless touches are blocked.
     */
    fun disableInput() {
        inputEnabled = false
        inputEditText?.clearFocus()
    }

    fun enableInput() {
        inputEnabled = true
    }

    /**
     * Each call posts its own reset 350 ms later.
     */
    private fun startTouchBlock() {
        interceptTouches = true
        postDelayed({ interceptTouches = false }, 350)
    }

    /**
     * Treats the space below the input row as the keyboard. For example, a display height of 2340,
     * a row top at 1500 and a row height of 140 give 700.
     */
    private val supportSoftInputHeight: Int
        get() {
            val windowLayOut = getViewWindowLocation(inputLayout)
            val viewY = windowLayOut[1]
            val displayY = defaultDisplay.y
            return displayY - viewY - inputLayout.height
        }

    private fun getViewWindowLocation(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location
    }

    /**
     * Builds a new Point on each read.
     */
    private val defaultDisplay: Point
        get() {
            val point = Point()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getSize(point)
            return point
        }

    /**
     * Fixes the content view's height in pixels and drops its weight, so later changes to sibling
     * sizes do not resize it.
     */
    private fun lockInputLayoutHeight() {
        val params = contextView.layoutParams
        params.height = contextView.height
        if (params is LinearLayout.LayoutParams) {
            params.weight = 0f
        }
        contextView.layoutParams = params
    }

    /**
     * Only the weight is restored; the pixel height set by the lock stays in the params.
     */
    private fun unlockInputLayoutHeight() {
        val params = contextView.layoutParams
        if (params is LinearLayout.LayoutParams) {
            params.weight = 1f
        }
        contextView.layoutParams = params
    }

    /**
     * The listener is told before the container is hidden.
     */
    private fun hidePanel() {
        if (stateListener != null) {
            stateListener!!.onStateChanged(false)
        }
        panelContainer.visibility = View.GONE
    }

    private fun hidePanelDelayed() {
        if (stateListener != null) {
            stateListener!!.onStateChanged(false)
        }
        panelContainer.visibility = View.GONE
        postDelayed({ unlockInputLayoutHeight() }, 300)
    }

    /**
     * The panel takes the last measured keyboard height so it fills the same space. Before any
     * focus gain, 280dp is used for both panelHeight and softHeight.
     */
    private fun showPanel2() {
        panelShowing = true
        updateSoftHeight()
        BLog.d(TAG, "showPanel() mSoftHeight = $softHeight")
        panelHeight = softHeight

        if (useDefaultPanelHeight) {
            panelHeight = dipToPx(context, 280f)
            softHeight = panelHeight
        }

        if (stateListener != null) {
            stateListener!!.onStateChanged(true)
        }
        val params = panelContainer.layoutParams
        params.height = panelHeight
        panelContainer.visibility = View.VISIBLE
        if (hideInputOnShow) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText?.windowToken, 0, null)
        }
        // Delayed so the unlock happens after the panel has taken the keyboard's place.
        postDelayed({
            invalidate()
            unlockInputLayoutHeight()
        }, 300)
    }

    val isPanelShowing: Boolean
        get() = panelShowing

    /**
     * Depth-first search for an EditText under parent, which is stored in inputEditText.
     */
    private fun addChildEditText(parent: ViewGroup) {
        var i = 0
        val size = parent.childCount
        while (i <= size) {
            val child = parent.getChildAt(i)
            if (child is EditText) {
                inputEditText = child
                return
            } else {
                if (child is ViewGroup) {
                    addChildEditText(child)
                }
            }
            i++
        }
    }

    /**
     * Must run before initialize for the EditText search to find anything, and before setPanelRows
     * for rows to apply.
     */
    fun addInputLayout(layout: View) {
        inputLayout.addView(layout)
        danmuSettingPanel = inputLayout.findViewById<LinearLayout>(ResourceIds6.Id.danmu_setting_panel)
    }

    /**
     * New panels start INVISIBLE. showPanelByTag later makes one VISIBLE and sets the rest to
     * GONE.
     */
    fun addPanel(panel: View, tag: String) {
        if ("panel_medal" == tag) {
            // replace the previously added medal panel
            val oldPanel = panelViews[tag]
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "27"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i("gift_panel", message ?: "")
            }
            panelContainer.removeView(oldPanel)
        }
        panelContainer.addView(panel)
        panel.visibility = View.INVISIBLE
        panelViews[tag] = panel
    }

    /**
     * Setting this before initialize skips the child search.
     */
    fun setInputEditText(inputEditText: EditText) {
        this.inputEditText = inputEditText
    }

    /**
     * Order matters: theme, EditText lookup, failure if none is found, then the focus listener.
     * Without an EditText the listener cannot be attached.
     */
    fun initialize(isHorizontalFullscreen_: Boolean) {
        applyBackgroundTheme(isHorizontalFullscreen_)
        if (inputEditText == null) {
            addChildEditText(inputLayout)
        }
        if (inputEditText == null) {
            throw NullPointerException("This input panel layout must has an EditText as a child !!!")
        }
        attachFocusListener()
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        inputEditText?.addTextChangedListener(textWatcher)
    }

    fun removeTextWatcher(textWatcher: TextWatcher) {
        inputEditText?.removeTextChangedListener(textWatcher)
    }

    /**
     * Horizontal fullscreen always uses the dark colors, regardless of night mode.
     */
    private fun applyBackgroundTheme(isHorizontalFullscreen_: Boolean) {
        val inputBackgroundColor: Int
        val panelBackgroundColor: Int
        if (isHorizontalFullscreen_) {
            inputBackgroundColor = ResourceIds6.Color2.black_light_1
            panelBackgroundColor = ResourceIds6.Color2.black_alpha84
        } else {
            if (ThemeManager.isNightMode()) {
                inputBackgroundColor = ResourceIds6.Color2.black_light_1
                panelBackgroundColor = ResourceIds6.Color2.black_alpha84
            } else {
                inputBackgroundColor = ResourceIds6.Color2.white
                panelBackgroundColor = ResourceIds6.Color2.white98
            }
        }
        setPanelColors(inputBackgroundColor, panelBackgroundColor)
    }

    private fun setPanelColors(inputColor: Int, panelColor: Int) {
        inputLayout.setBackgroundColor(getColorRes(inputColor))
        panelContainer.setBackgroundColor(getColorRes(panelColor))
    }

    /**
     * Gaining focus runs the focus-gain branch, which shows the keyboard and hides the panel.
     */
    fun requestInputFocus() {
        inputEditText?.requestFocus()
    }

    /**
     * An unknown tag hides every panel but can still open the empty container.
     */
    fun showPanelByTag(tag: String) {
        for (currentTag in panelViews.keys) {
            val panel = panelViews[currentTag]
            if (panel != null) {
                panel.visibility = if (currentTag == tag) View.VISIBLE else View.GONE
            }
        }
        // If the edit text had focus, clearing it runs the focus listener first, which starts the
        // touch block. The check below uses the state from before that call.
        val touchesBlocked = interceptTouches
        inputEditText?.clearFocus()
        if (!touchesBlocked) {
            startTouchBlock()
            // Skipped when a panel is already open, so switching tags only swaps visibility.
            if (!isPanelShowing) showPanel2()
        }
    }

    fun setStateChangeListener(listener: StateChangeListener) {
        stateListener = listener
    }

    /**
     * Receives true when showPanel2 opens the panel and false from hidePanel and hidePanelDelayed.
     */
    interface StateChangeListener {
        fun onStateChanged(panelShow: Boolean)
    }

    companion object {
        private const val TAG = "InputMethodPanelLayout"
    }
}
