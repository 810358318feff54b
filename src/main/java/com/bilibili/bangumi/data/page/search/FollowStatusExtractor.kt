/*
 * Unwraps a follow-status API response for an Rx map step: a successful response yields its
 * result, and any other response throws a BiliApiException carrying the response message.
 */
package com.bilibili.bangumi.data.page.search

import com.bilibili.api.BiliApiException
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import rx.functions.Func1

object FollowStatusExtractor : Func1<BangumiApiResponse<BangumiFollowStatus>, BangumiFollowStatus> {
    override fun call(response: BangumiApiResponse<BangumiFollowStatus>): BangumiFollowStatus = extractResult(response)

    private fun extractResult(response: BangumiApiResponse<BangumiFollowStatus>): BangumiFollowStatus {
        if (response.isSuccess) {
            return response.result
        } else {
            // Under Rx map, an exception thrown here reaches the subscriber as onError instead of
            // a value.
            throw BiliApiException(response.message)
        }
    }
}
