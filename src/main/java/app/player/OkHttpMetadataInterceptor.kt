package app.player

import com.bilibili.lib.brpc.internal.impl.common.encodedMeta
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the encoded metadata header to every OkHttp request before passing it on.
 * Headers.Builder.add keeps any value already present under that name.
 */
class OkHttpMetadataInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val headers = request.headers().newBuilder()
        headers.add("x-bili-metadata-bin", encodedMeta)
        request = request.newBuilder().headers(headers.build()).build()
        val response = chain.proceed(request)
        return response
    }
}
