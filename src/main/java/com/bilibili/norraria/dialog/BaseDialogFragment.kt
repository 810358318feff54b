/*
 * Base class for dialog fragments whose content comes either from a layout resource or from a
 * custom view that a subclass supplies, with window size, gravity, dim and touch-outside behaviour
 * taken from a DialogBuilder. The builder is created in onViewCreated, after bindView, and is read
 * again in onStart to set the window attributes, so onViewCreated must run before onStart.
 * showSafely adds the fragment through a transaction and sets showRequested; onDismiss clears that
 * flag and notifies the optional DismissListener. Showing and dismissing catch and log exceptions
 * and skip work when the hosting activity is gone.
 */
package com.bilibili.norraria.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import app.player.ErrorReporter2

import tv.danmaku.android.log.BLog

@Suppress("TooGenericExceptionCaught")
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Optional callback fired from onDismiss; only one listener is kept, and a later
     * setDismissListener replaces it.
     */
    private var listener: DismissListener? = null

    /**
     * Assigned in initBuilder; reading it in onStart before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var builder: DialogBuilder

    /**
     * True from a committed show transaction until onDismiss, so a repeat showSafely before the
     * dialog appears does not add the fragment twice.
     */
    private var showRequested: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View?
        if (getLayoutRes() > 0) {
            view = inflater.inflate(getLayoutRes(), container, false)
        } else {
            if (getCustomView() == null) {
                throw IllegalArgumentException("The custom view cannot be null or xml id")
            }

            view = getCustomView()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclass binding happens first, then the builder is built and its touch-outside, title
        // and animation settings are applied to the dialog.
        bindView(view)
        initBuilder()
    }

    private fun initBuilder() {
        // Every dialog starts wrap-content in both directions with centred gravity;
        // configureBuilder takes effect by changing this same builder object in place, since
        // applyDialogBuilder and applyLayoutParams read it.
        builder = DialogBuilder(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        configureBuilder(builder)
        applyDialogBuilder(builder)
    }

    /**
     * You may want to customise the builder before applying. Just override this method.
     */
    protected open fun configureBuilder(initialBuilder: DialogBuilder): DialogBuilder {
        return initialBuilder
    }

    private fun applyDialogBuilder(dialogBuilder: DialogBuilder) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(dialogBuilder.isCancelableOnTouchOutside())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            // A windowAnimations of 0, the builder default, is not applied, so the theme's
            // animation stays in effect.
            if (dialog.window != null && dialogBuilder.getWindowAnimations() > 0) {
                dialog.window.setWindowAnimations(dialogBuilder.getWindowAnimations())
            }
        }
    }

    override fun onStart() {
        // Window attributes are set before super.onStart shows the dialog; if the activity is
        // finishing, destroyed or absent, onDestroyView is also invoked first.
        applyLayoutParams()
        if (isActivityFinished()) {
            onDestroyView()
        }
        super.onStart()
    }

    private fun applyLayoutParams() {
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // A transparent window background means only the content view's own drawing shows.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val layoutParams = window.attributes

                layoutParams.width = builder.getWidth()
                layoutParams.height = builder.getHeight()
                layoutParams.horizontalMargin = builder.getHorizontalMargin()
                layoutParams.verticalMargin = builder.getVerticalMargin()

                if (view != null) {
                    // Measures the content with the window width as an exact spec and the height
                    // unconstrained.
                    view!!.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }

                layoutParams.gravity = builder.getGravity()

                // A dimAmount of 0, the default, leaves the area behind the dialog undarkened.
                window.setDimAmount(builder.getDimAmount())
                window.attributes = layoutParams
            }
        }
    }

    fun showDefault(manager: FragmentManager?) {
        var tag: String? = "BibiBaseDialogFragment"
        showSafely(manager, tag!!)
    }

    /**
     * Does nothing if the dialog is already visible; if the fragment is already added or a show is
     * pending, the call dismisses instead, so a second call hides rather than shows. A null
     * manager leaves showRequested false and shows nothing. commitAllowingStateLoss keeps the
     * commit from throwing after the host has saved its state.
     */
    open fun showSafely(manager: FragmentManager?, tag: String) {
        try {
            if (dialog != null && dialog.isShowing) return
            if (isAdded || showRequested) {
                dismissSafely()
                return
            }
            val ft = manager?.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
            showRequested = ft != null
        } catch (e: Exception) {
            BLog.e("BibiBaseDialogFragment", e.message)
        }
    }

    fun setDismissListener(listener: DismissListener) {
        this.listener = listener
    }

    /**
     * Does nothing when the activity is finishing, destroyed or absent, or when the dialog is not
     * showing; failures are reported through ErrorReporter2 and logged.
     */
    open fun dismissSafely() {
        if (isActivityFinished()) {
            return
        }
        try {
            if (dialog != null && dialog.isShowing) {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            BLog.e("BibiBaseDialogFragment", e.message)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        if (listener != null) {
            listener!!.onDismissed()
        }
        // Clearing the flag lets a later showSafely add the fragment again.
        showRequested = false
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        if (retainInstance && dialog != null) {
            // For a retained instance the dismiss message is cleared, so destroying the view
            // during a configuration change does not dismiss the dialog and fire onDismiss.
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    open fun isDialogShowing(): Boolean {
        if (dialog != null) {
            return dialog!!.isShowing
        }

        return false
    }

    @LayoutRes
    protected abstract fun getLayoutRes(): Int

    protected abstract fun getCustomView(): View?

    protected abstract fun bindView(view: View)

    interface DismissListener {
        fun onDismissed()
    }

    protected fun isActivityFinished(): Boolean {
        // A missing activity counts as finished; isDestroyed is only queried on API 17 and above,
        // where it exists.
        val activityInvalid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((activity?.isFinishing ?: true) || (activity?.isDestroyed ?: true))
        } else {
            (activity?.isFinishing ?: true)
        }
        return activityInvalid
    }

    /**
     * Mutable holder of window settings; the with-methods return this for chaining, while the
     * set-methods return nothing.
     */
    class DialogBuilder(initialWidth: Int, initialHeight: Int) {
        private var width: Int = initialWidth

        private var height: Int = initialHeight

        /**
         * Default value: 0
         */
        private var verticalMargin: Float = 0.toFloat()

        /**
         * Default value: 0
         */
        private var horizontalMargin: Float = 0.toFloat()

        /**
         * Default value: [Gravity.CENTER].
         * See [Gravity] for other values.
         */
        private var gravity: Int = 0

        /**
         * Default value: 0
         */
        private var dimAmount = 0f

        /**
         * Default value: Depends on the theme.
         */
        private var windowAnimations = 0

        /**
         * Default value: false
         */
        private var cancelableOnTouchOutside: Boolean = false
        private var initialWidth = 0
        private var initialHeight = 0

        init {
            // Gravity becomes CENTER here, replacing the 0 from the field declaration.
            gravity = Gravity.CENTER

            this.initialWidth = initialWidth
            this.initialHeight = initialHeight
            width = initialWidth
            height = initialHeight
        }

        fun withDimAmount(amount: Float): DialogBuilder {
            dimAmount = amount
            return this
        }

        fun withWidth(value: Int): DialogBuilder {
            width = value
            return this
        }

        fun withCancelableOnTouchOutside(cancelable: Boolean): DialogBuilder {
            cancelableOnTouchOutside = cancelable
            return this
        }

        fun getWidth(): Int {
            return width
        }

        fun getHeight(): Int {
            return height
        }

        fun getVerticalMargin(): Float {
            return verticalMargin
        }

        fun getHorizontalMargin(): Float {
            return horizontalMargin
        }

        fun getGravity(): Int {
            return gravity
        }

        fun getDimAmount(): Float {
            return dimAmount
        }

        fun getWindowAnimations(): Int {
            return windowAnimations
        }

        fun isCancelableOnTouchOutside(): Boolean {
            return cancelableOnTouchOutside
        }

        fun setGravity(value: Int) {
            gravity = value
        }

        fun setWindowAnimations(animations: Int) {
            windowAnimations = animations
        }

        fun setCancelableOnTouchOutside(cancelable: Boolean) {
            cancelableOnTouchOutside = cancelable
        }

        fun setHeight(value: Int) {
            height = value

        }

        fun setWidth(value: Int) {
            width = value

        }
    }
}
