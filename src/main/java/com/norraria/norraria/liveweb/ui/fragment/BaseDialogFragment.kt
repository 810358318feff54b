/*
 * Base dialog fragment that sizes and configures its dialog window from a DialogParams built when
 * the view is created. onViewCreated starts the params at WRAP_CONTENT, lets subclasses adjust
 * them through customizeParams, and applies the cancel-on-touch, no-title and animation settings;
 * onStart then writes size, margins, gravity and dim onto the window. showDialog and dismissDialog
 * wrap fragment transactions so they tolerate saved state and log failures, and a per-view cache
 * remembers found child views until the view is destroyed.
 */
package com.norraria.norraria.liveweb.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import tv.danmaku.android.log.BLog

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Assigned only in onViewCreated, which runs only when a view was created; applyWindowLayout
     * reads it, and reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var dialogParams: BaseDialogFragment.DialogParams
    private var dismissListener: DismissListener? = null

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyParams()
    }

    private fun applyParams() {
        dialogParams = DialogParams(WRAP_CONTENT, WRAP_CONTENT)
        // The return value is ignored, so subclasses must change the passed object in place for
        // the change to take effect.
        customizeParams(dialogParams)
        applyDialogSettings(dialogParams)
    }

    private fun applyDialogSettings(params: DialogParams) {
        dialog?.run {
            setCanceledOnTouchOutside(params.getCancelOnTouchOutside())
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (window != null) {
                // Zero, the default, sets no animation resource, and the window keeps its existing
                // animations.
                if (params.getWindowAnimations() > 0) {
                    window.setWindowAnimations(params.getWindowAnimations())
                }
            }
        }
    }

    override fun onStart() {
        // The layout is applied before the activity check; when the host is gone, onDestroyView
        // runs directly, clearing the dismiss message and view cache, and super.onStart is still
        // called afterwards.
        applyWindowLayout()
        if (isActivityGone) {
            onDestroyView()
        }
        super.onStart()
    }

    open fun applyWindowLayout() {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val windowLayout = attributes
            windowLayout.apply {
                width = dialogParams.getWidth()
                height = dialogParams.getHeight()
                horizontalMargin = dialogParams.getHorizontalMargin()
                verticalMargin = dialogParams.getVerticalMargin()
            }
            // Measures the fragment view at exactly the window width, with the height left
            // unbounded.
            view?.measure(View.MeasureSpec.makeMeasureSpec(windowLayout.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            windowLayout.gravity = dialogParams.getGravity()

            setDimAmount(dialogParams.getDimAmount())
            // Assigning the attributes back is what applies the changed fields to the window;
            // editing the fields alone does not.
            attributes = windowLayout
        }
    }

    /**
     * Returns without change if the dialog is already showing; if the fragment is added but not
     * showing, it dismisses instead; otherwise it adds itself under the tag with
     * commitAllowingStateLoss, so adding after state is saved does not throw. Any exception is
     * logged with its message only.
     */
    open fun showDialog(manager: FragmentManager?, tag: String) {
        try {
            if (dialog != null && dialog.isShowing) {
                return
            }
            if (isAdded) {
                dismissDialog()
                return
            } else {
                val transaction = manager?.beginTransaction()
                transaction?.add(this, tag)
                transaction?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            BLog.e("BibiBaseDialogFragment", e.message)
        }
    }

    fun showDialogWithDefaultTag(manager: FragmentManager?) {
        showDialog(manager, "BibiBaseDialogFragment")
    }

    /**
     * Skipped when the host activity is gone, and dismisses only a showing dialog, using
     * dismissAllowingStateLoss.
     */
    open fun dismissDialog() {
        if (isActivityGone) {
            return
        }
        try {
            if (dialog != null && dialog.isShowing) {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            BLog.e("BibiBaseDialogFragment", "dismissDialog()", e)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The listener hears about the dismissal before the parent's handling runs.
        dismissListener?.onDismissed()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        // Only for retained instances: clearing the dismiss message stops the dialog from
        // reporting a dismissal while the view is destroyed.
        dialog?.takeIf { retainInstance }?.run {
            setDismissMessage(null)
        }
        super.onDestroyView()
        // Runs after super, so views from the destroyed hierarchy are dropped and a new view gets
        // fresh lookups.
        clearViewCache()
    }

    protected open fun customizeParams(dialogParam: DialogParams): DialogParams {
        return dialogParam
    }

    /**
     * 宿主 Activity 是否已不存在、已 finish 或已销毁
     */
    protected val isActivityGone: Boolean get() {
        // From API 17, gone means no activity, finishing, or destroyed; below that isDestroyed is
        // not available, so only finishing is checked and a null activity counts as gone.
        val isDestroy: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (activity == null || (activity?.isFinishing?: false) || activity?.isDestroyed?: false)
        } else {
            activity?.isFinishing?: true
        }
        return isDestroy
    }

    interface DismissListener {
        fun onDismissed()
    }

    private var cachedViews : HashMap<Int, View?>? = null
    /**
     * The map is created on first use; a lookup that finds nothing is not cached and is searched
     * again on the next call, while found views stay cached until clearViewCache.
     */
    open fun findCachedView(id:Int) : View? {
        if (cachedViews == null) { cachedViews = HashMap() }
        return cachedViews!![id] ?: view?.findViewById<View?>(id)?.apply { cachedViews!![id] = this }
    }

    open fun clearViewCache() {
        cachedViews?.clear()
    }

    companion object

    /**
     * Width and height come from the constructor and also go into initialWidth and initialHeight;
     * every other field keeps the default shown, and dimAmount is the only one with a setter.
     */
    class DialogParams(width : Int, height : Int)  {
        // 触摸外部是否可以取消，默认不能取消
        private var cancelOnTouchOutside : Boolean = false
        // 背景是否变暗 0 ~ 1， 默认不变暗
        private var dimAmount : Float = 0.0f
        // 窗口大小
        private var width: Int
        private var height: Int
        // 位置
        private var gravity : Int = Gravity.CENTER
        // 动画
        private var windowAnimations : Int = 0
        // 上下margin，相对于屏幕边缘
        private var verticalMargin : Float = 0.0f
        // 左右margin，相对于屏幕边缘
        private var horizontalMargin : Float = 0.0f

        private var initialWidth : Int = 0
        private var initialHeight : Int = 0

        fun getCancelOnTouchOutside() : Boolean {
            return this@DialogParams.cancelOnTouchOutside
        }

        fun getDimAmount() : Float {
            return this@DialogParams.dimAmount
        }
        fun getWidth() : Int {
            return this@DialogParams.width
        }
        fun getHeight() : Int {
            return this@DialogParams.height
        }

        fun getGravity() : Int {
            return this@DialogParams.gravity
        }

        fun getWindowAnimations() : Int {
            return this@DialogParams.windowAnimations
        }

        fun getVerticalMargin() : Float {
            return this@DialogParams.verticalMargin
        }

        fun getHorizontalMargin() : Float {
            return this@DialogParams.horizontalMargin
        }

        init {
            this.width = width
            this.height = height
            initialWidth = width
            initialHeight = height
        }
        /**
         * Returns the same instance so calls can be chained.
         */
        fun setDimAmount(amount:Float) : DialogParams {
            this@DialogParams.dimAmount = amount
            return this@DialogParams
        }
    }


}
