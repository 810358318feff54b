package app.player

import com.bilibili.api.BiliApiException
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.brpc.api.test.Dev
import com.bilibili.okretro.BiliApiParseException
import com.bilibili.search.api.SearchApi
import com.bilibili.search.api.SearchSuggest
import com.bilibili.search.api.suggest.SuggestResponseParser
import tv.danmaku.android.log.BLog
import java.io.IOException

/**
 * Fetches search suggestions for a keyword over either brpc or retrofit. useBrpc decides which:
 * the dev tool flags win when enabled, and otherwise the online key "grpc-search-suggest3"
 * applies, defaulting to true. fetchSuggest catches any Exception from either path, logs it and
 * returns null. The brpc reply is turned into a SearchSuggest with toSearchSuggest.
 */
object SearchSuggestFetcher {

    @JvmStatic
    fun fetchSuggest(keyword: String): SearchSuggest? {

        // Catches Exception but not Error, so errors still propagate to the caller.
        return try {
            if (useBrpc()) {
                fetchViaBrpc(keyword)
            } else {
                fetchViaRetrofit(keyword)
            }
        } catch (t: Exception) {
            BLog.w(t.message, t)
            null
        }
    }

    private fun useBrpc(): Boolean {
        return if (Dev.isToolEnable) {
            BLog.vfmt("brpc.searchrpcwrapper", "Suggest Rpc using dev tools config.")
            Dev.isBrpcEnable
        } else {
            BLog.vfmt("brpc.searchrpcwrapper", "Suggest Rpc using online config.")
            // A missing key or a null result both count as enabled.
            BLConfig.getEnabledConfig().get(
                "grpc-search-suggest3",
                true
            ) ?: true
        }
    }

    fun fetchViaBrpc(keyword: String): SearchSuggest? {
        BLog.vfmt("brpc.searchrpcwrapper", "Bprc enabled, call brpc with keyword=%s.", keyword)
        val request = SuggestRequest.newBuilder()
            .setKeyword(keyword)
            .setPage(1)
            .setSize(TeenagerModeManager.getInstance().isEnabled().toInt())
            .build()

        // Connects on port 443 to the host from getHost.
        val client = Suggest3Client(getHost(), 443)

        val reply = client.suggest(request)
        // A null reply gives null, and fetchSuggest returns it unchanged.
        return reply?.toSearchSuggest()
    }

    @Throws(BiliApiException::class, BiliApiParseException::class, IOException::class)
    fun fetchViaRetrofit(keyword: String): SearchSuggest? {
        BLog.vfmt("brpc.searchrpcwrapper", "Bprc disabled, call retrofit with keyword=%s.", keyword)
        // Declared exceptions reach fetchSuggest, which logs them and returns null.
        return ResponseHelper.getGeneralBody(SearchApi.fetchSuggest(keyword).setParser(SuggestResponseParser()).execute())
    }

    private fun getHost(): String {
        return "IGNORED IN 5.46 AS PLACEHOLDER"
    }
}
