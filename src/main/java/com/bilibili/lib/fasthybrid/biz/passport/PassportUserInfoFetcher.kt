/*
 * Fetches user info for one small app from a remote API using a stored login token. The token is
 * read from shared preferences under a key built from the app id and user id. If it is missing
 * there, it is read from per-app storage, copied into the preferences and removed from storage. A
 * missing token, or any exception while reading it, gives error 601. Otherwise the API call runs
 * as an IO observable, and ResponseMapper turns a response without data into an error.
 */
package com.bilibili.lib.fasthybrid.biz.passport

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ability.AbilityExecuteException
import com.bilibili.lib.fasthybrid.ability.passport.LoginTokenAbility
import com.bilibili.lib.fasthybrid.ability.storage.StorageAbility2
import com.bilibili.lib.fasthybrid.biz.passport.remote.NavigateAppApi as ApiService
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.AppStorage as SAStorage
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import com.bilibili.okretro.GeneralResponse
import rx.Observable

class PassportUserInfoFetcher(private val appInfo: AppInfo) {

    private val apiService by lazy { SmallAppReporter.createService(ApiService::class.java, appInfo.clientID) }

    private val storage by lazy { SAStorage.getInstance(appInfo.typedAppId, BiliContext.getApplication()!!) }

    private val sp by lazy { BiliContext.getApplication()!!.getSmallAppPrefs("app_login_token") }

    fun getUserInfo3(forceRefresh: Boolean, lang: String): Observable<JSONObject> {
        val session = try {
            // The key includes the user id, so each account has its own token, and a logged-out
            // user maps to the -9999 key.
            val p = StorageAbility2.buildStorageKey(LoginTokenAbility.tokenKey, PassportManager.getUserId().toString())
            val spKey = "${appInfo.typedAppId}-$p"
            var token = sp.getString(spKey, "") ?: ""
            if (token.isEmpty()) {
                // move a token kept in the per-app storage over to the shared preferences
                token = storage.get(p) ?: ""
                if (token.isNotEmpty()) {
                    // commit writes synchronously, so the token is in the preferences before the
                    // storage entry is removed.
                    sp.edit().putString(spKey, token).commit()
                }
                // The storage entry is removed even when it was empty, so later calls look only in
                // the preferences.
                storage.remove(p)
            }
            if (TextUtils.isEmpty(token)) {
                return Observable.error(AbilityExecuteException(601, "check session not login"))
            }
            token
        } catch (e2: Exception) {
            return Observable.error(AbilityExecuteException(601, "check session not login"))
        }
        return apiService.getUserInfo(forceRefresh, appInfo.vAppId, appInfo.appId, session, lang).toIoObservable().flatMap(ResponseMapper::mapResponse)
    }

    private object ResponseMapper {
        /**
         * A response with null data and code -101 becomes AbilityExecuteException(-101, message),
         * carrying the response's message.
         */
        fun mapResponse(response: GeneralResponse<JSONObject>): Observable<JSONObject> {
            return if (response.data == null) {
                Observable.error(AbilityExecuteException(response.code, response.message))
            } else {
                Observable.just(response.data)
            }
        }
    }
}
