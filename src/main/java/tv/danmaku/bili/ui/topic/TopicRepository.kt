/*
 * Loads paged topic and activity lists, 20 per page, with the account's access key, and turns each
 * call into LiveData of Resource. A successful reply is still reported as an error when its topic
 * list is missing or hasFewTopics is true.
 */
package tv.danmaku.bili.ui.topic

import android.app.Application
import android.arch.lifecycle.LiveData
import app.player.ApiCall
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.lib.arch.lifecycle.asLiveData
import com.bilibili.okretro.GeneralResponse
import tv.danmaku.bili.ui.topic.api.BiliTopicList
import tv.danmaku.bili.ui.topic.api.TopicApiService
import tv.danmaku.bili.ui.topic.api.hasFewTopics

internal class TopicRepository(app: Application, private val apiService: TopicApiService) {

    /**
     * The key is read once, on the first load, so later account changes are not picked up by this
     * repository.
     */
    private val _accessKey: String by lazy {
        BiliAccount.get(app).accessKey
    }

    internal fun loadActivityList(page: Int): LiveData<Resource<BiliTopicList>> {
        return apiService.loadActivity(_accessKey, page, 20).setParser(TopicParser).toLiveData()
    }

    internal fun loadTopicList(page: Int): LiveData<Resource<BiliTopicList>> {
        return apiService.loadTopics(_accessKey, page, 20).setParser(TopicParser).toLiveData()
    }

    private fun ApiCall<GeneralResponse<BiliTopicList>>.toLiveData(): LiveData<Resource<BiliTopicList>> {
        return asLiveData(this, onSuccess = { topicList ->
            when {
                // This check runs first so that the next line can call hasFewTopics on a non-null
                // list.
                topicList?.topics == null -> Resource.error(NullPointerException())
                topicList.hasFewTopics() -> Resource.error(IndexOutOfBoundsException())
                else -> Resource.success(topicList)
            }
        })
    }
}
