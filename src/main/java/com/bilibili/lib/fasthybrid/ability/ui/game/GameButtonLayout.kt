/*
 * Manages native game buttons, each stored in a map under a random UUID string, and returns that
 * id to callers. Click handling depends on the stored type. A "get_user_info" button asks for
 * permission and then fetches user info. Any other type opens the settings page and reports
 * permissions after an event. Each click result goes to the callback as a CustomReturnValue that
 * carries the button's id and a code. Hide, show and destroy look up the id on the caller's thread
 * and return 0 on success or 103 if the id is unknown. When createButton is called off the main
 * thread, the entry exists only after the posted block runs.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import app.player.ErrorReporter2
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ability.AbilityExecuteException
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionFactory
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionStore
import com.bilibili.lib.fasthybrid.biz.passport.PassportUserInfoFetcher
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.utils.addSubscription
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import java.util.UUID

class GameButtonLayout(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    /**
     * Maps each generated id to its view, bean, type and id. Entries are written in createButton's
     * main-thread block, read by the click listener and by hide and show, and removed by
     * destroyButton.
     */
    private val buttons = mutableMapOf<String, GameButtonInfo>()

    /**
     * Holds the user-info fetch subscriptions. They are cleared in onDetachedFromWindow, so
     * pending fetches stop delivering callbacks once the layout leaves the window.
     */
    private val subscriptions = CompositeSubscription()

    companion object

    /**
     * Error path for the settings event stream. It reports the throwable and then still answers
     * the caller with code 100 and the button's id.
     */
    private class OpenSettingErrorHandler(
        private val callback: (CustomReturnValue<Any?>) -> Unit,
        private val buttonInfo: GameButtonInfo
    ) : Action1<Throwable> {
        override fun call(e: Throwable) {
            handleError(e)
        }

        fun handleError(e: Throwable) {
            ErrorReporter2.report(e)
            callback(
                CustomReturnValue(
                    null,
                    100,
                    buttonInfo.id,
                    "can not receive openSetting result"
                )
            )
        }
    }

    fun createButton(
        hybridContext: GameHybridContext,
        bean: GameButtonBean,
        type: String,
        appInfo: AppInfo,
        fs: PackageFileManager,
        callback: (CustomReturnValue<Any?>) -> Unit
    ): String {
        // The id is returned at once, while the view itself is built on the main thread.
        val id = UUID.randomUUID().toString()
        MainThread2.runOnMainThreadOrPost {
            val button = GameButtonView(context)
            button.bind(bean, fs)
            // Storing the id on the view lets one shared click listener find the map entry from
            // the clicked view alone.
            button.hashCode = id
            button.setOnClickListener {
                val clicked = it as GameButtonView
                // A click that arrives after destroyButton has removed the entry finds null and
                // does nothing.
                val buttonInfo = buttons[clicked.hashCode]
                if (buttonInfo != null) {
                    // Only the exact type "get_user_info" takes the permission path; every other
                    // type goes to settings.
                    if (buttonInfo.type == "get_user_info") {
                        requestGetUserInfo(hybridContext, buttonInfo, appInfo, callback)
                    } else {
                        waitForSettingReady(buttonInfo, appInfo, hybridContext, callback)
                    }
                }
            }
            buttons[id] = GameButtonInfo(
                button,
                bean,
                type,
                id
            )
            addView(button)
        }
        return id
    }

    fun hideButton(id: String): ReturnValue<Any?> {
        val buttonInfo = buttons[id]
        return if (buttonInfo != null) {
            MainThread2.runOnMainThreadOrPost {
                // INVISIBLE hides the button but keeps its space in the layout.
                buttonInfo.gameButtonView.visibility = View.INVISIBLE
            }
            // This result is returned before the posted visibility change has necessarily run.
            ReturnValue(null, 0, "hide:ok")
        } else {
            ReturnValue(null, 103, "button is not defined")
        }
    }

    fun showButton(id: String): ReturnValue<Any?> {
        val buttonInfo = buttons[id]
        return if (buttonInfo != null) {
            MainThread2.runOnMainThreadOrPost {
                buttonInfo.gameButtonView.visibility = View.VISIBLE
            }
            ReturnValue(null, 0, "show button:ok")
        } else {
            ReturnValue(null, 103, "button is not defined")
        }
    }

    fun destroyButton(id: String): ReturnValue<Any?> {
        // The entry is removed at once, so a repeated destroy, hide or show with this id returns
        // 103 even before the view leaves the layout.
        val buttonInfo = buttons.remove(id)
        return if (buttonInfo != null) {
            MainThread2.runOnMainThreadOrPost {
                // The parent check skips removal for a view that is no longer attached.
                if (buttonInfo.gameButtonView.parent != null) {
                    removeView(buttonInfo.gameButtonView)
                }
            }
            ReturnValue(null, 0, "destroy:ok")
        } else {
            ReturnValue(null, 103, "button is not defined")
        }
    }

    override fun onDetachedFromWindow() {
        subscriptions.clear()
        super.onDetachedFromWindow()
    }

    // Opens the settings page and reports the permissions once the context emits event 63550.
    private fun waitForSettingReady(
        buttonInfo: GameButtonInfo,
        appInfo: AppInfo,
        hybridContext: GameHybridContext,
        callback: (CustomReturnValue<Any?>) -> Unit
    ) {
        SmallAppRouter.openSettings(hybridContext, appInfo)
        // take(1) answers only the first matching event and then completes.
        hybridContext.observeEvent(63550)
            .take(1)
            .subscribe(
                {
                    requestOpenSetting(buttonInfo, appInfo, callback)
                },
                OpenSettingErrorHandler(callback, buttonInfo)
            )
    }

    private fun requestOpenSetting(
        buttonInfo: GameButtonInfo,
        appInfo: AppInfo,
        callback: (CustomReturnValue<Any?>) -> Unit
    ) {
        // mapKeys replaces each permission key with its scope string, so the result becomes
        // {"authSetting": {scope: value, ...}}.
        val settingDatas = PermissionStore.getPermissions(appInfo.clientID)
        callback(
            CustomReturnValue(
                JSONObject().put(
                    "authSetting",
                    JSONObject(settingDatas.mapKeys { it.key.scope })
                ),
                0,
                buttonInfo.id,
                "open setting:ok"
            )
        )
    }

    private fun requestGetUserInfo(
        hybridContext: GameHybridContext,
        buttonInfo: GameButtonInfo,
        appInfo: AppInfo,
        callback: (CustomReturnValue<Any?>) -> Unit
    ) {
        // These options come from the bean captured when the button was created.
        val withCredentials = buttonInfo.bean.withCredentials
        val lang = buttonInfo.bean.lang
        PermissionFactory.requestPermission(
            hybridContext,
            UserPermission.UserInfo2,
            {
                addSubscription(
                    PassportUserInfoFetcher(appInfo).getUserInfo3(
                        withCredentials,
                        lang
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ userInfo ->
                            callback(
                                CustomReturnValue(
                                    userInfo,
                                    0,
                                    buttonInfo.id,
                                    ""
                                )
                            )
                        }, { e ->
                            if (e is AbilityExecuteException) {
                                // The exception's own code and message are forwarded; any other
                                // error becomes code 100 with its message, or an empty string if
                                // it has none.
                                callback(CustomReturnValue(null, e.code, buttonInfo.id, e.msg))
                            } else {
                                callback(CustomReturnValue(null, 100, buttonInfo.id, e.message ?: ""))
                            }
                        }), subscriptions
                )
            },
            {
                // UserPermission denied is reported as 501.
                callback(
                    CustomReturnValue(
                        null,
                        501,
                        buttonInfo.id,
                        "get user info permission deny"
                    )
                )
            },
            {
                // This handler gets a pair and forwards its first element as the code and its
                // second as the message.
                callback(
                    CustomReturnValue(
                        null,
                        it.first,
                        buttonInfo.id,
                        it.second
                    )
                )
            })

    }
}
