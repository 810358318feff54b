/*
 * Carries out the web page's UI requests on a FragmentActivity: toasts, a reused loading dialog, a
 * gift-count input dialog, a wheel picker and height changes. The dialog methods first call
 * isAlive and do nothing when it returns true, which here means the activity is finishing.
 * Page-finish and close-button events go to an optional LoadingListener set through setListener.
 * Height requests go to the optional HeightListener given at construction.
 */
package com.norraria.norraria.liveweb.behavior

import android.os.Bundle
import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.norraria.norraria.liveweb.callhandler.UiCallHandler
import com.norraria.norraria.liveweb.callhandler.ValidateRule
import com.norraria.norraria.liveweb.callhandler.WheelPickerItem
import com.norraria.norraria.liveweb.widget.GiftCountInputDialog
import com.norraria.norraria.liveweb.widget.LoadingFragment
import com.norraria.norraria.liveweb.widget.WheelPickerFragment

/**
 * 封装一些通用的[UiCallHandler.UiBehavior]接口方法
 */
open class LiveWebBehavior(
    private val activity: FragmentActivity,
    private val heightListener: HeightListener? = null
) : UiCallHandler.UiBehavior {

    /**
     * Receives events passed on by this behavior: onLoadingChanged gets the close-button
     * visibility, and onDismiss fires when the page finishes.
     */
    interface LoadingListener {
        fun onLoadingChanged(visible: Boolean)
        fun onDismiss()
    }

    /**
     * Created on first use and then kept, so later show and hide calls act on the same fragment
     * instance.
     */
    private var loadingFragment: LoadingFragment? = null
    private var listener: LoadingListener? = null

    fun setListener(listener: LoadingListener?) {
        this.listener = listener
    }

    override fun showToast(text: String, short: Boolean) {
        if (short) {
            ToastHelper.showShort(BiliContext.application(), text)
        } else {
            ToastHelper.showLong(BiliContext.application(), text)
        }
    }

    @UiThread
    override fun setLoadingVisible(show: Boolean) {
        if (isAlive()) {
            return
        }

        if (loadingFragment == null) {
            loadingFragment = LoadingFragment.LoadingFragmentFactory.create()
        }

        if (show) {
            loadingFragment?.show(activity.supportFragmentManager, "loading_fragment_tag")
        } else {
            loadingFragment?.dismiss()
        }
    }

    @UiThread
    override fun showInputPanel(textHint: String, count: Int, regex: List<ValidateRule>, inputCompleteAction: (String) -> Unit) {
        if (isAlive()) {
            return
        }

        // The dialog gets the hint, validation rules and count, and whatever it reports is turned
        // into a string before it reaches the caller's action.
        GiftCountInputDialog(activity, textHint, regex, count) {
            inputCompleteAction.invoke(it.toString())
        }.show()
    }

    override fun showSelectPanel(title: String, wheelPickerItems: ArrayList<WheelPickerItem>,
                                 selectCompleteAction: (String) -> Unit) {
        if (isAlive()) return
        // Title and items travel in the fragment's arguments bundle under the companion keys, so
        // the picker can read them back from there.
        val f = WheelPickerFragment()
        val args = Bundle()
        args.putString(KEY_TITLE, title)
        args.putParcelableArrayList(KEY_WHEEL_ITEMS, wheelPickerItems)
        f.arguments = args
        f.setListener(WheelSelectCallback(title, wheelPickerItems, selectCompleteAction))
        f.show(activity.supportFragmentManager, SELECT_PANEL_TAG)
    }

    /**
     * Connects the picker's listener to the caller's lambda and passes the selected value through
     * unchanged.
     */
    class WheelSelectCallback(private val title: String,
                              private val wheelPickerItems: ArrayList<WheelPickerItem>,
                              private val selectCompleteAction: (String) -> Unit) : WheelPickerFragment.WheelPickerListener {
        override fun onValueSelected(value: String) {
            selectCompleteAction.invoke(value)
        }
    }

    /**
     * The height arrives as the raw string from the page and is passed on unparsed; with no
     * HeightListener it is dropped.
     */
    override fun resizeWindowHeight(height: String) {
        heightListener?.run {
            onHeightChanged(height)
        }
    }

    @UiThread
    override fun onPageFinished() {
        listener?.onDismiss()
    }

    /**
     * Visibility is passed to the LoadingListener through onLoadingChanged, and nothing happens
     * when no listener is set.
     */
    override fun setCloseButtonVisible(visible: Boolean) {
        listener?.onLoadingChanged(visible)
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {}


    interface HeightListener {
        fun onHeightChanged(height: String)
    }

    companion object {
        private const val SELECT_PANEL_TAG = "select_panel_fragment"
        private const val KEY_TITLE = "key_title"
        private const val KEY_WHEEL_ITEMS = "key_wheel_items"
    }
}
