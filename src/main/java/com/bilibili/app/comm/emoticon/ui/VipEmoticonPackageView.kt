/*
 * Shows one emoticon package as a grid and lays a VIP purchase panel over it when the package
 * needs paying or the account is not VIP. bind must run first: it picks the adapter and column
 * count and records the account's isVip flag in loggedIn. Once onPackageLoaded stores the detail,
 * updateVipState compares that flag and the package's access state with the current values and
 * calls reload() when either has changed. It then shows or hides the panel, which is inflated on
 * first need. The view subscribes to account info updates only while it is attached, and each
 * update also triggers reload().
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.player.AppResourceIds
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.app.comm.emoticon.ui.widget.VipBuyLayout
import com.bilibili.app.comm.emoticon.ui.widget.WindowVisibilityListener
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.router.Router

class VipEmoticonPackageView(context: Context) : EmoticonPackageView(context), AccountListener {
    private var adapter: EmoticonAdapter<*>? = null
    private var loggedIn: Boolean = false

    private var packageDetail: EmoticonPackageDetail? = null

    private var vipBuyLayout: VipBuyLayout? = null
    private var vipBuyTitle: TextView? = null

    override fun bind(context: Context, emoticonPackage: EmoticonPackage, bizType: String) {
        super.bind(context, emoticonPackage, bizType)
        // When mSize is 2, VipEmoticonAdapter fills a 5-column grid; any other value gets
        // FreeEmoticonAdapter on 7 columns.
        if (mSize == 2) {
            adapter = VipEmoticonAdapter()
            mRecycler.layoutManager = GridLayoutManager(context, 5)
        } else {
            adapter = FreeEmoticonAdapter()
            mRecycler.layoutManager = GridLayoutManager(getContext(), 7)
        }
        mRecycler.adapter = adapter

        val account = BiliAccount.get(context)
        // The baseline that updateVipState compares against; a different value later counts as an
        // account change and forces a reload.
        loggedIn = account.isVip
        // Does nothing on a first bind, because packageDetail is still null until onPackageLoaded
        // runs.
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unsubscribe in onDetachedFromWindow, so a detached view gets no onChange
        // calls.
        BiliAccount.get(context).subscribe(Topic.ACCOUNT_INFO_UPDATE, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BiliAccount.get(context).unsubscribe(Topic.ACCOUNT_INFO_UPDATE, this)
    }

    override fun onPackageLoaded(data: EmoticonPackageDetail) {
        packageDetail = data
        refresh()
        // adapter is only assigned in bind, so this throws if a package loads before bind has run.
        adapter!!.updateEmotes(data.emotes)
    }

    private fun ensureVipBuyLayout(context: Context) {
        if (vipBuyLayout == null) {
            // The null check makes this inflate only once, even though updateVipState calls it
            // every time the panel must show.
            LayoutInflater.from(context)
                .inflate(AppResourceIds.layout.emoticon_layout_vip_emoticon_pay, this, true)
            vipBuyLayout = findViewById(AppResourceIds.id.vip_buy_layout)
            vipBuyTitle = findViewById(AppResourceIds.id.vip_buy_title)
            // A click listener makes the panel clickable, so taps on it are consumed instead of
            // reaching the grid underneath.
            vipBuyLayout!!.setOnClickListener(NoOpClickListener)
            vipBuyLayout!!.findViewById<View>(AppResourceIds.id.vip_buy_button)
                .setOnClickListener(VipBuyClickListener(context))
            // Each time the panel becomes visible in its window, the VIP state is checked again so
            // the panel is not left stale.
            vipBuyLayout!!.setWindowVisibilityListener(object : WindowVisibilityListener {
                override fun onVisibilityChanged(visibility: Int) {
                    if (visibility == View.VISIBLE) {
                        updateVipState()
                    }
                }
            })
        }
    }

    private fun refresh() {
        if (packageDetail != null) {
            updateVipState()
        }
    }

    private fun updateVipState() {
        packageDetail?.let { packageDetail ->
            val account = BiliAccount.get(context)
            val newLoginState = account.isVip
            // The detail's access state is the default; an account change below overrides it.
            var newNeedsPay = packageDetail.hasNoAccess()
            // Example: loggedIn is false and the account is now VIP, so reload runs, loggedIn
            // becomes true and newNeedsPay becomes false, which hides the panel. Losing VIP sets
            // newNeedsPay to true and shows it.
            if (loggedIn != newLoginState) {
                // Account state changed since the last check: load the package again
                reload()
                loggedIn = newLoginState
                newNeedsPay = !newLoginState
            } else if (mEmoticonPkg.hasNoAccess() != newNeedsPay) {
                reload()
            }
            // The panel is hidden only when no payment is needed and the account is VIP; every
            // other combination shows it with the package name as its title.
            if (!newNeedsPay && newLoginState) {
                vipBuyLayout?.visibility = GONE
            } else {
                ensureVipBuyLayout(context)
                vipBuyLayout!!.visibility = VISIBLE
                this.packageDetail?.let {
                    vipBuyTitle!!.text = it.name
                }
            }
        }
    }

    private object NoOpClickListener : OnClickListener {
        override fun onClick(view: View) { }
    }

    private class VipBuyClickListener(private val context: Context) : OnClickListener {
        override fun onClick(view: View) {
            // Opens the VIP purchase page through the global router, using the context captured
            // when the listener was created.
            Router.global().with(context).open("bilibili://user_center/vip/buy/20")
        }
    }

    override fun onChange(topic: Topic) {
        if (topic == Topic.ACCOUNT_INFO_UPDATE) {
            reload()
        }
    }
}
