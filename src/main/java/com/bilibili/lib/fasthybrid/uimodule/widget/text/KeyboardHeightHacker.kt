/*
 * Detects soft keyboard show, hide and height for one Activity by measuring an invisible popup
 * window that the keyboard resizes. The popup has zero width and full height; a global layout
 * listener compares its height with the last recorded height and turns a large enough change into
 * an event. Each event goes as (height, showing, isInit) to a debounced PublishSubject and to
 * every registered KeyboardListener. getInstance keeps one instance per Activity, and showAtView
 * must run on an attached view before any height is measured. observerCount counts subscriptions
 * and listeners, and release does nothing while it is above zero.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.MainThread
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import com.bilibili.lib.fasthybrid.utils.getNavigationBarHeight
import com.bilibili.lib.fasthybrid.utils.getScreenHeight
import com.bilibili.lib.fasthybrid.utils.getStatusBarHeight
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Zero width keeps the popup from covering content, while MATCH_PARENT height lets it shrink with
 * the keyboard.
 */
class KeyboardHeightHacker private constructor(context: Context) : PopupWindow(View(context), 0, ViewGroup.LayoutParams.MATCH_PARENT) {

    companion object {

        /**
         * Keyed by Activity; an entry is removed only by release, so getInstance returns the same
         * object until then.
         */
        private val instances = mutableMapOf<Context, KeyboardHeightHacker>()
        @JvmStatic
        fun getInstance(context: Context): KeyboardHeightHacker {
            // A non-Activity context throws, because the layout listener later casts context to
            // Activity to find its content view.
            if (context !is Activity) {
                throw IllegalArgumentException("KeyboardHeightHacker need activity as context")
            }
            return instances[context] ?: KeyboardHeightHacker(context).also {
                instances[context] = it
            }
        }

    }

    private var previousHeight = 0
    private var observerCount: Int = 0
    private var keyboardShowing: Boolean = false
    private var keyboardHeight: Int = 0
    private val layoutSubject: PublishSubject<Triple<Int, Boolean, Boolean>> = PublishSubject.create()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        contentView?.apply {
            val height = contentView.height
            // No height is recorded yet, so the first layout only emits the init event (0, false,
            // true) and stores the baseline.
            if (previousHeight == 0) {
                // 首次弹出
                layoutSubject.onNext(Triple(0, false, true))
                listeners.forEach {
                    it.onKeyboardChanged(0, false, true)
                }
            } else if (height != previousHeight) {
                val distance = abs(height - previousHeight)
                // Counts as a real change only if it equals the status or navigation bar height or
                // is at least an eighth of the screen; on a 1920 px screen that is 240 px.
                if (distance == context.getStatusBarHeight() || distance == context.getNavigationBarHeight() || distance >= context.getScreenHeight() / 8f) {
                    if (previousHeight > height) {
                        // 键盘弹出
                        val viewContent = (context as Activity).findViewById<View>(android.R.id.content)
                        // If the Activity content is taller than the old popup height plus the
                        // status bar, the keyboard height is measured from the content; otherwise
                        // it is the drop, e.g. 1800 - 1000 = 800.
                        if (viewContent.measuredHeight > previousHeight + context.getStatusBarHeight()) {
                            keyboardHeight = viewContent.height - height
                            layoutSubject.onNext(Triple(keyboardHeight, true, false))
                            listeners.forEach {
                                it.onKeyboardChanged(keyboardHeight, true, false)
                            }
                        } else {
                            keyboardHeight = previousHeight - height
                            layoutSubject.onNext(Triple(keyboardHeight, true, false))
                            listeners.forEach {
                                it.onKeyboardChanged(keyboardHeight, true, false)
                            }

                        }
                        keyboardShowing = true
                    } else {
                        keyboardShowing = false
                        keyboardHeight = 0
                        layoutSubject.onNext(Triple(keyboardHeight, false, false))
                        listeners.forEach {
                            it.onKeyboardChanged(keyboardHeight, false, false)
                        }
                    }
                } else {
                    // 变化太小，不记录本次高度
                    return@apply
                }

            }
            previousHeight = height
        }
    }

    private val listeners = mutableListOf<KeyboardListener>()

    fun isKeyboardShowing() = keyboardShowing

    fun getKeyboardHeight() = keyboardHeight

    init {
        // With INPUT_METHOD_NEEDED and ADJUST_RESIZE, the keyboard resizes the popup's window,
        // which is the height change the listener reads.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        // Registered once here and removed only in release.
        contentView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun showAtView(parentView: View) {
        // Without a window token the parent is not attached, so nothing is shown and the call must
        // be repeated later.
        if (!isShowing && parentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun release() {
        // Stays alive while any subscription or listener is still counted.
        if (observerCount > 0) {
            return
        }
        // Removing the map entry first makes the next getInstance build a fresh instance;
        // completing the subject then ends every remaining subscriber.
        instances.remove(contentView.context)
        super.dismiss()
        contentView?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            } else {
                @Suppress("DEPRECATION")
                contentView.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
            }
        }
        layoutSubject.onCompleted()
        listeners.clear()
    }

    fun showKeyboard(focusView: View) {
        // Focus is requested first so that the input method has a target view.
        focusView.requestFocus()
        (focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            showSoftInput(focusView, 0)
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new, unattached View when nothing in the Activity has focus.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    @MainThread
    fun observeKeyboardHeight(): Observable<Triple<Int, Boolean, Boolean>> {
        // Only the last event of a burst within 200 ms reaches subscribers, while listeners get
        // every event at once; each subscribe and unsubscribe adjusts observerCount.
        return layoutSubject.asObservable().debounce(200, TimeUnit.MILLISECONDS).doOnSubscribe {
            observerCount++
        }.doOnUnsubscribe {
            observerCount--
        }
    }

    @MainThread
    fun addListener(listener: KeyboardListener) {
        // A listener that is already registered is neither added again nor counted twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            observerCount++
        }
    }

    @MainThread
    fun removeListener(listener: KeyboardListener) {
        listeners.remove(listener)
        // Balances the increment made in addListener.
        observerCount--
    }

}
