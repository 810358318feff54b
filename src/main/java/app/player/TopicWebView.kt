/*
 * Hosts a topic web page as a card inside a TopicCardAdapter list and sizes the WebView to the
 * height the page reports. bindTopicCard places the card in the adapter, picks the light or dark
 * URL once and loads it. registerJsHandlers wires a "following" bridge whose height callbacks
 * reach onHeightChanged, which resizes the view and, once drawing finishes, calls markComplete.
 * The history flag and finalUrl persist across calls, so later binds reload the first chosen URL.
 */
package app.player

import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.webkit.WebView
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliPreferences
import com.bilibili.bplus.following.publish.view.web.PublishResultJsBridge.PublishResultJsBridgeBuilder
import com.bilibili.bplus.following.publish.view.web.PublishResultJsBridge.WebHeightListener
import com.bilibili.bplus.following.topic.adapter.TopicCardAdapter
import com.bilibili.bplus.following.widget.WebViewDrawFinish
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean
import com.bilibili.common.webview.js.JsBridgeModuleFactory

class TopicWebView(view: WebView?, private var adapter: TopicCardAdapter?) : WebPageHelper(view), WebHeightListener {
    lateinit var finalUrl: String
    /**
     * Stays false until the first bindTopicCard; after that the URL choice and the activity-level
     * loadUrl are skipped.
     */
    private var history = false
    /**
     * True only when the dark URL was chosen; onHeightChanged then delays markComplete by 200 ms
     * instead of 0.
     */
    private var offline = false
    private var card: FollowingCard<TopicWebBean>? = null

    fun isOffline(): Boolean {
        return offline
    }

    fun scheme(): String {
        return "https"
    }

    fun bindTopicCard(activity: AppCompatActivity, card: FollowingCard<TopicWebBean>, uid: Long?, name: String?) {
        // A null uid or name appears as the text null in the query string.
        val url = "${scheme()}://t.bilibili.com/h5/dynamic/tag-module#/check?id=$uid&name=$name"
        val darkUrl = "${scheme()}://t.bilibili.com/h5/dynamic/tag-module-dark#/check?id=$uid&name=$name"
        webView?.run(block = {
            this@TopicWebView.card = card
            val offset = adapter!!.findCardPosition(-11018)
            if (offset != -1) {
                // An existing slot is overwritten in place and refreshed, so rebinding does not
                // add a second card.
                adapter!!.getDataList()!!.set(offset, this@TopicWebView.card)
                adapter!!.updateCardWithPayload(offset, 8)
            } else {
                adapter!!.insertCard(adapter!!.itemCount, this@TopicWebView.card)
            }

            if (!history) {
                this@TopicWebView.loadUrl(activity, url)
                // 主题值为 1 时使用夜间页面
                if (BiliPreferences.getInstance(webView!!.context).getInt("theme_entries_current_key", -1) == 1) {
                    // finalUrl is lateinit and is only assigned here, so the first call must reach
                    // this branch before webView reads it below.
                    finalUrl = "$darkUrl&theme=dark"
                    offline = true
                } else {
                    finalUrl = url
                    offline = false
                }
                history = true
            }
            webView!!.loadUrl(finalUrl)
        })
    }

    override fun registerJsHandlers(map: HashMap<String, JsBridgeModuleFactory>, activity: AppCompatActivity) {
        super.registerJsHandlers(map, activity)
        map["following"] = PublishResultJsBridgeBuilder(activity).setListener(this)
    }

    override fun onHeightChanged(params: JSONObject?) {
        // A height of "320" or 320.5 both convert via toString then toFloat; a non-numeric value
        // throws, the empty catch swallows it and the size stays unchanged.
        if (params != null && params["height"] != null) {
            try {
                if (webView is WebViewDrawFinish) {
                    (webView as WebViewDrawFinish).setDisplayFinish {
                        webView!!.postDelayed(object : Runnable {
                            override fun run() {
                                markComplete()
                            }
                        }, if (isOffline()) 200L else 0L)
                    }
                }
                val layoutParams: ViewGroup.LayoutParams = webView!!.layoutParams
                val height = params["height"].toString().toFloat()
                layoutParams.height = ScreenUtils.dpToPx(webView!!.context, height)
                webView!!.requestLayout()
            } catch (e: Exception) {
            }
        }
    }

    fun markComplete() {
        // Throws if bindTopicCard has not yet set card; the slot refresh afterwards lets the
        // adapter redraw the card as complete.
        card!!.cardInfo!!.isComplete = true
        val offset = adapter!!.findCardPosition(-11018)
        if (offset != -1) adapter!!.updateCardWithPayload(offset, 8)
    }
}
