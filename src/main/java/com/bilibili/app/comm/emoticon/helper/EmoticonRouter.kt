/*
 * Holds two route actions, one opening emoticon settings and one opening an emoticon package
 * preview. Both send logged-out users to the login route instead. They always return null,
 * whatever they open.
 */
package com.bilibili.app.comm.emoticon.helper

import android.text.TextUtils
import com.bilibili.app.comm.emoticon.ui.EmoticonPreviewActivity
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.router.Router

object EmoticonRouter {
    
    class SettingRouteHandler : Action<Any> {
        override fun act(m: RouteRequest2?): Any? {
            return openSettings(m)
        }
        
        fun openSettings(m: RouteRequest2?): Void? {
            // Without a request or a context, nothing is opened.
            if (null == m || null == m.context) {
                return null
            }
            
            val mContext = m.context
            val bAccount = BiliAccount.get(mContext)
            if (!bAccount.isLoggedIn) {
                Router.getGlobal().withContext(mContext).open("activity://main/login/")
            } else {
                // Settings are always opened with the biz type "reply".
                Router.getGlobal().withContext(mContext).withExtra("key_biz_type", "reply").open("activity://emoticon/setting")
            }
            return null
        }
    }
    
    class PreviewRouteHandler : Action<Any> {
        override fun act(m: RouteRequest2?): Any? {
            return openPreview(m)
        }
        
        fun openPreview(m: RouteRequest2?): Void? {
            if (null == m || null == m.context) {
                return null
            }
            
            val mContext = m.context
            val bAccount = BiliAccount.get(mContext)
            if (!bAccount.isLoggedIn) {
                Router.getGlobal().withContext(mContext).open("activity://main/login/")
            } else {
                val uri = m.uri
                // The package id is the URI's last path segment, so a URI ending in /1234 yields
                // "1234". An empty or non-numeric segment opens nothing and shows no message.
                val packageId = uri.lastPathSegment
                if (!TextUtils.isEmpty(packageId) && TextUtils.isDigitsOnly(packageId)) {
                    // The preview is opened with the biz type "reply", the same as for settings.
                    val intent = EmoticonPreviewActivity.createIntent(mContext, packageId!!, "reply")
                    mContext!!.startActivity(intent)
                }
            }
            return null
        }
    }
}
