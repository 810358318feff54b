/*
 * Shows search suggestion strings in a RecyclerView and fetches new ones for a query.
 * loadSuggestions runs the network call on the io scheduler and maps the result to strings on the
 * main thread. A non-empty result replaces datas, and showSuggestionList is called on both
 * completion and error. Each row's click listener reads its position at click time and passes that
 * row's text to onItemClick.
 */
package com.bilibili.bplus.following.publish.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.api.BiliApiException
import com.bilibili.bplus.followingcard.api.entity.SearchSuggest
import com.bilibili.bplus.followingcard.helper.ListPositionHelper
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.okretro.BiliApiParseException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import shared.R
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.util.concurrent.Callable

class SuggestionAdapter(
    val datas: MutableList<String>,
    val onItemClick: (String) -> Unit,
    val showSuggestionList: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the request in flight, so that a newer query can cancel it.
     */
    private var suggestSubscription: Subscription? = null

    override fun getItemCount(): Int = datas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createSuggestionHolder(parent, viewType)

    /**
     * The cast relies on every holder coming from createSuggestionHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindViewHolder(holder as CardViewHolder, position)

    fun createSuggestionHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return attachClickListener(
            CardViewHolder.create(
                parent.context, parent, R.layout.bili_app_layout_discover_search_suggestion_item
            )
        )
    }

    private fun attachClickListener(holder: CardViewHolder): CardViewHolder {
        // Attached once when the holder is created, so a recycled holder keeps its listener and
        // looks up its row only when clicked.
        holder.itemView.setOnClickListener(ItemClickListener(holder))
        return holder
    }

    fun bindViewHolder(holder: CardViewHolder, position: Int) {
        holder.setText(R.id.text1, datas[position])
        // The divider is hidden on the last row only; with 3 items, position 2 hides it.
        holder.setVisible(R.id.divider, position != datas.size - 1)
    }

    fun loadSuggestions(query: String) {
        // Cancelling the previous request keeps a slower, older response from overwriting newer
        // results.
        suggestSubscription?.unsubscribe()
        // The map comes after observeOn, so SuggestMapper and its trace report run on the main
        // thread.
        suggestSubscription = Observable.fromCallable(SearchSuggestCallable(query))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(SuggestMapper)
            .doOnCompleted { showSuggestionList() }
            .subscribe({ strings ->
                if (strings.size > 0) {
                    // An empty result keeps the previous suggestions on screen, but the list is
                    // still shown through doOnCompleted.
                    datas.clear()
                    datas.addAll(strings)
                    notifyDataSetChanged()
                }
            }) { error ->
                BLog.w(error.message, error)
                // On error the list is shown as well, with whatever suggestions it already holds.
                showSuggestionList()
            }

    }

    /**
     * A null suggestion list yields an empty list, and the report's args1 is "0" for no
     * suggestions and "1" otherwise.
     */
    private object SuggestMapper : Func1<SearchSuggest, ArrayList<String>> {
        override fun call(suggest: SearchSuggest): ArrayList<String> {
            return toStringList(suggest)
        }

        private fun toStringList(suggest: SearchSuggest): ArrayList<String> {
            val list = arrayListOf<String>()

            if (suggest.list != null) {
                for (item in suggest.list!!)
                    list.add(item)
            }

            FollowingTraceReporter.reportPageInfo(
                FollowingReportPageInfo.FollowingReportPageInfoBuilder.create(
                    "search_sug_view"
                )
                    .setLoginStatus()
                    .setArgs1(if (list.size == 0) "0" else "1")
                    .build()
            )

            return list
        }
    }

    private class SearchSuggestCallable(val query: String) : Callable<SearchSuggest> {

        /**
         * Exceptions thrown here reach the error callback in loadSuggestions through fromCallable.
         */
        @Throws(BiliApiException::class, BiliApiParseException::class, IOException::class)
        override fun call(): SearchSuggest? {
            return fetchSuggest()
        }

        private fun fetchSuggest(): SearchSuggest? {
            return FollowingNetApi.getSearchSuggest(query)
        }
    }

    /**
     * Inner, so that clicks read the adapter's current datas and not a copy taken at creation.
     */
    private inner class ItemClickListener(
        private val holder: CardViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            // The item is passed on only when ListPositionHelper.runIfValidPosition accepts the
            // holder's position against datas.
            ListPositionHelper.runIfValidPosition(holder, datas) { pos ->
                onItemClick(datas[pos])
            }
        }

    }

}
