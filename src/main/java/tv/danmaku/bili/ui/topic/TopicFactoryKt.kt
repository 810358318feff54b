/*
 * Connects the topic and activity screens to the network. Each use-case builder creates an API
 * service and a repository, then returns one of the repository's page-loading methods as an (Int)
 * -> LiveData function. The factory passes that function to TopicViewModel.
 */
package tv.danmaku.bili.ui.topic

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.okretro.ServiceFactory
import tv.danmaku.bili.ui.topic.api.BiliTopicList
import tv.danmaku.bili.ui.topic.api.TopicApiService

internal fun createActivityListUseCase(application: Application): (Int) -> LiveData<Resource<BiliTopicList>> {
    val apiService = createApiService()
    // The bound reference captures this repository, so every page request reuses it and its cached
    // access key.
    return TopicRepository(application, apiService)::loadActivityList
}

internal fun createTopicListUseCase(application: Application): (Int) -> LiveData<Resource<BiliTopicList>> {
    val apiService = createApiService()
    return TopicRepository(application, apiService)::loadTopicList
}

internal fun createViewModelFactory(useCase: (Int) -> LiveData<Resource<BiliTopicList>>): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass == TopicViewModel::class.java) {
                return TopicViewModel(useCase) as T
            }
            // The check is exact class equality, so any other class, including a subclass of
            // TopicViewModel, is rejected.
            throw UnsupportedOperationException()
        }
    }
}

internal fun createApiService() = ServiceFactory.create(TopicApiService::class.java)
