/*
 * Wraps a search bar inside a root view. bind looks up the search view, the cancel action and the
 * close button, then wires their listeners. Every other method works on those looked-up views and
 * does nothing while they are null, which is the case before bind or when bind gets a null root.
 * Showing the keyboard makes the view focusable, requests focus and posts the soft-input request
 * 100 ms later. hideKeyboard can remove focusability, and showKeyboard gives it back.
 */
package com.bilibili.search.main

import android.app.Activity
import android.os.Build
import android.view.View
import app.player.KeyboardUtils2
import app.player.ResIds
import app.player.ThemeUtils
import tv.danmaku.bili.widget.PopupMenuWrapper
import tv.danmaku.bili.widget.SearchView

class SearchBarController {
    private var rootView: View? = null
    private var searchView: SearchView? = null
    private var actionView: View? = null
    private var closeButton: View? = null
    /**
     * Built lazily on first bind and reused afterwards; a click empties the query through
     * setQuery.
     */
    private val mOnInputCloseClickListener by lazy {
        View.OnClickListener {
            setQuery("")
        }
    }
    fun bind(rootView: View?, onCancelClickListener: View.OnClickListener) {
        // A null root leaves any previously bound views and listeners unchanged.
        rootView?.let {
            this.rootView = it
            searchView = it.findViewById(ResIds.id.search_bar) as SearchView?
            actionView = it.findViewById(ResIds.id.action)
            closeButton = it.findViewById(ResIds.id.search_close_btn)
            searchView?.getQueryTextView()?.setCustomSelectionActionModeCallback(PopupMenuWrapper.getActionModeCallback())
            // The same listener handles both key pre-IME events and query text changes
            searchView?.setOnKeyPreImeListener(CameraConfigManager.searchInputListener)
            searchView?.setOnQueryTextListener(CameraConfigManager.searchInputListener)
            actionView?.setOnClickListener(onCancelClickListener)
            closeButton?.setOnClickListener(mOnInputCloseClickListener)
        }
    }

    fun hideKeyboard(requestFocus: Boolean) {
        searchView?.let {
            var activity: Activity = ThemeUtils.getActivity(it.context)
            // This hides the input for the activity's currently focused view, which may not be the
            // search view.
            KeyboardUtils2.hideSoftInput(it.context, activity.getCurrentFocus(), 2)
            // When true, the view also loses focus and becomes unfocusable until showKeyboard sets
            // it focusable again.
            if (requestFocus) {
                it.clearFocus()
                it.isFocusable = false
            }
        }
    }

    /**
     * 显示键盘
     */

    fun showKeyboard() {
        searchView?.isFocusable = true
        searchView?.requestFocus()
        // The 100 ms delay lets the focus request settle before the soft input is requested.
        searchView?.postDelayed({
            KeyboardUtils2.showSoftInput(searchView?.context, searchView?.getQueryTextView(), 2)
        }, 100)
    }

    fun showKeyboardDelayed() {
        // Together with showKeyboard's own delay, the soft input is requested about 200 ms after
        // this call.
        searchView?.postDelayed({
            showKeyboard()
        }, 100)
    }

    /**
     * 设置搜索关键词
     */

    fun setQuery(query: String?) {
        searchView?.setQuery(query)
    }

    fun setQueryHint(queryHint: String?) {
        searchView?.setQueryHint(queryHint)
    }

    fun setElevation(elevation: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView?.elevation = elevation
        }
    }

    companion object
}
