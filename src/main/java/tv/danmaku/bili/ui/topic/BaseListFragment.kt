package tv.danmaku.bili.ui.topic

import android.app.Application
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A topic list page: the topics of its view model's pages, the next page loading when the list is
 * scrolled to its end, and a hint while the list is empty (loading, failed or none).
 */
internal abstract class BaseListFragment : Fragment() {

    abstract fun createAdapter(): TopicListAdapter

    abstract fun factory(application: Application): ViewModelProvider.Factory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bili_app_fragment_topic_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = createAdapter()
        val viewModel = ViewModelProviders.of(this, factory(activity!!.application)).get(TopicViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    viewModel.loadNextPage()
                }
            }
        })
        val hint = view.findViewById<TextView>(R.id.hint)
        // A new view replaces the observer of the old one, which would hold the old views.
        viewModel.state.removeObservers(this)
        viewModel.state.observe(this, Observer { state ->
            state ?: return@Observer
            adapter.setTopics(state.data)
            hint.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
            hint.setText(when {
                state.isLoading -> R.string.topic_list_loading
                state.error != null -> R.string.topic_list_failed
                else -> R.string.topic_list_empty
            })
        })
        if (viewModel.state.value == null) {
            viewModel.loadFirstPage()
        }
    }
}
