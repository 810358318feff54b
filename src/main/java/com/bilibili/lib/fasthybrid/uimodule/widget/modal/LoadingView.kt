/*
 * Shows a loading view inside a ModalLayout, inflated on first use and reused afterwards, with an
 * optional title. showLoading attaches the view and sets up the mask. hideLoading only hides the
 * view.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bilibili.lib.fasthybrid.AppResources

class LoadingView(
        private val modalLayout: ModalLayout
) {
    private var loadingView: View? = null


    /**
     *
     * @param canTouch 是否点击关闭，弹窗是否关闭由ModalLayout决定
     */
    fun showLoading(title: String, canTouch: Boolean) {
        modalLayout.visibility = View.VISIBLE
        if (loadingView == null) {
            loadingView = LayoutInflater.from(modalLayout.context)
                    .inflate(AppResources.LayoutResources.small_app_widget_float_loading, modalLayout, false)

        }
        modalLayout.attachView(loadingView!!)
        loadingView?.apply {
            visibility = View.VISIBLE
            val titleView = findViewById<TextView>(AppResources.IdResources.title)
            // An empty title hides the title row entirely, so no blank line appears above the
            // loading indicator.
            if (TextUtils.isEmpty(title)) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
            }
            titleView.text = title
        }
        // canTouch is passed as the first mask flag. The remaining flags are all false.
        modalLayout.setupMaskView(loadingView!!, canTouch, false, false, false, false, false)
    }

    fun hideLoading() {
        // Hides the view without detaching it, so the next showLoading reuses the same instance.
        loadingView?.visibility = View.GONE
    }
}
