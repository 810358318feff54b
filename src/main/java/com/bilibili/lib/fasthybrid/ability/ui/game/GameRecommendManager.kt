package com.bilibili.lib.fasthybrid.ability.ui.game

import android.app.Application
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import app.player.ErrorReporter2

import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.api.BiliApiException
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.biz.game.GameRecommendBean
import com.bilibili.lib.fasthybrid.biz.game.GameRecommendItem
import com.bilibili.lib.fasthybrid.biz.passport.remote.NavigateAppApi
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.uimodule.widget.dev.GameRecommendWidget
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.parseColorOr
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import com.bilibili.lib.router.Router

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class GameRecommendManager {
    companion object {
        /**
         * Keyed by clientID; each value is either a serialized GameRecommendBean or an empty
         * string.
         */
        private val sp: SharedPreferences by lazy { (BiliContext.application()!!).getSmallAppPrefs("GameRecommend") }
        private val context: Application by lazy { BiliContext.application()!! }

        private var accountService: NavigateAppApi? = null

        private val subscriptions = CompositeSubscription()

        val recommendButtons = ConcurrentHashMap<String, GameRecommendWidget>()

        fun fetchNavigateAppList(appInfo: AppInfo,
                                 success: ((String) -> Unit)? = null,
                                 fail: (() -> Unit)? = null) {

            val service = SmallAppReporter.createService(NavigateAppApi::class.java, appInfo.clientID).also { accountService = it }
            (service!!).navigateAppList.toIoObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 {
                if (it.code == 0 && it.data != null) {
                    if (it.data?.getJSONArray("navigateAppList")?.isNotEmpty() == true) {
                        // The list is cached per clientID as the JSON text of data, and the same
                        // text is passed to success.
                        sp.edit().putString(appInfo.clientID, JSON.toJSONString(it.data))
                                .apply()
                        success?.invoke(JSON.toJSONString(it.data))
                    } else {
                        // An empty string marks "no list" for this client, so showJumpButton
                        // answers code 100 instead of using an older list.
                        sp.edit().putString(appInfo.clientID, "").apply()
                        fail?.invoke()
                    }
                } else {
                    // A non-zero code or missing data also resets the cache to the empty marker.
                    sp.edit().putString(appInfo.clientID, "").apply()
                    fail?.invoke()
                }
            }, Action1 {
                // Only a BiliApiException clears the cached list; other errors, such as network
                // failures, keep whatever list was stored before, so a button can still be shown.
                if (it is BiliApiException) {
                    sp.edit().putString(appInfo.clientID, "").apply()
                }
                ErrorReporter2.report(it)
                fail?.invoke()
            }).addSubscription(subscriptions)
        }

        fun showJumpButton(appInfo: AppInfo, hybridContext: HybridContext, jsonObject: JSONObject, devUIContainer: FrameLayout?, callback: (ReturnValue<Any>) -> Unit) {
            val json = sp.getString(appInfo.clientID, "")
            if (json?.isNotEmpty() == true) {
                renderJumpButton(json, hybridContext, jsonObject, devUIContainer, callback)
            } else {
                callback(ReturnValue(null, 100, "can not find game recommend list"))
            }
        }

        private fun renderJumpButton(json: String, hybridContext: HybridContext, jsonObject: JSONObject, devUIContainer: FrameLayout?, callback: (ReturnValue<Any>) -> Unit) {
            // Unparsable cached JSON ends the call with code 100 before any view is touched.
            val data = try {
                JSON.parseObject(json, GameRecommendBean::class.java)
            } catch (e: Exception) {
                callback(ReturnValue(null, 100, "unknown error"))
                return
            }

            val pageKey = hybridContext.getHybridKey()

            // a missing or non-integer coordinate falls back to -1003
            val left = try { jsonObject.getInt("left") } catch (e: Exception) { -1003 }
            val top = try { jsonObject.getInt("top") } catch (e: Exception) { -1003 }
            try {
                // One widget per hybrid key is created on first use and reused on later calls, so
                // repeated calls move and rebind it rather than stacking new buttons.
                val button = recommendButtons[pageKey] ?: GameRecommendWidget(context).also { recommendButtons[pageKey] = it }
                // A context that is not a GameHybridContext throws here; the catch below turns
                // that into the "failed" result.
                button.bind(data, hybridContext as GameHybridContext) { callback(it) }
                button.visibility = View.VISIBLE
                // Both coordinates, including the -1003 fallback, are converted from dp to px.
                button.positionAfterLayout(left.dpToPx(button.context), top.dpToPx(button.context))
                val oldParent = button.parent
                // The button is moved only when its current parent differs from devUIContainer;
                // with a null container it is detached and not added anywhere.
                if (oldParent != null && oldParent is ViewGroup) {
                    if (devUIContainer != oldParent) {
                        oldParent.removeView(button)
                        devUIContainer?.addView(button)
                    }
                } else if (oldParent == null && devUIContainer != null) {
                    devUIContainer.addView(button)
                }
                devUIContainer?.requestLayout()
                callback(ReturnValue(null, 0, "show game jump button:ok"))
            } catch (ex: Exception) {
                callback(ReturnValue(null, 100, "show game jump button:failed"))
            }
        }

        fun hideJumpButton(hybridContext: HybridContext, devUIContainer: FrameLayout, callback: (ReturnValue<Any>) -> Unit) {
            val button = recommendButtons[hybridContext.getHybridKey()]
            if (button != null) {
                // The widget stays in the map and in its parent; INVISIBLE keeps its layout space,
                // and a later show makes it visible again.
                button.visibility = View.INVISIBLE
                devUIContainer.requestLayout()
                callback(ReturnValue(null, 0, "hide game jump button:ok"))
            } else {
                callback(ReturnValue(null, 100, "can not find this button"))
            }
        }

        fun showFollowDialog(hybridContext: HybridContext, bean: GameRecommendItem, callback: (ReturnValue<Any>) -> Unit) {

            // The host activity must exist here; a null one throws.
            val context = hybridContext.getHostActivity()!!

            val dialog = AlertDialog.Builder(context, R.style.SmallAppFollowDialog)
                    .create()
                    .also { dialog ->
                        dialog.setCanceledOnTouchOutside(false)
                    }

            val rootView = View.inflate(context, R.layout.small_app_widget_float_modal, null)
            // Type 1 selects the mini-game title; any other type uses the mini-program title.
            val isGame = bean.type == 1
            val title = if (isGame) context.getString(R.string.small_app_navigate_mini_game_title, bean.name)
            else context.getString(R.string.small_app_navigate_mini_program_title, bean.name)

            rootView.findViewById<TextView>(R.id.modal_subtitle).apply {
                text = title
                textSize = 16.0f
                setTextColor(ContextCompat.getColor(context, R.color.small_app_color_text_body_primary))
            }

            rootView.findViewById<TextView>(R.id.left_btn).apply {
                text = context.getString(R.string.small_app_cancel)
                setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
                ViewCompat.setBackground(this, tintButtonBorder(false, this, ""))

                this.setOnClickListener {
                    // Code 1400 tells the caller the user declined; the click report below carries
                    // dialog "0", the allow button reports "1".
                    callback(ReturnValue(null, 1400, "canceled by user"))
                    dialog.dismiss()

                    PageReporter.get(hybridContext.getHybridKey())
                            ?.reportClick("mall.minigame-window.reco-dialog.0.click",
                                    "origin_appid", hybridContext.getAppInfo().appId,
                                    "reco_appid", bean.appId,
                                    "dialog", "0")
                }
            }

            rootView.findViewById<TextView>(R.id.right_btn).apply {
                text = context.getString(R.string.small_app_allow)
                setTextColor(ContextCompat.getColor(context, R.color.pink))
                ViewCompat.setBackground(this, tintButtonBorder(true, this, ""))

                this.setOnClickListener {
                    // The same empty string is passed as the client id and as the __extraData
                    // parameter.
                    val extra = ""
                    val uri = Uri.parse(SmallAppRouter.buildAppletUri(
                            appClientId = extra,
                            appId = HybridEnv.AppIdUtils.composeAppId(bean.appId, "", ""),
                            isGameApp = isGame))
                            .buildUpon()
                            .appendQueryParameter("__extraData", extra)
                            .appendQueryParameter("__refererId", bean.appId)
                            .appendQueryParameter("_biliFrom", "reco")
                            .build().toString()
                    Router.getGlobal().withContext(hybridContext.getHostActivity()).open(uri)

                    callback(ReturnValue(null, 0, "navigate to small app:ok"))
                    dialog.dismiss()

                    PageReporter.get(hybridContext.getHybridKey())
                            ?.reportClick("mall.minigame-window.reco-dialog.0.click",
                                    "origin_appid", hybridContext.getAppInfo().appId,
                                    "reco_appid", bean.appId,
                                    "dialog", "1")

                    // Once navigation starts, every open GameRecommendDialog is dismissed too, not
                    // just this one.
                    GameRecommendDialog.dismissAll()
                }
            }

            dialog.setView(rootView)
            dialog.show()

            // Size and gravity are applied after show() so they are not replaced when the dialog
            // builds its window layout.
            val window = dialog.window
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
        }

        private fun tintButtonBorder(isAccented: Boolean, view: View, buttonBorderColor: String): Drawable {
            val background = view.background
            if (background is GradientDrawable) {
                // mutate() gives this view its own drawable state, so the stroke does not change
                // other views inflated from the same background resource.
                background.mutate()
                val borderColor = if (isAccented) context.parseColorOr(buttonBorderColor, R.color.pink)
                else context.parseColorOr(buttonBorderColor, R.color.gray_dark)
                // The border is drawn 0.5dp wide.
                background.setStroke(0.5f.dpToPx(context), borderColor)
            }
            // A background that is not a GradientDrawable is returned unchanged.
            return background
        }
    }
}
