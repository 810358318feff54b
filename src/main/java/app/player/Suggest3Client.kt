package app.player

import com.bilibili.lib.brpc.api.BrpcService
import com.bilibili.lib.brpc.api.DEF_OPTIONS

/**
 * The search service's Suggest3 call, made through brpc (its engine policy picks the transport).
 */
class Suggest3Client(host: String, port: Int) {
    private val service = BrpcService(host, port, DEF_OPTIONS)

    fun suggest(request: SuggestRequest): SuggestReply? {
        return service.blockingUnaryCall(SuggestGrpc.getSuggest3Method(), request)
    }
}
