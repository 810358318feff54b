/*
 * Loads the user's favorite tags and the full area list for a tag screen, and saves changes to
 * favorite tags, reporting each result to a `TagView2`. Building the presenter subscribes it to
 * account sign-in and sign-out, and a sign-in reloads the tags. `loadTags` fetches favorites first
 * only when an account is logged in, trims them to five, and only then requests the area list,
 * handing both lists to the view. `release` must be called to drop the view and end the account
 * subscription.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaFavTag
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.okretro.ApiCallback

import app.player.EventBusHelper
import app.player.LiveLog
import app.player.ToastHelper

import tv.danmaku.android.log.BLog

class LiveAllTagPresenter(private var view: TagView2?) {

    /**
     * Subscribed to both topics, but only sign-in triggers a reload; sign-out does nothing here.
     */
    private val accountListener = AccountListener {
        if (it == Topic.SIGN_IN) {
            loadTags(true)
        }
    }

    /**
     * Registered on construction, so each instance stays subscribed until `release` is called.
     */
    init {
        BiliAccount.get(BiliContext.application()).subscribe(
            accountListener,
            Topic.SIGN_IN,
            Topic.SIGN_OUT
        )
    }

    fun loadTags(needDelay: Boolean = false) {

        // On error the favorites are still passed to `showTags`, with a null area list.
        fun loadAreas(subTags: List<NorraRiaNewArea.SubArea>) {
            LiveApiClient.getInstance().getAllAreaList(object : ApiCallback<List<NorraRiaNewArea>?>() {
                    override fun onSuccess(data: List<NorraRiaNewArea>?) {
                        view?.hideError()
                        view?.showTags(data, subTags)
                    }

                    override fun onError(t: Throwable) {
                        view?.showError()
                        view?.showTags(null, subTags)
                    }
                })
        }

        // Filled by the favorites callback before `loadAreas` is called; it stays empty when
        // logged out.
        val subTags: MutableList<NorraRiaNewArea.SubArea> = ArrayList()
        val account = BiliAccount.get(BiliContext.application())
        if (account.isLoggedIn) {
            view?.setLoading(true)
            LiveApiClient.getInstance().getFavTag(object : ApiCallback<NorraRiaFavTag>() {
                    override fun onSuccess(favTags: NorraRiaFavTag?) {
                        if (LiveLog.isLevelEnabled(3)) {
                            val logMessage: String? = try {
                                "getFavTags " + JSON.toJSONString(favTags)
                            } catch (e: Exception) {
                                BLog.e("LiveLog", "getLogMessage", e)
                                null
                            }
                            BLog.i("LiveAllTagPresenter", logMessage ?: "")
                        }

                        view?.setLoading(false)
                        val tags: List<NorraRiaNewArea.SubArea> = favTags?.mTags ?: emptyList()
                        // Keeps at most five favorites. For example, 8 tags yields the first 5,
                        // while 3 tags are kept as they are.
                        subTags.addAll(if (tags.size > 5) tags.subList(0, 5) else tags)
                        if (subTags.isEmpty()) {
                            view?.showEmpty()
                        } else {
                            view?.showSubTags(subTags)
                        }
                        view?.hideError()

                        // The area list is only requested after favorites load. If the favorites
                        // request fails, only `refresh` is called and no area list is fetched.
                        loadAreas(subTags)
                        // Runs when `needDelay` is set, as the sign-in listener does; the default
                        // call skips it.
                        if (needDelay) {
                            view?.showLoading()
                        }
                    }

                    override fun onError(t: Throwable) {
                        if (LiveLog.isLevelEnabled(1)) {
                            val logMessage: String? = try {
                                "getFavTags onError $t"
                            } catch (e: Exception) {
                                BLog.e("LiveLog", "getLogMessage", e)
                                null
                            }
                            BLog.e("LiveAllTagPresenter", logMessage ?: "")
                        }
                        view?.refresh()
                    }
                })
        } else {
            // Logged-out path: error, empty and hide-error are called in that order, then the area
            // list loads with no favorites.
            view?.showError()
            view?.showEmpty()
            view?.hideError()
            loadAreas(subTags)
        }
    }


    /**
     * On success it posts `TagAddedEvent` and hides loading only when `dissLoading` is set. On
     * failure it shows the error message as a toast and calls `showLoading`.
     */
    fun saveFavTags(favTagParams: String, dissLoading: Boolean = false) {
        LiveApiClient.getInstance().setFavTag(
            favTagParams,
            object : ApiCallback<Any?>() {
                override fun onSuccess(data: Any?) {
                    EventBusHelper.post(LiveAllTagActivity.TagAddedEvent())
                    if (dissLoading) {
                        view?.hideLoading()
                    }
                }

                override fun onError(t: Throwable) {
                    ToastHelper.showShort(BiliContext.application(), t.message)
                    view?.showLoading()
                }
            })
    }

    /**
     * After this, callbacks still in flight find `view` null and do nothing.
     */
    fun release() {
        view = null
        BiliAccount.get(BiliContext.application())
            .unsubscribe(accountListener, Topic.SIGN_IN, Topic.SIGN_OUT)
    }

    companion object
}
