/*
 * Builds the query for a feed dislike request by adding optional account and reason fields to the
 * caller's map, then sends it through DislikeService.
 */
@file:JvmName("DislikeReporter")

package app.player

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ServiceFactory

/**
 * Sends a feed dislike; blank values and "0" ids are left out of the query.
 */
fun reportDislike(
    reasonId: String?,
    feedbackId: String?,
    fromSpmid: String?,
    fromModule: String?,
    queryMap: MutableMap<String, String>
) {
    // The map is modified in place, so the caller's map keeps every entry added here; the access
    // key is added only when the account has a non-blank one.
    val accessKey = BiliAccount.getInstance(BiliContext.getApplication()).accessKey
    if (!accessKey.isNullOrBlank()) {
        queryMap["access_key"] = accessKey
    }
    // Ids are skipped only when null or exactly "0"; a blank id is still added, unlike the spmid
    // and module values below.
    if (reasonId != null && reasonId != "0") {
        queryMap["reason_id"] = reasonId
    }

    if (feedbackId != null && feedbackId != "0") {
        queryMap["feedback_id"] = feedbackId
    }

    if (!fromSpmid.isNullOrBlank()) {
        queryMap["from_spmid"] = fromSpmid
    }

    if (!fromModule.isNullOrBlank()) {
        queryMap["from_module"] = fromModule
    }

    // The returned call is executed on the calling thread and its response is not read.
    ServiceFactory.create(DislikeService::class.java).dislike(queryMap).execute()
}
