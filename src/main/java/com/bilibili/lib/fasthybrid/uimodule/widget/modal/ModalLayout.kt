/*
 * Hosts an app's modal UI in one FrameLayout. The toast, loading and authorization helpers are
 * each created on first use and then reused. Every modal dialog or action sheet call builds a new
 * view instead. setupMaskView sets a given mask view's dimming, back-key handling and
 * outside-touch handling, and attachView brings a view to the top of the child stack. Setting the
 * layout to GONE drops its focus and listeners, and detaching it from the window removes all
 * children.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.ability.ui.toast.ToastBean
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreView

class ModalLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet),
    ModalView {

    /**
     * These helpers are lazy, so each is built with this layout as its host only when its feature
     * is first used.
     */
    private val toaster by lazy {
        ToastView(this)
    }
    private val loadinger by lazy {
        LoadingView(this)
    }
    private val authorizer by lazy {
        AuthPermissionView(this)
    }
    private var moreView: MoreView? = null

    override fun showToast(toast: ToastBean, toastImage: String) {
        toaster.show(toast, toastImage)
    }

    /**
     * clear only hides the toast. The loading mask is dismissed by hide.
     */
    override fun clear() {
        toaster.hide()
    }

    override fun setMask(title: String, show: Boolean) {
        loadinger.showLoading(title, show)
    }

    override fun hide() {
        loadinger.hideLoading()
    }

    override fun showModal(
        modalBean: ModalBean,
        confrim: (() -> Unit)?,
        cancel: (() -> Unit)?
    ) {
        // A new ModalDialog is built on every call, and earlier ones are not reused.
        ModalDialog(this).bind(modalBean, confrim, cancel)
    }

    override fun showActionSheet(
        actionSheetBean: ActionSheetBean,
        onItemClick: ((Int) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        ActionSheetView(this).show(actionSheetBean, onItemClick, onCancel)
    }

    override fun showAuthorizeDialog(
        appInfo: AppInfo,
        permissionList: List<UserPermission>,
        onGranted: (UserPermission) -> Unit,
        onDenied: (UserPermission) -> Unit
    ) {
        authorizer.showAuth(appInfo, permissionList, onGranted, onDenied)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Only GONE resets input. isClickable is cleared after setOnClickListener because setting
        // any click listener, even null, makes a view clickable. INVISIBLE keeps focus and
        // listeners.
        if (visibility == View.GONE) {
            this.clearFocus()
            this.setOnClickListener(null)
            this.isClickable = false
            this.setOnKeyListener(null)
        }
    }

    /**
     * forMore:
     * when the mask takes touches, touches inside the locationRect of moreView still pass through,
     * so the more view on the bottom nav stays usable. forMore turns this off.
     */
    fun setupMaskView(
        maskView: View,
        mask: Boolean,
        dim: Boolean,
        blockBack: Boolean,
        dismissOnClick: Boolean,
        dismissOnBack: Boolean,
        forMore: Boolean,
        onDismiss: (() -> Unit)? = null
    ) {
        // The background dims only when both mask and dim are true, and is otherwise transparent.
        maskView.setBackgroundColor(
            ContextCompat.getColor(
                maskView.context,
                if (mask && dim) R.color.black_alpha50
                else android.R.color.transparent
            )
        )

        // Focus is requested so key events reach the listener. blockBack wins when dismissOnBack
        // is also set.
        if (blockBack) { // 这个功能依赖了mask, 但mask无论设置成什么样子，都会拦截OnKeyListener事件, 所以这里直接消费掉back事件就行了。
            maskView.setOnKeyListener(BackKeyListener)
            maskView.isFocusableInTouchMode = true
            maskView.isFocusable = true
            maskView.requestFocus()
        } else if (dismissOnBack) {
            // 点击back, 自动隐藏
            maskView.setOnKeyListener(DismissOnBackListener(onDismiss, maskView))
            maskView.isFocusableInTouchMode = true
            maskView.isFocusable = true
            maskView.requestFocus()
        }

        // Clicking the mask runs onDismiss and then hides it. Any touch listener left from an
        // earlier call is removed.
        if (dismissOnClick) { // 点击任意位置消失
            maskView.isClickable = true
            maskView.setOnClickListener(DismissOnClickListener(onDismiss, maskView))
            maskView.setOnTouchListener(null)
        } else {
            // 点击弹窗外区域，不消失
            maskView.setOnClickListener(null)
            // With a mask and without forMore, the mask itself is not clickable.
            // OutsideTouchListener consumes only touches outside the more view's rect, so presses
            // on the more view fall through to it.
            if (mask && !forMore) {
                maskView.isClickable = false
                if (moreView == null)
                    // The more view is looked up once from the hosting Activity and cached. The
                    // cast requires this layout's context to be an Activity. If no view is found,
                    // the touch listener is left as it was.
                    moreView = (context as Activity).findViewById(R.id.more_view)
                moreView?.let {
                    // The rect is read now, so later moves of the more view are not reflected.
                    maskView.setOnTouchListener(OutsideTouchListener(it.getLocationRect()))
                }
            } else {
                // !mask时没有点击可拦截性
                maskView.isClickable = mask
                maskView.setOnTouchListener(null)
            }
        }
    }

    override fun onDetachedFromWindow() {
        removeAllViews()
        super.onDetachedFromWindow()
    }

    fun attachView(view: View) {
        if (view.parent != null) {
            // A view that is already a child and already last is left alone. Otherwise it is
            // removed and re-added, so it is drawn above its siblings.
            if (indexOfChild(view) != childCount - 1) {
                // move the view to the top of the stack
                removeView(view)
                addView(view)
            }
        } else {
            addView(view)
        }
    }

    private object BackKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Returns true only on the back key's release. The down event and all other keys
            // return false.
            return (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        }
    }

    private class DismissOnBackListener(
        private val onDismiss: (() -> Unit)?,
        private val view: View
    ) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Acts on the back key's release: onDismiss runs first, the view is set GONE, and the
            // event is consumed.
            return if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                onDismiss?.invoke()
                view.visibility = View.GONE
                true
            } else {
                false
            }
        }
    }

    /**
     * Uses the same order as the back listener: the callback runs first, then the view is set
     * GONE.
     */
    private class DismissOnClickListener(
        private val onDismiss: (() -> Unit)?,
        private val view: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            onDismiss?.invoke()
            view.visibility = View.GONE
        }
    }

    // consumes touches outside the given rect (left, top, right, bottom)
    private class OutsideTouchListener(private val rect: IntArray) : View.OnTouchListener {
        /**
         * The edges count as inside. For example, with rect (0, 1800, 200, 1920), a touch at (100,
         * 1850) returns false and reaches the more view. A touch at (100, 900) returns true and is
         * swallowed.
         */
        override fun onTouch(v: View?, event: MotionEvent): Boolean =
            event.x < rect[0] || event.x > rect[2] || event.y < rect[1] || event.y > rect[3]
    }
}
