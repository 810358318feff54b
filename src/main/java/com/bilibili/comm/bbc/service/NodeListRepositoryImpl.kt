/*
 * Fetches the list of broadcast server nodes from the HTTP API, turns it into a NodeList and
 * supplies the retry backoff policy that came with it. fetchData must run off the main thread. It
 * executes the request synchronously with a custom body parser, checks each stage of the response
 * and throws on any failure. The first non-null policy from a response is kept and returned by
 * getRetryPolicy; until then the default is used.
 */
package com.bilibili.comm.bbc.service

import com.bilibili.base.MainThread2
import com.bilibili.comm.bbc.ExponentialBackoff
import com.bilibili.comm.bbc.Node
import com.bilibili.comm.bbc.NodeList
import com.bilibili.comm.bbc.BbcSource as NodeListRepository
import com.bilibili.okretro.BiliApiParseException
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import app.player.BodyConverter
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

class NodeListRepositoryImpl : NodeListRepository {

    @Throws(BiliApiParseException::class, IOException::class)
    override fun fetchData(): NodeList {
        // Guard comes first because the request below blocks on network I/O.
        if (MainThread2.isMainThread()) {
            throw RuntimeException("should not run in main thread!")
        }
        val parser = object : BodyConverter<GeneralResponse<ServerInfo>> {
            @Throws(IOException::class)
            override fun convert(responseBody: ResponseBody): GeneralResponse<ServerInfo> {
                try {
                    val body = JSONObject(responseBody.string())
                    val code = body.getInt("code")
                    val message = body.optString("message")
                    // Only code 0 carries a data object; for any other code data stays null and
                    // the caller reports code and message.
                    val configJson = if (code == 0) body.optJSONObject("data") else null
                    val config = if (configJson == null) null else parseNodeList(configJson)
                    return GeneralResponse<ServerInfo>().also {
                        it.code = code
                        it.message = message
                        it.data = config
                    }
                } catch (e: JSONException) {
                    // JSON errors are rethrown unchecked, so they are not reported as IOException.
                    throw RuntimeException(e)
                }

            }
        }
        val service = ServiceFactory.createService(BroadcastApi::class.java)
        val response: Response<GeneralResponse<ServerInfo>> = service.servers().setParser(parser).execute()
        // Checks run in order: HTTP status, body present, API code 0, data present, then a
        // positive priority and at least one address; each failure throws its own exception.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        val data = response.body()
        if (data == null) {
            throw NullPointerException("null response")
        }
        if (data.code != 0) {
            throw IllegalStateException("code=${data.code} message=${data.message}")
        }
        val info = data.data
        if (info == null) {
            throw NullPointerException("null data")
        }
        val nodes = info.ips
        if (info.priority <= 0 || nodes == null || nodes.isEmpty()) {
            throw NullPointerException("empty nodes")
        }
        // Only the first non-null extra is stored; later fetches never replace it.
        if (policy == null) {
            policy = info.extra
        }
        // One Node per address, all sharing the response's priority and port; e.g. two ips with
        // port 7826 give two Nodes on 7826.
        val result = Array(nodes.size) { i -> Node(nodes[i], info.priority, info.port) }
        return NodeList(result)
    }

    @Throws(JSONException::class)
    private fun parseNodeList(json: JSONObject?): ServerInfo? {
        return if (json == null) null else {
            val domain = json.optString("domain")
            val port = json.getInt("tcp_port")
            // heartbeat defaults to 30 when absent, while tcp_port and nodes are required and
            // getInt or getJSONArray throw JSONException if missing.
            val heartbeat = json.optInt("heartbeat", 30)
            val ips = if (json.getJSONArray("nodes") == null) null else parseStringArray(json.getJSONArray("nodes"))
            val backoff = if (json.optJSONObject("backoff") == null) null else {
                val backoffObj = json.optJSONObject("backoff")
                // Once a backoff object is present all four fields are required; factor and jitter
                // are narrowed from double to float.
                ExponentialBackoff(backoffObj.getInt("base_delay"),
                        backoffObj.getInt("max_delay"),
                        backoffObj.getDouble("factor").toFloat(),
                        backoffObj.getDouble("jitter").toFloat())
            }
            ServerInfo(domain, heartbeat, port, ips, backoff)
        }
    }

    private var policy: ExponentialBackoff? = null
    /**
     * Returns NodeListRepository.DEFAULT_POLICY while no fetched policy has been stored.
     */
    override fun getRetryPolicy(): ExponentialBackoff {
        return policy
                ?: return NodeListRepository.DEFAULT_POLICY
    }

    @Throws(JSONException::class)
    private fun parseStringArray(array: JSONArray): Array<String> {
        // Each element becomes text through toString, so numeric entries in nodes turn into their
        // string form.
        val init = { i: Int ->
            array.get(i).toString()
        }
        return Array(array.length(), init)
    }
}
