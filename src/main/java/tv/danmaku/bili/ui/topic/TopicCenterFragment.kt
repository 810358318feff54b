/*
 * Shows the topic center: sets the activity title, supplies a topic-item adapter and builds the
 * view-model factory from the topic-list use case.
 */
package tv.danmaku.bili.ui.topic

import android.app.Application
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle

internal class TopicCenterFragment : BaseListFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.head_title_topic_center)
    }

    override fun createAdapter(): TopicListAdapter {
        // view type of topic items
        return TopicListAdapter(viewType = 1111)
    }

    override fun factory(application: Application): ViewModelProvider.Factory {
        // Each call builds a new repository and API service.
        return createViewModelFactory(createTopicListUseCase(application))
    }
}
