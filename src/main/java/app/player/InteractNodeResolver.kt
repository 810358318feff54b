/*
 * Loads an interactive-video node by reading request values from a Bundle and calling
 * BiliPlayerApiService.getNodeInfo. parse only forwards to fetchInteractNode, which returns the
 * response body or null.
 */
package app.player

import android.content.Context
import android.os.Bundle
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import tv.danmaku.biliplayer.api.BiliPlayerApiService
import tv.danmaku.biliplayer.api.model.InteractNode

class InteractNodeResolver : ResourceParser<GeneralResponse<InteractNode>> {

    override fun parse(context: Context, bundle: Bundle?, vararg extras: Any?): GeneralResponse<InteractNode>? {
        return fetchInteractNode(context, bundle, *extras)
    }

    fun fetchInteractNode(context: Context, bundle: Bundle?, vararg extras: Any?): GeneralResponse<InteractNode>? {
        // A null bundle yields null. Absent keys fall back to an empty node id or to zero, and a
        // missing account access key is sent as an empty string.
        bundle ?: return null
        val nodeId = bundle.getString("nodeid", "")
        val treeVersion = bundle.getLong("tree_version", 0)
        val aid = bundle.getLong("aid", 0)
        val delay = bundle.getLong("delay", 0)
        val accessKey = BiliAccount.getInstance(context).accessKey ?: ""
        val screen = bundle.getInt("screen", 0)
        val portal = bundle.getInt("portal", 0)
        // The request is made with execute(), so this waits for the response. An unsuccessful
        // response yields null instead of an error body.
        return ServiceFactory.create(BiliPlayerApiService::class.java)
            .getNodeInfo(accessKey, nodeId, aid, treeVersion, delay, screen, portal).execute()
            .takeIf { it.isSuccessful }
            ?.body()
    }
}
