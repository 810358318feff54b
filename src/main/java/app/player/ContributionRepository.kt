/*
 * Builds contribution list and delete requests for the signed-in account and turns each call into
 * an rx Observable through RxApiUtils. Both methods read the account's mid and access key on every
 * call.
 */
package app.player

import com.bilibili.music.app.base.rx.RxApiUtils
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.ServiceFactory
import com.bilibili.music.app.domain.contribute.ContributionPage
import rx.Observable

class ContributionRepository {
    private final val api = ServiceFactory.create(ContributionApi::class.java)

    fun queryContributions(type: Int, page: Int, filter: Int, order: Int, pageSize: Int, state: Int): Observable<ContributionPage> {
        val mid = MusicContext.ensureTracker().createRouter().accountService.mid
        // With no access token the key stays empty and the request is still built.
        var key = ""
        if (MusicContext.ensureTracker().createRouter().accountService.accessToken != null) {
            key = MusicContext.ensureTracker().createRouter().accountService.accessToken.accessKey
        }
        // A filter of -1 picks the overload without a filter argument; any other value is sent as
        // the filter.
        return RxApiUtils.toObservable(if (filter == -1) api.queryContributionList(mid, key, type, page, order, state, pageSize) else api.queryContributionList(mid, key, type, page, filter, order, state, pageSize))
    }

    fun deleteContribution(songId: Long): Observable<String> {
        val mid = MusicContext.ensureTracker().createRouter().accountService.mid
        var key = ""
        if (MusicContext.ensureTracker().createRouter().accountService.accessToken != null) {
            key = MusicContext.ensureTracker().createRouter().accountService.accessToken.accessKey
        }
        return RxApiUtils.toObservable(this.api.deleteContribution(songId, mid, key))
    }
}
