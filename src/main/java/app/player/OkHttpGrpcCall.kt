package app.player

import com.google.protobuf.GeneratedMessageLite
import io.grpc.MethodDescriptor
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Sends one gRPC unary request as a plain HTTP POST through OkHttp. The request is built once, at
 * construction. The protobuf message is wrapped in a gRPC frame and posted to the URL made from
 * host, port and the full method name. execute runs the call synchronously and turns the framed
 * reply back into a message with the descriptor's parser.
 */
class OkHttpGrpcCall<ReqT : GeneratedMessageLite<*, *>, RespT : GeneratedMessageLite<*, *>>(
    private val host: String,
    private val port: Int,
    private val methodDescriptor: MethodDescriptor<ReqT, RespT>,
    private val client: OkHttpClient,
    request: ReqT
) {
    /**
     * This runs during construction, after host and port are set, so url and execute always use
     * this one request.
     */
    private val httpRequest: Request = buildRequest(request, methodDescriptor.fullMethodName)

    fun <ReqT : GeneratedMessageLite<*, *>> buildRequest(
        request: ReqT,
        methodName: String
    ): Request {
        val requestBody = buildRequestBody(request)

        val httpRequest = Request.Builder()
            .url(buildHttpUrl(
                host,
                port,
                methodName
            ))
            .post(requestBody)
            .build()

        return httpRequest
    }

    val url: String
        get() {
            return httpRequest.url().toString()
        }

    private fun buildRequestBody(request: GeneratedMessageLite<*,*>): RequestBody {
        val mediaType = MediaType.get("application/grpc")

        val content = request.toByteArray()

        return RequestBody.create(mediaType, encodeFrame(content))
    }

    /**
     * A status outside 200..299 throws, so a 404 raises IOException("HTTP 404"). A successful body
     * loses its 5-byte frame header before parsing. The finally block closes the response on every
     * path, whether the call succeeds or throws.
     */
    @Throws(IOException::class)
    fun execute(): RespT? {
        val response = client.newCall(httpRequest).execute()
        try {
            if (response.code() !in 200..299) {
                throw IOException("HTTP " + response.code())
            }
            val respBytes = response.body()!!.bytes()
            val respMsg = methodDescriptor.parseResponse(decodeFrame(respBytes))
            return respMsg
        } finally {
            response.close()
        }
    }
}
