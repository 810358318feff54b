/*
 * Keeps the follow state for one account id and calls two API services: one reads whether the
 * current user follows it, the other changes it. followed starts false, and the status is then
 * loaded once, only while logged in. toggleFollow picks follow or unfollow from the current value
 * and updates followed only on success. Server error codes go to errorCode for the screen to show,
 * while transport failures show toasts directly.
 */
package com.bilibili.biligame.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.support.annotation.NonNull

import app.player.AppResources6
import app.player.ApiServiceFactory
import app.player.ToastUtils

import com.alibaba.fastjson.JSONObject
import com.bilibili.biligame.api.BiligameApiResponse
import com.bilibili.biligame.api.BiligameApiService
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService
import com.bilibili.biligame.api.bean.gamedetail.GameOfficialAccount
import com.bilibili.biligame.api.call.ResultCallback
import com.bilibili.lib.account.BiliAccount

import java.net.ConnectException
import java.net.UnknownHostException

import retrofit2.HttpException

class AccountFollowViewModel(
    @NonNull app: Application,
    private val mid: Long,
    private val reSrc: Int
) : AndroidViewModel(app) {
    val followed: MutableLiveData<Boolean> = MutableLiveData()
    val errorCode: MutableLiveData<Int> = MutableLiveData()
    /**
     * Set only once a request is really sent and never reset here, so every later load call
     * returns at once, even after a failed request.
     */
    private var requestSent = false
    fun loadFollowStatus() {
        if (requestSent) {
            return
        }
        val biliAccount = BiliAccount.get(getApplication<Application>())
        // Returning before setting the flag lets a later call, made after login, still send the
        // request.
        if (!biliAccount.isLoggedIn) {
            return
        }
        requestSent = true
        val api = ApiServiceFactory.createService(GameDetailApiService::class.java)
        api.getGameCenterOfficialAccount(mid.toString()).enqueue(object : ResultCallback<BiligameApiResponse<GameOfficialAccount>>() {
            override fun onSuccess(result: BiligameApiResponse<GameOfficialAccount>) {
                if (result.isSuccess) {
                    val data = result.data
                    // Null data counts as not followed; a non-success result leaves followed
                    // unchanged.
                    followed.setValue(if (data == null) false else data.followed)
                }
            }

            // A failed load leaves followed at its previous value, false from init.
            override fun onFailure(throwable: Throwable?) {}
        })
    }

    fun toggleFollow() {
        // 2 cancels the current follow, 1 follows
        val type = if (followed.value == true) 2 else 1
        // reSrc is passed through unchanged from the factory.
        ApiServiceFactory.createService(BiligameApiService::class.java)
            .modifyFollowStatus(mid, type, reSrc).enqueue(object : ResultCallback<BiligameApiResponse<JSONObject>>() {
                override fun onSuccess(result: BiligameApiResponse<JSONObject>) {
                    if (result.isSuccess) {
                        // Applies the requested type, and the post applies later on the main
                        // thread.
                        followed.postValue(type == 1)
                    } else {
                        // The screen's observer shows this code as a toast and then sets it back
                        // to null.
                        errorCode.value = result.code
                    }
                }

                override fun onFailure(throwable: Throwable?) {
                    // These three exception types give the network message; any other throwable,
                    // null included, gives the generic follow-failure message.
                    if (throwable is HttpException
                        || throwable is ConnectException
                        || throwable is UnknownHostException
                    ) {
                        ToastUtils.showShort(
                            getApplication<Application>(), AppResources6.string.biligame_network_exception
                        )
                    } else {
                        ToastUtils.showShort(getApplication<Application>(), AppResources6.string.biligame_follow_fail)
                    }
                }
            })
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so followed, errorCode
     * and requestSent already exist when this block calls loadFollowStatus.
     */
    init {
        followed.setValue(false)
        loadFollowStatus()
    }
}
