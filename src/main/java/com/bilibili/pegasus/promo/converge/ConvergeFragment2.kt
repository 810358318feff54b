/*
 * Shows a converge list screen: onViewCreated reads the converge id from the arguments, builds the
 * RecyclerView and starts the request. The request carries the account's access key, and its
 * callback picks the empty, error or content state. On content it sets the activity title, fills
 * the header cover through updateHeader and hands the result to ConvergeAdapter. ConvergeAdapter
 * sits inside HeaderAdapter2, so the header view comes before the list rows. setupRecyclerView
 * must run before loadConverge, because the callback writes to the lateinit mHeaderCover and
 * mListAdapter.
 */
package com.bilibili.pegasus.promo.converge

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import app.player.CategoryReporter
import app.player.HeaderAdapter2
import app.player.R
import app.player.ThumbnailLoader
import app.player.getStringOrResource
import app.player.isListEmpty
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.LoadingRecyclerFragment
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.modelv2.ConvergeList
import com.bilibili.pegasus.router.PegasusRouter
import tv.danmaku.bili.widget.recycler.DividerItemDecoration

class ConvergeFragment2 : LoadingRecyclerFragment() {

    /**
     * Set in onViewCreated from the "converge_id" argument; when that is missing it is an empty
     * string, and the request is still sent with it.
     */
    private lateinit var mConvergeId: String

    /**
     * Bound in setupRecyclerView; updateHeader shows or hides it for each result.
     */
    private lateinit var mHeaderCover: StaticImageView

    private lateinit var mListAdapter: ConvergeAdapter
    /**
     * This wrapper, not mListAdapter, is the adapter attached to the RecyclerView, so adapter
     * positions include its header rows.
     */
    private lateinit var mHeaderFooterAdapter: HeaderAdapter2

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mListAdapter = ConvergeAdapter()
        // The list adapter must exist first because the header adapter takes it as the adapter it
        // wraps.
        mHeaderFooterAdapter = HeaderAdapter2(mListAdapter)
        recyclerView.adapter = mHeaderFooterAdapter

        // header
        val header = LayoutInflater.from(activity).inflate(R.layout.bili_app_list_item_converge_header, recyclerView, false)
        // The header is inflated with the RecyclerView as parent but not attached, so
        // HeaderAdapter2 can own it as a row.
        mHeaderCover = header.findViewById(R.id.cover)
        mHeaderFooterAdapter.addHeaderView(header)

        // With these values every item gets 12dp left and right, 12dp above the first position and
        // 4dp above the others, and 4dp below.
        val largeGap = ThumbnailLoader.dpToPx(12f)
        val tinyGap = ThumbnailLoader.dpToPx(4f)
        recyclerView.addItemDecoration(SpacingDecoration(tinyGap, largeGap))
    }

    override fun onViewCreated(view: RecyclerView?, args: Bundle?) {
        super.onViewCreated(view, args)
        val arguments = arguments
        mConvergeId = arguments?.getString("converge_id") ?: ""
        showLoading()
        // The list must be set up before loadConverge, whose callback fills the header and list
        // adapter.
        setupRecyclerView()
        loadConverge()
    }

    private fun loadConverge() {
        showLoading()
        val context = context
        // Without an attached context there is no account to read, so an empty access key is sent.
        val accessKey = if (context != null) BiliAccount.get(context).accessKey else ""
        PegasusRequests.loadConvergeList(accessKey, mConvergeId, object : ApiCallback<ConvergeList>() {

            // The callback counts as cancelled once the fragment has no context, which means it is
            // detached and its views can no longer be updated.
            override fun isCancel(): Boolean {
                return this@ConvergeFragment2.context == null
            }

            override fun onError(error: Throwable?) {
                showError()
            }

            override fun onSuccess(result: ConvergeList?) {
                // Three outcomes: a null result shows empty; no items and a blank cover also show
                // empty; no items but a cover shows the header alone; anything else shows the
                // content.
                if (result == null) {
                    showEmpty()
                } else {
                    val items = result.items
                    if (items.isListEmpty()) {
                        val coverUrl = result.cover
                        if (coverUrl.isNullOrBlank()) {
                            showEmpty()
                            return
                        }
                    }

                    // 不为空
                    hideLoading()
                    // The title comes from result.title through getStringOrResource, with the
                    // default converge title resource passed along.
                    activity?.setTitle(getStringOrResource(result.title, R.string.index_card_converge_default_title))

                    updateHeader(result)

                    mListAdapter.setConvergeList(result)
                }
            }

        })
    }

    /**
     * Hides the cover when the URL is null or blank; otherwise shows it, makes it clickable and
     * loads the image into it.
     */
    private fun updateHeader(result: ConvergeList) {
        val url = result.cover
        if (url.isNullOrBlank()) {
            mHeaderCover.visibility = View.GONE
        } else {
            mHeaderCover.visibility = View.VISIBLE
            mHeaderCover.setOnClickListener {
                PegasusRouter.openUrl(activity, result.uri)
                // The string template turns param into text, so a null param is reported as the
                // text "null".
                CategoryReporter.reportCategoryEvent(result.title, "banner", result.uri, "${result.param}")
            }
            ImageLoader.getInstance().loadImage(url, mHeaderCover)
        }
    }

    /**
     * Spaces items by setting each item view's padding, not through outRect; spacing is the gap
     * above and below an item, edgePadding is the side padding and the gap above position 0.
     */
    class SpacingDecoration(private val spacing: Int, private val edgePadding: Int) : DividerItemDecoration() {

        // Pads each item view; the first item gets the larger top gap
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The position is counted in the attached adapter; when it is NO_POSITION (-1), the
            // ordinary spacing is used.
            val position = parent.getChildAdapterPosition(view)
            val topMargin = if (position == 0) edgePadding else spacing
            // Consecutive items get 4dp bottom plus 4dp top, so their content is 8dp apart, while
            // the top of the first position gets 12dp.
            view.setPadding(edgePadding, topMargin, edgePadding, spacing)
        }

        override fun shouldDrawItem(holder: RecyclerView.ViewHolder?): Boolean {
            return false
        }
    }

    companion object {

        /**
         * The args bundle should carry "converge_id", the key onViewCreated reads.
         */
        fun createIntent(context: Context, args: Bundle): Intent {
            return StubSingleFragmentWithToolbarActivity.createIntent(context, ConvergeFragment2::class.java, args)
        }

    }


}
