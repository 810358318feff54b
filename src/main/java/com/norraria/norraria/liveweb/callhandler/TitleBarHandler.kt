/*
 * Extends the UI bridge handler with title bar methods: handleMethod lets the parent handle its
 * names first, then routes titleBar, setNavMenu, setMenuBadge and setTitle to private handlers.
 * titleBar and setTitle are parsed on the calling thread and applied by a posted Runnable
 * (TitleBarTask, SetTitleTask), while setNavMenu and setMenuBadge parse inside their own posted
 * Runnable. Results return to the page through sendCallback with callback ids taken from the
 * request. The badge success and fail ids live in fields, so the delegate's Boolean badge callback
 * uses the ids stored by the latest setMenuBadge.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.UiThread
import app.player.HandlerFactory
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import tv.danmaku.android.log.BLog

/**
 * setTitle - 设置title
 */
class TitleBarHandler(behavior: TitleBarHandler.TitleBarBehavior) : UiCallHandler<TitleBarHandler.TitleBarBehavior>(behavior) {

    /**
     * The two-argument callbacks hand back a callback id and a string that this handler forwards
     * to sendCallback; the Boolean callback of showMenuBadge reports whether the badge update
     * worked.
     */
    interface TitleBarBehavior : UiCallHandler.UiBehavior {
        /**
         * 组装titlebar界面并且显示
         */
        @UiThread
        fun showTitleBar(tittleBarEntity: TitleBarEntity, callback: (Int, String) -> Unit)

        /**
         * 组装所有的menu并显示出弹框
         */
        @UiThread
        fun showNavMenu(tittleBarMenu: TitleBarMenu, callback: (Int, String) -> Unit)

        /**
         * 设置右上角的menu的badge
         */
        @UiThread
        fun showMenuBadge(tittleBarMenuBadge: TitleBarMenuBadge, callback: (Boolean) -> Unit)

        @UiThread
        fun setTitle(title: String)

        @UiThread
        fun hideTitleBar()
    }

    /**
     * Builds a new TitleBarHandler on every createModule call, each sharing the one behavior
     * passed in.
     */
    class TitleBarHandlerFactory(private val behavior: TitleBarBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule {
            return TitleBarHandler(behavior)
        }
    }

    override fun getMethodNames(): Array<String> {
        // Parent methods stay supported because handleMethod calls super first.
        return super.getMethodNames() + arrayOf("titleBar", "setNavMenu", "setMenuBadge", "setTitle")
    }

    override fun handleMethod(method: String, jsonObject: JSONObject?, msg: String?) {
        super.handleMethod(method, jsonObject, msg)
        // None of these four names matches a branch in UiCallHandler.handleMethod, so only one of
        // the two when blocks acts on a given call.
        when (method) {
            "titleBar" -> setTitleBar(jsonObject)
            "setNavMenu" -> setNavMenu(jsonObject)
            "setMenuBadge" -> setMenuBadge(jsonObject)
            "setTitle" -> handleSetTitle(jsonObject)
        }
    }

    /**
     * Callback ids from the most recent setMenuBadge request, read later by onMenuBadgeUpdated; a
     * value of 0 means that outcome sends no callback.
     */
    private var successCallbackId = 0
    private var failCallbackId = 0

    private fun handleSetTitle(jsonObject: JSONObject?) {
        // A missing or null title posts nothing.
        jsonObject?.getString("title")?.apply {
            HandlerFactory.post(0, SetTitleTask(this, this@TitleBarHandler))
        }
    }

    /**
     * 设置 titlebar
     */
    private fun setTitleBar(jsonObject: JSONObject?) {
        jsonObject ?: return
        var titleBarEntity: TitleBarEntity? = null
        // If parseObject throws, titleBarEntity stays null and nothing is posted; a failure inside
        // parseMenuItems is caught there, so the entity is still posted with whatever menus
        // parseObject filled in.
        try {
            titleBarEntity = JSON.parseObject(jsonObject.toJSONString(), TitleBarEntity::class.java)
            parseMenuItems(titleBarEntity,jsonObject)
        } catch (e: Exception) {
            BLog.d(getLogTag(), e.message.toString())
        }
        if (titleBarEntity != null) {
            HandlerFactory.post(0, TitleBarTask(titleBarEntity, this@TitleBarHandler))
        }
    }

    internal fun applyTitleBar(titleBarEntity: TitleBarEntity) {
        // display 0 hides the bar and 1 shows it, passing each tap's callback id and tag name to
        // sendCallback; any other value does nothing.
        when (titleBarEntity.display) {
            0 -> delegate?.hideTitleBar()
            1 -> delegate?.showTitleBar(titleBarEntity, callback = { cb, tagName ->
                sendCallback(cb, tagName)
            })
        }
    }

    private fun parseMenuItems(titleBarEntity: TitleBarEntity?, jsonObject: JSONObject?) {
        try {
            if (jsonObject != null) {
                //处理字段的问题
                titleBarEntity?.leftWebMenuItems = JSON.parseArray(jsonObject.getJSONArray("left").toJSONString(), WebMenuItem::class.java)
                titleBarEntity?.rightWebMenuItems = JSON.parseArray(jsonObject.getJSONArray("right").toJSONString(), WebMenuItem::class.java)
            }
        } catch (e: Exception) {
            BLog.e(getLogTag(), "fixJSonParseArrayFail", e)
        }
    }

    private fun setNavMenu(jsonObject: JSONObject?) {
        // Parsing and display both run inside the posted Runnable, so a bad payload is logged
        // there rather than thrown back to the caller.
        HandlerFactory.post(0, Runnable {
            try {
                displayNavMenu(jsonObject)
            } catch (e: Exception) {
                BLog.e(getLogTag(), "setNavMenu()", e)
            }
        })
    }

    private fun displayNavMenu(jsonObject: JSONObject?) {
        val titleBarMenu = parseMenuList(jsonObject) ?: return
        delegate?.showNavMenu(titleBarMenu, callback = { cb, type ->
            sendCallback(cb, type)
        })
    }


    private fun parseMenuList(jsonObject: JSONObject?): TitleBarMenu? {
        return try {
            if (jsonObject != null) {
                val titleBarMenu = TitleBarMenu()
                titleBarMenu.successCallbackId = jsonObject.getIntValue("successCallbackId")
                // A missing "list" throws, the whole menu becomes null and displayNavMenu shows
                // nothing; a missing successCallbackId reads as 0.
                titleBarMenu.menus = JSON.parseArray(jsonObject.getJSONArray("list").toJSONString(), WebMenuItem::class.java)
                titleBarMenu
            } else {
                null
            }
        } catch (e: Exception) {
            BLog.e(getLogTag(), "parseMenuList", e)
            null
        }
    }

    private fun setMenuBadge(jsonObject: JSONObject?){
        HandlerFactory.post(0, Runnable {
            try {
                updateMenuBadge(jsonObject)
            } catch (e: Exception) {
                BLog.e(getLogTag(), "setMenuBadge", e)
            }
        })
    }

    private fun updateMenuBadge(jsonObject: JSONObject?) {
        val titleBarMenuBadge = parseMenuBadge(jsonObject) ?: return
        // Stored before calling the delegate so onMenuBadgeUpdated can find them when the Boolean
        // callback arrives; a later request overwrites them.
        successCallbackId = titleBarMenuBadge.successCallbackId
        failCallbackId = titleBarMenuBadge.failCallbackId
        delegate?.showMenuBadge(titleBarMenuBadge, callback = {
            onMenuBadgeUpdated(it)
        })
    }

    private fun parseMenuBadge(jsonObject: JSONObject?): TitleBarMenuBadge? {
        return try {
            if (jsonObject != null) {
                JSON.parseObject(jsonObject.toJSONString(), TitleBarMenuBadge::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            BLog.e(getLogTag(), "getMenuBadgeOrNull", e)
            null
        }
    }


    private fun onMenuBadgeUpdated(result: Boolean) {
        // Example: result true with successCallbackId 5 sends callback 5 with no payload, while
        // result false with failCallbackId 0 sends nothing.
        if (result && successCallbackId != 0) {
            sendCallback(successCallbackId)
        } else if (!result && failCallbackId != 0) {
            // 更新菜单失败
            val errorJson = JSONObject().apply { put("message", "update menu badge failed") }
            sendCallback(failCallbackId, errorJson)
        }
    }
}
