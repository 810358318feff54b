package tv.danmaku.bili.ui.topic

import android.app.Application
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle

/**
 * The activity center: the activities' list, a page at a time, in the topic list page.
 */
internal class ActivityCenterFragment : BaseListFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTitle(R.string.head_title_activity_center)
    }

    /** 1874 is the activity case in TopicListAdapter.onCreateViewHolder. */
    override fun createAdapter(): TopicListAdapter {
        return TopicListAdapter(viewType = 1874)
    }

    override fun factory(application: Application): ViewModelProvider.Factory {
        return createViewModelFactory(createActivityListUseCase(application))
    }
}
