package com.bilibili.bplus.followingcard.net

import app.player.LogFacade
import app.player.ResultListener
import com.bilibili.api.BiliApiException
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.okretro.BiliApiParseException
import java.io.IOException
import retrofit2.HttpException
import tv.danmaku.android.log.BLog

/**
 * Shows a toast for a failed following request; network failures get the refresh tip,
 * parse and other unexpected errors are also logged and reported.
 */
object ErrorToastHelper {
    @JvmStatic
    fun showError(view: ResultListener?, t: Throwable) {
        if (view != null) {
            if (t is BiliApiException) {
                val message = t.message
                // A null API message still shows an empty toast rather than being skipped.
                view.onResultMessage(message ?: "")
            } else if (t is BiliApiParseException) {
                view.onResultCode(FollowingCardR.string.tip_following_api_parse_error)
                BLog.e("following net error(report in OnErrorToastHelper)", t)
                LogFacade.logError(t)
            } else if (t is HttpException || t is IOException) {
                view.onResultCode(FollowingCardR.string.tip_following_refresh_failed)
            } else {
                view.onResultCode(FollowingCardR.string.tip_following_system_error)
                BLog.e("following net error(report in OnErrorToastHelper)", t)
                LogFacade.logError(t)
            }
        }
    }

    /**
     * Handles a failed follow request; API code 22006 is passed to views that can retry.
     */
    @JvmStatic
    fun handleFollowError(view: ResultListener?, t: Throwable) {
        if (view != null) {
            // Code 22006 never shows a toast, and a view that is not an ErrorRetryListener gets no
            // feedback at all.
            if (t is BiliApiException && t.mCode == 22006) {
                if (view is ErrorRetryListener) {
                    view.retry()
                }
            } else if (t is HttpException || t is IOException) {
                // Network failures of a follow get a follow-specific tip instead of the refresh
                // tip.
                view.onResultCode(FollowingCardR.string.tip_follow_failed)
            } else {
                // API errors other than 22006, and parse errors, fall through to the general
                // mapping.
                showError(view, t)
            }
        }
    }
}
