/*
 * Loads a mini app's info and its about-page details into LiveData for the about screen. loadApp
 * parses the client id and takes the app info from AppConfigManager's cache, or waits for it on an
 * observable, then calls fetchAboutInfo. fetchAboutInfo requests the about data and splits its
 * fields across the LiveData on the main thread. Every Rx subscription joins one
 * CompositeSubscription, which onCleared clears so no callback outlives the ViewModel.
 */
package com.bilibili.lib.fasthybrid.biz.about

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.config.AppConfigManager
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import app.player.ErrorLogger2 as ErrorLogger
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class AboutAppViewModel : ViewModel() {
    val logo = MutableLiveData<String>()
    val name = MutableLiveData<String>()
    val introduction = MutableLiveData<String>()
    val cats = MutableLiveData<List<String>>()
    val companyName = MutableLiveData<String>()
    val appInfo = MutableLiveData<AppInfo>()
    val aboutInfo = MutableLiveData<AboutInfo>()

    private val subscriptions = CompositeSubscription()
    private val configStore = AppConfigManager

    fun loadApp(clientId: String) {
        var client = HybridEnv.AppIdUtils.parseClientId(clientId)
        var vAppId = client.vAppID
        var appIdWithoutBuild = client.appIDWithoutBuild
        var buildType = client.buildType

        var appInfoRet = configStore.findAppInfo(clientId,false)
        // A null result means the info must arrive later, so appInfo is set and the request sent
        // only inside the callback.
        if (appInfoRet == null){
            // Not cached yet: wait for the app info to arrive
            configStore.observeAppInfo(clientId).observeOn(AndroidSchedulers.mainThread()).subscribe({ appInfo ->
                this.appInfo.value = appInfo
                // Here the ids come from the parsed client id, not from the delivered AppInfo.
                fetchAboutInfo(appIdWithoutBuild,vAppId,clientId)
            }, { ErrorLogger.log(it) }).addSubscription(subscriptions)
        } else {
            appInfo.value = appInfoRet
            // Here the ids come from the cached AppInfo itself.
            fetchAboutInfo(appInfoRet.appId,appInfoRet.vAppId,clientId)
        }

    }

    private fun fetchAboutInfo(appId:String ,vAppId:String,baseId:String) {
        // The client id is the base for the service. The request runs on IO, but results are
        // observed on the main thread because LiveData.value may only be set there. A null data or
        // an error leaves every LiveData at its previous value.
        val subscription = SmallAppReporter.createService(AboutInfoApi::class.java, baseId).requestAboutInfo(appId,vAppId)
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                    result.data?.let { data ->
                        logo.value = data.logo
                        name.value = data.name
                        introduction.value = data.introduction
                        cats.value = data.cats
                        companyName.value = data.companyName
                        // aboutInfo carries the whole object, including fields not split out
                        // above.
                        aboutInfo.value = data
                    }
                }, { ErrorLogger.log(it) })
        subscription.addSubscription(subscriptions)
    }

    override fun onCleared() {
        super.onCleared()
        // Unsubscribes every pending load, so late results never touch a discarded ViewModel.
        subscriptions.clear()
    }
}
