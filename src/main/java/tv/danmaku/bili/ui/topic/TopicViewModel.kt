package tv.danmaku.bili.ui.topic

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.ViewModel
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.lib.arch.lifecycle.Status
import tv.danmaku.bili.ui.topic.api.BiliTopic
import tv.danmaku.bili.ui.topic.api.BiliTopicList

/**
 * A topic list's pages, loaded one at a time through the use case (which takes the page number).
 * The state gives the topics so far, whether a page is loading and whether it is the first, and
 * the error that ended the list; after an error or the last page, no more pages load.
 */
internal class TopicViewModel(private val useCase: (Int) -> LiveData<Resource<BiliTopicList>>) : ViewModel() {
    private val topics = ArrayList<BiliTopic>()
    private var page = 0
    private var pages = 1
    private var loading: LiveData<Resource<BiliTopicList>>? = null
    val state = MediatorLiveData<ViewState>()

    fun loadFirstPage() {
        loading?.let { state.removeSource(it) }
        loading = null
        topics.clear()
        page = 0
        pages = 1
        loadNextPage()
    }

    fun loadNextPage() {
        if (loading != null || page >= pages) {
            return
        }
        val next = page + 1
        val source = useCase(next)
        loading = source
        state.value = ViewState(isLoading = true, isFirstPage = next == 1, data = ArrayList(topics))
        state.addSource(source) { resource ->
            if (resource == null || resource.status == Status.LOADING) {
                return@addSource
            }
            state.removeSource(source)
            loading = null
            page = next
            pages = if (resource.status == Status.SUCCESS) resource.data?.pages ?: next else next
            resource.data?.topics?.let { topics.addAll(it) }
            state.value = ViewState(isLoading = false, isFirstPage = next == 1, data = ArrayList(topics), error = resource.error)
        }
    }
}
