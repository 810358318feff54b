/*
 * Provides a text-entry overlay for games, one per Activity: an EditText and a confirm button
 * inflated from a layout, placed at the bottom of the activity's game input root and moved up to
 * sit above the soft keyboard. Callers get the instance through getInstance, configure it (max
 * length, multi-line, keep-open, IME action), attach it, then show and hide it. destroy tears it
 * down and drops it from the registry. Edits and confirms go to a GameInputCallback as JSON
 * objects with type "system" and an event of onKeyboardInput, onKeyboardConfirm or
 * onKeyboardComplete. Keyboard height arrives from both the observed height stream and
 * onKeyboardChanged.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.view.inputmethod.EditorInfo.IME_ACTION_SEND
import android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.runtime.game.render.GameWebView
import com.bilibili.lib.fasthybrid.uimodule.widget.text.KeyboardHeightHacker
import com.bilibili.lib.fasthybrid.uimodule.widget.text.KeyboardListener
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import app.player.StatusBarUtils

class GameInputView(private val context: Context) : KeyboardListener {
    private var keyboardShowing = false
    /**
     * True once dismiss has taken the container off the root, so later close reports don't dismiss
     * again; show resets it to false.
     */
    private var removed = false

    companion object {
        /**
         * Keyed by the Activity, so each Activity shares one view; entries are removed only by
         * destroy.
         */
        private val instances = mutableMapOf<Context, GameInputView>()
        @JvmStatic
        fun getInstance(context: Context): GameInputView {
            // Non-Activity contexts are rejected because the lazy view lookups and hideKeyboard
            // cast the context to Activity.
            if (context !is Activity) {
                throw IllegalArgumentException("GameInputView need activity as context")
            }
            var inputView = instances[context]
            if (inputView == null) {
                inputView = GameInputView(context)
                instances[context] = inputView
            }
            return inputView
        }
    }

    private var attachedRoot: FrameLayout? = null

    private var listener: GameInputCallback? = null

    private var multiLine = false
    private var keepOpen = false
    private val keyboardManager = KeyboardHeightHacker.getInstance(context)
    /**
     * The container, EditText and button are touched in init, so they are inflated at
     * construction; the input root and game view are looked up on first use, so the activity
     * layout must contain game_input_root and game_fragment_container by then.
     */
    private val containerLazy = lazy { LayoutInflater.from(context).inflate(R.layout.small_game_input_layout, null) }
    private val containerView: View by containerLazy
    private val editTextLazy = lazy { containerView.findViewById<EditText>(R.id.input_view) }
    private val editText: EditText by editTextLazy
    private val finishButtonLazy = lazy { containerView.findViewById<Button>(R.id.confirm_button) }
    private val finishButton: Button by finishButtonLazy
    private val inputRootLazy = lazy { (context as Activity).findViewById<FrameLayout>(R.id.game_input_root) }
    private val inputRooView: FrameLayout by inputRootLazy
    /**
     * The game view is the first child of the first child of the game fragment container; show and
     * hide move focus only when it is a GameWebView.
     */
    private val gameViewLazy = lazy {
        ((context as Activity).findViewById<FrameLayout>(R.id.game_fragment_container).getChildAt(0) as ViewGroup).getChildAt(0)
    }
    private val gameView: View by gameViewLazy
    private var previousText: String = ""
    /**
     * The length filter is installed on the EditText only when setMaxLength is called; this stored
     * default is not applied by itself.
     */
    private var maxLength = 10
    private var imeAction = "done"
    private val textWatcher: TextWatcher = TextChangeWatcher()

    init {
        val containerLp =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        containerLp.gravity = Gravity.BOTTOM
        // The starting bottom margin is half the real screen height, e.g. 1200 px on a 2400 px
        // screen; it is replaced by the keyboard height once an open keyboard is reported.
        containerLp.bottomMargin = StatusBarUtils.getRealScreenSize(context).y / 2
        containerView.layoutParams = containerLp
        editText.addTextChangedListener(textWatcher)
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only single-line mode confirms through the IME action key; multi-line mode
                // confirms through the finish button instead. Returning true consumes the action,
                // which keeps the keyboard up when keepOpen is set.
                if (!multiLine) {
                    listener?.onKeyboardInput(
                        JSONObject().put("type", "system").put("event", "onKeyboardConfirm").put("data", JSONObject().put("value", v.text))
                    )
                }
                return if (!multiLine) keepOpen else false
            }
        })
        // Sends confirm and then input with the current text. Hiding the keyboard makes the height
        // stream report it closed, which dismisses the overlay and sends onKeyboardComplete.
        finishButton.setOnClickListener {
            listener?.onKeyboardInput(
                JSONObject().put("type", "system").put("event", "onKeyboardConfirm").put("data", JSONObject().put("value", editText.text))
            )
            listener?.onKeyboardInput(
                JSONObject().put("type", "system").put("event", "onKeyboardInput").put("data", JSONObject().put("value", editText.text))
            )
            if (!keepOpen)
                keyboardManager.hideKeyboard(context as Activity)
        }
    }

    /**
     * Property initializers run in declaration order, so this subscription starts after init has
     * inflated the container; it lives until destroy. Events are observed on the main thread
     * because they change layout params.
     */
    private val subscription: Subscription = keyboardManager.observeKeyboardHeight()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeLogged("GameInputView") { (height, isOpen, _) ->
            keyboardShowing = isOpen
            // With an open keyboard of, say, 800 px, the bottom margin becomes 800 so the input
            // sits just above it. Any closed report dismisses at most once, but onKeyboardComplete
            // is sent every time.
            if (height > 0 && isOpen) {
                val contentLp = containerView.layoutParams as FrameLayout.LayoutParams
                contentLp.bottomMargin = height
                containerView.layoutParams = contentLp
            } else {
                if (!removed) {
                    dismiss(destroy = false)
                }
                listener?.onKeyboardInput(
                    JSONObject().put("type", "system").put("event", "onKeyboardComplete")
                        .put("data", JSONObject().put("value", editText.text))
                )
            }
        }

    fun attachTo(layout: FrameLayout?) {
        attachedRoot = inputRooView
        inputRooView.visibility = View.VISIBLE
        // Removing before adding keeps repeated attachTo calls from adding a view that already has
        // a parent, which addView rejects.
        inputRooView?.removeView(containerView)
        inputRooView?.addView(containerView)
        containerView.tag = "GameInputView"
    }

    fun getListener(): GameInputCallback? {
        return listener
    }

    fun setListener(listener: GameInputCallback?) {
        this.listener = listener
    }

    /**
     * Records the old text first; setText then fires the watcher, so the listener also gets
     * onKeyboardInput with the new text.
     */
    fun updateText(text: String) {
        previousText = getText()
        editText.setText(text)
    }

    fun getText(): String {
        return editText.text.toString()
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        // A new LengthFilter replaces any filters already on the EditText.
        editText.setFilters(arrayOf(InputFilter.LengthFilter(maxLength)))
    }

    fun isMultiLine(): Boolean {
        return multiLine
    }

    fun setMultiLine(multiLine: Boolean) {
        this.multiLine = multiLine
        // Multi-line mode shows the finish button because Enter inserts a newline rather than
        // firing the IME action.
        editText.setSingleLine(!multiLine)
        if (multiLine) {
            finishButton.visibility = View.VISIBLE
        } else {
            finishButton.visibility = View.GONE
        }
    }

    fun setKeepOpen(keepOpen: Boolean) {
        this.keepOpen = keepOpen
    }

    fun isKeepOpen(): Boolean {
        return keepOpen
    }

    fun setImeAction(imeAction: String) {
        this.imeAction = imeAction
        // Unrecognised strings fall back to done; the stored string also picks the finish button
        // label in show.
        val action = when (imeAction) {
            "go" -> IME_ACTION_GO
            "next" -> IME_ACTION_NEXT
            "search" -> IME_ACTION_SEARCH
            "send" -> IME_ACTION_SEND
            else -> IME_ACTION_DONE
        }
        // The no-extract-UI flag keeps the IME from switching to its full-screen extract editor,
        // e.g. in landscape.
        editText.imeOptions = action or IME_FLAG_NO_EXTRACT_UI or 0x20000
    }

    /**
     * show does not add the container itself, so attachTo must have run for the input to appear.
     */
    fun show() {
        removed = false
        keyboardShowing = true
        if (multiLine) {
            when (imeAction) {
                "go" -> finishButton.text = context.resources.getText(R.string.small_app_input_go)
                "next" -> finishButton.text = context.resources.getText(R.string.small_app_input_next)
                "search" -> finishButton.text = context.resources.getText(R.string.small_app_input_search)
                "send" -> finishButton.text = context.resources.getText(R.string.small_app_send)
                else -> finishButton.text = context.resources.getText(R.string.small_app_input_finish)
            }
        }
        // Puts the caret after the existing text.
        editText.setSelection(editText.text.length)

        if (gameView is GameWebView) {
            gameView.clearFocus()//先清除焦点再获取焦点
            // For a GameWebView the keyboard is requested now and again 100 ms later, after focus
            // has moved off the game view.
            editText.postDelayed({
                keyboardManager.showKeyboard(editText)
            }, 100)
        }
        keyboardManager.showKeyboard(editText)

    }

    /**
     * Gives focus back to the game view, removes the container once, then hides the keyboard.
     */
    fun hide() {
        keyboardShowing = false
        if (gameView is GameWebView) {
            gameView.requestFocus()
        }
        if (!removed) {
            dismiss(destroy = false)
        }
        keyboardManager.hideKeyboard(context as Activity)
    }

    private fun dismiss(destroy: Boolean) {
        removed = true
        // Only a full destroy detaches the watcher; a plain dismiss keeps it, so later setText
        // calls still notify the listener.
        if (destroy) {
            editText.removeTextChangedListener(textWatcher)
        }
        inputRooView?.removeView(containerView)
        inputRooView.visibility = View.GONE
        restoreSystemUi()
    }

    /**
     * Reapplies hidden-navigation, fullscreen and sticky-immersive flags once the overlay is gone;
     * older versions get a fixed flag value instead.
     */
    private fun restoreSystemUi() {
        if (context is Activity) {
            val window: Window = (context).window
            val decorView = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                decorView.systemUiVisibility = 8
            }
        }
    }

    /**
     * KeyboardListener callback that repositions the container like the height stream, but on
     * close it neither sets removed nor restores system UI.
     */
    override fun onKeyboardChanged(keyboardHeight: Int, isVisible: Boolean, isSoftKeyboardVisible: Boolean) {
        keyboardShowing = isVisible
        if (keyboardHeight > 0) {
            if (isVisible) {
                val contentLp = containerView.layoutParams as FrameLayout.LayoutParams
                contentLp.bottomMargin = keyboardHeight
                containerView.layoutParams = contentLp
            } else {
                inputRooView?.removeView(containerView)
                inputRooView?.visibility = View.GONE
                listener?.onKeyboardInput(
                    JSONObject().put("type", "system").put("event", "onKeyboardComplete")
                        .put("data", JSONObject().put("value", editText.text))
                )
            }
        } else {
            inputRooView?.removeView(containerView)
            inputRooView?.visibility = View.GONE
            listener?.onKeyboardInput(
                JSONObject().put("type", "system").put("event", "onKeyboardComplete")
                    .put("data", JSONObject().put("value", editText.text))
            )
        }
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    /**
     * Order: dismiss with the watcher detached, stop the height stream, then drop the registry
     * entry so the next getInstance for this Activity builds a fresh view.
     */
    fun destroy() {
        dismiss(true)
        subscription.unsubscribe()
        instances.remove(context)
    }

    private inner class TextChangeWatcher : TextWatcher {
        /**
         * Reports the full current text after every change, including programmatic setText and
         * updateText.
         */
        override fun afterTextChanged(s: Editable?) {
            listener?.onKeyboardInput(
                JSONObject().put("type", "system").put("event", "onKeyboardInput").put("data", JSONObject().put("value", s.toString()))
            )
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

}
