/*
 * Turns a response body into a GeneralResponse. It parses the JSON leniently into BiliTopicList,
 * drops topics missing a link or cover, then copies the list's code into the wrapper with an empty
 * message.
 */
package tv.danmaku.bili.ui.topic

import android.support.annotation.VisibleForTesting
import app.player.BodyConverter
import com.bilibili.okretro.GeneralResponse
import java.io.IOException
import kotlinx.serialization.json.JSON
import kotlinx.serialization.klassSerializer
import okhttp3.ResponseBody
import tv.danmaku.bili.ui.topic.api.BiliTopicList

@VisibleForTesting(otherwise = 3)
internal object TopicParser : BodyConverter<GeneralResponse<BiliTopicList>> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): GeneralResponse<BiliTopicList> {
        val body = value.string()
        val topicList = parseTopicList(body)
        return GeneralResponse<BiliTopicList>().also {
            it.code = topicList.code
            it.message = ""
            it.data = topicList
        }
    }

    private fun parseTopicList(body: String): BiliTopicList = JSON.nonstrict.run {
        // Nonstrict parsing ignores unknown JSON keys instead of failing on them.
        val topicList: BiliTopicList = parse(context.klassSerializer(BiliTopicList::class), body)
        val topics = topicList.topics
        if (topics != null) {
            // Removing through the iterator avoids a concurrent-modification error, but topics
            // must be mutable. For example, [a(link, cover), b(link, no cover)] becomes [a].
            val iterator = topics.listIterator()
            while (iterator.hasNext()) {
                val topic = iterator.next()
                val cover = topic.cover
                val link = topic.link
                if (link.isNullOrEmpty() || cover.isNullOrEmpty()) {
                    iterator.remove()
                }
            }
        }
        topicList
    }
}
