/*
 * Shows an emoticon package that may need to be bought, with a purchase overlay drawn over its
 * emote grid. When bind runs, it picks a grid adapter and column count and creates a purchase flow
 * if the context resolves to an activity. When the package detail loads, refreshPayState compares
 * access flags to decide whether to reload, show the overlay or hide it. The overlay is inflated
 * only the first time it is needed, which also requests pay info; the result fills in the overlay.
 * A price tap starts an order, and a successful order reloads the package.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.player.R
import app.player.ThemeUtils
import app.player.ToastHelper
import com.bilibili.app.comm.emoticon.helper.EmoticonPurchaseFlow
import com.bilibili.app.comm.emoticon.helper.EmoticonReporter
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi
import com.bilibili.app.comm.emoticon.model.EmoticonPayInfo
import com.bilibili.app.comm.emoticon.ui.widget.PayBuyLayout
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.router.Router
import com.bilibili.okretro.ApiCallback

internal class PayEmoticonPackageView(context: Context) : EmoticonPackageView(context), EmoticonPurchaseFlow.OrderCallback {
    private var payLayout: PayBuyLayout? = null
    private var payImage: ImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var priceView: TextView? = null
    private var suitView: TextView? = null
    private var packageDetail: EmoticonPackageDetail? = null
    private var adapter: EmoticonPackageView.EmoticonAdapter<*>? = null
    /**
     * Stays null when the context has no activity, and then a tap on the price does nothing.
     */
    private var buyHelper: EmoticonPurchaseFlow? = null

    override fun bind(context: Context, emoticonPackage: EmoticonPackage, bizType: String) {
        super.bind(context, emoticonPackage, bizType)
        // An mSize of 2 gives a 5-column grid with VipEmoticonAdapter; any other value gives 7
        // columns with FreeEmoticonAdapter.
        if (this.mSize == 2) {
            this.adapter = VipEmoticonAdapter()
            this.mRecycler.layoutManager = GridLayoutManager(context, 5)
        } else {
            this.adapter = FreeEmoticonAdapter()
            this.mRecycler.layoutManager = GridLayoutManager(getContext(), 7)
        }
        // EmoticonPurchaseFlow is built from an activity, so it is only created when one can be
        // resolved from the context.
        val activity = ThemeUtils.getActivity(context)
        if (activity != null) {
            this.buyHelper = EmoticonPurchaseFlow(activity)
            this.buyHelper?.setCallback(this)
        }

        this.mRecycler.adapter = this.adapter
    }

    override fun onPackageLoaded(data: EmoticonPackageDetail) {
        this.packageDetail = data
        // Runs before the emotes are pushed because it may call reload instead, and it relies on
        // packageDetail having just been set.
        this.refreshPayState()
        this.adapter?.updateEmotes(data.emotes)
    }

    override fun onHide() {
        super.onHide()
        // A pay-show event is reported on hide if the overlay is visible or the package still has
        // no access, even if the overlay was never inflated.
        if (payLayout?.visibility == View.VISIBLE || mEmoticonPkg.hasNoAccess()) {
            EmoticonReporter.reportPayShow()
        }
    }

    // Reloads when the access state changed, otherwise shows the pay layer for locked paid packages.
    private fun refreshPayState() {
        // A mismatch between the package's access flag and the freshly loaded detail means the
        // package state is stale, so the whole view reloads.
        if (mEmoticonPkg.hasNoAccess() != this.packageDetail!!.hasNoAccess()) {
            this.reload()
        } else if (mEmoticonPkg.type == 3 && mEmoticonPkg.hasNoAccess()) {
            showPayLayout()
        } else {
            hidePayLayout()
        }
    }

    private fun hidePayLayout() {
        if (payLayout != null) {
            payLayout?.visibility = View.GONE
        }
    }

    private fun showPayLayout() {
        // The first call inflates the overlay without making it visible; bindPayInfo does that
        // once pay info arrives. Later calls only reveal it and do not fetch pay info again.
        if (payLayout == null) {
            inflatePayLayout()
        } else {
            payLayout?.visibility = View.VISIBLE
        }
    }

    private fun inflatePayLayout() {
        val context = getContext()
        // Attaching to this view is what lets findViewById below locate the overlay.
        LayoutInflater.from(context)
                .inflate(R.layout.emoticon_layout_emoticon_float_layer, this, true)
        this.payLayout = findViewById<PayBuyLayout>(R.id.pay_emoticon_layout)
        // If the overlay id is missing, the child views stay null and the later null-safe setters
        // do nothing.
        if (this.payLayout != null) {
            this.payImage = this.payLayout!!.findViewById<ImageView>(R.id.pay_emoticon)
            this.titleView = this.payLayout!!.findViewById<TextView>(R.id.pay_emoticon_title)
            this.subtitleView = this.payLayout!!.findViewById<TextView>(R.id.pay_emoticon_subtitle)
            this.priceView = this.payLayout!!.findViewById<TextView>(R.id.pay_emoticon_price)
            this.suitView = this.payLayout!!.findViewById<TextView>(R.id.pay_emoticon_suit)
        }

        this.requestPayInfo(this.mEmoticonPkg.itemId)
    }

    private fun requestPayInfo(itemId: String) {
        // An empty itemId sends no request and shows no loading state.
        if (!TextUtils.isEmpty(itemId)) {
            this.showLoading()
            EmoticonPayApi.getPayInfo(this.getContext(), itemId, PayInfoCallback(itemId))
        }
    }

    private fun bindPayInfo(data: EmoticonPayInfo) {
        ImageLoader.getInstance().loadImage(this.mEmoticonPkg.url, this.payImage)
        this.titleView?.text = this.mEmoticonPkg.name
        this.subtitleView?.text = data.desc
        this.priceView?.text = data.price
        // The link row is shown only when both jumpDesc and url are non-empty.
        if (TextUtils.isEmpty(data.jumpDesc) || TextUtils.isEmpty(data.url)) {
            this.suitView?.visibility = View.GONE
        } else {
            this.suitView?.text = data.jumpDesc
            this.suitView?.visibility = View.VISIBLE
            this.suitView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Router.getGlobal()
                            .withContext(this@PayEmoticonPackageView.getContext())
                            .withUri(Uri.parse(data.url))
                            .open("activity://main/emoticon_web")
                    EmoticonReporter.reportPayDetailClick()
                }
            })
        }
        // The listener is replaced on every bind, so it always orders the latest suitItemId.
        this.priceView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                buyHelper?.createOrder(data.suitItemId)
                EmoticonReporter.reportPayClick()
            }
        })
        payLayout?.visibility = View.VISIBLE
    }

    override fun onSuccess(itemId: String) {
        // The reload reaches onPackageLoaded again, where the now-granted access hides the
        // overlay.
        reload()
    }

    override fun onError() {
        val context = getContext()
        val message = context.getString(R.string.emoticon_pay_failed)
        ToastHelper.show(context, message, Toast.LENGTH_SHORT)
    }

    private inner class PayInfoCallback(private val itemId: String) : ApiCallback<EmoticonPayInfo>() {

        override fun onSuccess(result: EmoticonPayInfo?) {
            hideLoading()
            // A null result is treated like a failure: a retry view repeats the request for the
            // same itemId, and the overlay stays hidden.
            if (result == null) {
                showErrorLoadingView { requestPayInfo(itemId) }
                payLayout?.visibility = View.GONE
            } else {
                bindPayInfo(result)
            }
        }

        override fun onError(t: Throwable?) {
            showErrorLoadingView { requestPayInfo(itemId) }
            payLayout?.visibility = View.GONE
        }

        // Results are dropped once the host activity is gone or finishing.
        override fun shouldIgnore(): Boolean {
            val activity = ThemeUtils.getActivity(this@PayEmoticonPackageView.getContext())
            return if (activity != null && !activity.isFinishing) super.shouldIgnore() else true
        }
    }

}
