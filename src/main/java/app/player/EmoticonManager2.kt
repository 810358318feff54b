/*
 * Serves emoticon package lists, package details and single emotes for a named business, reading
 * first from EmoticonCacheManager and going to EmoticonPayApi on a miss or to refresh. List reads
 * hand back cached data at once when present and still fetch from the network to update the cache;
 * detail reads use the network only on a cache miss. Network successes are written back through
 * storePackages or saveDetails, so later cache reads see them. One shared instance, built on the
 * application context, is obtained through getInstance.
 */
package app.player

import android.content.Context
import bolts.Task
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.app.comm.emoticon.model.EmoticonPackagesDetailData
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback

/**
 * Loads emoticon packages from the local cache and the server, and keeps the cache up to date.
 */
class EmoticonManager2 private constructor(context: Context) {

    /**
     * The application context is kept rather than the caller's context, so the singleton does not
     * hold an Activity.
     */
    private val appContext = context.applicationContext
    private val cacheManager = EmoticonCacheManager(appContext)

    private fun loadPackages(business: String): Task<List<EmoticonPackage>?> {
        return cacheManager.loadPackages(business)
    }

    /**
     * The callback receives the packages before they are cached; data or its packages may be null,
     * in which case the callback gets null and storePackages writes nothing.
     */
    fun fetchPackages(
        business: String,
        callback: ApiCallback<List<EmoticonPackage>>?
    ) {
        EmoticonPayApi.getPackages(appContext,
            business,
            object : ApiCallback<EmoticonPackagesDetailData>() {

                override fun onSuccess(data: EmoticonPackagesDetailData?) {
                    callback?.onSuccess(data?.packages)
                    storePackages(business, data)
                }

                override fun onError(t: Throwable) {
                    callback?.onError(t)
                }

                // With no callback, as in the background refresh from loadPackagesWithCache, the
                // request is never reported as cancelled.
                override fun isCancel(): Boolean {
                    return callback?.isCancel ?: false
                }
            })
    }

    fun loadPackagesWithCache(
        business: String,
        callback: ApiCallback<List<EmoticonPackage>>?
    ) {
        loadPackages(business).continueWith { task ->
            val cached = task.result
            // A faulted task, a null result or an empty list all count as a miss, and the caller
            // then waits for the network. On a hit the caller gets the cached list at once and a
            // second, callback-less fetch refreshes the cache, so the caller is not told about
            // newer data.
            if (!task.isFaulted && cached?.isNotEmpty() == true) {
                callback?.onSuccess(cached)
                fetchPackages(business, null)
            } else {
                fetchPackages(business, callback)
            }
            return@continueWith
        }
    }

    fun getCachedPackages(business: String): List<EmoticonPackage>? {
        return cacheManager.getCachedPackages(business)
    }

    /**
     * A cached detail is returned as is; unlike the list path, a cache hit starts no network
     * refresh.
     */
    fun fetchPackageDetail(
        business: String,
        id: String,
        callback: ApiCallback<EmoticonPackageDetail>?
    ) {
        loadPackageDetail(business, id).continueWith {
            val cached = it.result
            // A null here also covers a type-2 detail that loadPackageDetail deleted for failing
            // the access check, which then forces a fresh network fetch.
            if (!it.isFaulted && cached != null) {
                callback?.onSuccess(cached)
            } else {
                fetchAndCachePackage(business, id, callback)
            }
            return@continueWith
        }
    }

    /**
     * Delegates to the cache manager only; nothing in this method contacts the server.
     */
    fun getEmote(
        name: String,
        business: String
    ): Emote? {
        return cacheManager.findEmote(name, business)
    }


    /**
     * Starts two independent requests for the "reply" and "dynamic" scenes; their results only
     * update the cache and their failures are ignored.
     */
    fun refreshAll() {
        refreshReply()
        refreshDynamic()
    }

    private fun loadPackageDetail(
        business: String,
        id: String
    ): Task<EmoticonPackageDetail?> {
        return cacheManager.loadPackageDetail(business, id)
            .continueWith<EmoticonPackageDetail?> { task ->
                val detail = task.result
                if (!task.isFaulted && detail != null) {
                    // Only details whose type is 2 go through the access check; any other cached
                    // detail is returned unchanged.
                    if (detail.type == 2) {
                        // The cached file is deleted and null returned when the VIP flag equals
                        // hasNoAccess(): a VIP with hasNoAccess() true, or a non-VIP with it
                        // false, both lead here.
                        val isVipNoAccess = BiliAccount.getInstance(BiliContext.getApplication()).isVip == detail.hasNoAccess()
                        if (isVipNoAccess) {
                            cacheManager.deletePackage(business, id)
                            return@continueWith null
                        }
                    }
                    detail
                } else {
                    null
                }
            }
    }

    fun fetchAndCachePackage(
        business: String,
        id: String,
        callback: ApiCallback<EmoticonPackageDetail>?
    ) {
        EmoticonPayApi.getPackageDetail(appContext, business, id, object : ApiCallback<EmoticonPackagesDetailData>() {
                override fun onSuccess(data: EmoticonPackagesDetailData?) {
                    // Only the first package reaches the caller, but every returned package is
                    // saved; a null or empty list is reported as an error rather than a null
                    // success.
                    if (data?.packages.orEmpty().isNotEmpty()) {
                        callback?.onSuccess(data?.packages?.first())
                        cacheManager.saveDetails(business, data?.packages)
                    } else {
                        callback?.onError(Exception("No Data"))
                    }
                }

                override fun onError(t: Throwable) {
                    callback?.onError(t)
                }

                override fun isCancel(): Boolean {
                    return callback?.isCancel ?: false
                }
            })
    }

    private fun refreshDynamic() {
        EmoticonPayApi.getScenePackages(appContext,
            "dynamic",
            object : ApiCallback<EmoticonPackagesDetailData>() {

                override fun onSuccess(data: EmoticonPackagesDetailData?) {
                    storePackages("dynamic", data)
                }

                // Scene refresh failures are dropped, leaving the existing cache as it was.
                override fun onError(t: Throwable?) {
                }
            })
    }

    private fun refreshReply() {
        EmoticonPayApi.getScenePackages(appContext,
            "reply",
            object : ApiCallback<EmoticonPackagesDetailData>() {

                override fun onSuccess(data: EmoticonPackagesDetailData?) {
                    storePackages("reply", data)
                }

                override fun onError(t: Throwable?) {
                }
            })
    }

    private fun storePackages(
        business: String,
        data: EmoticonPackagesDetailData?
    ) {
        // Null or empty responses return early, so an existing cache is not replaced with nothing;
        // this early return is also what keeps data!! below from throwing.
        if (data?.packages.orEmpty().isEmpty()) {
            return
        }
        // Every package goes into the index list, and only those with at least one emote are also
        // saved as details; three packages where one has emotes give packageList 3 and detailList
        // 1.
        val packageList = ArrayList<EmoticonPackageDetail>()
        val detailList = ArrayList<EmoticonPackageDetail>()
        for (detail in data!!.packages) {
            packageList.add(detail)
            if (detail.emotes != null && detail.emotes.isNotEmpty()) {
                detailList.add(detail)
            }
        }
        cacheManager.savePackages(business, packageList, detailList)
    }



    companion object {
        /**
         * Created lazily on the first getInstance call; later calls return the same object and
         * ignore their context argument.
         */
        private var instance: EmoticonManager2? = null

         fun getInstance(context: Context): EmoticonManager2 {
            if (instance == null) {
                synchronized(EmoticonManager2::class.java) {
                    if (instance == null) {
                        instance = EmoticonManager2(context)
                    }
                }
            }
            return instance as EmoticonManager2
        }
    }
}
