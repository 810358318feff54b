/*
 * Builds a grouped review list with three parts: a header group chosen from the user's own review,
 * a tab group, then one body group picked by list mode and load state. Setters store the season,
 * the user review and the short or long review pages, then call refresh so buildGroups runs again.
 * buildGroups emits view-type codes that newItemViewHolder maps to holders, and bindView gives
 * each holder its data by holder type and by position within its group. Short reviews drive mode 1
 * and long reviews drive mode 2; a page loaded for the inactive mode is only stored.
 */
package com.bilibili.bangumi.ui.detail.review

import android.view.View
import android.view.ViewGroup
import app.player.BangumiHelper
import app.player.CallbackViewHolder
import app.player.GroupedAdapter
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.base.BiliContext

class ReviewListAdapter(private val statusCallback: ReviewTabHolder.TabSelectListener?,
                        private val reloadListener: ReviewErrorHolder.ReloadListener?,
                        private val reviewActions: ReviewActions?) : GroupedAdapter() {

    /**
     * Codes for applyState. Any other value falls through to the list branch in buildGroups.
     */
    companion object {

        val normalState = 0
        val loadingState = 1
        val emptyState = 2
        val errorState = 3
    }

    private var season: BangumiUniformSeason? = null

    /**
     * Filled from season.userStatus.review by setSeason or set directly by setUserReview;
     * whichever call ran last wins.
     */
    private var userReview: BangumiUniformSeason.Review? = null

    private var shortReviews: BangumiShortReviewBean? = null
    private var longReviews: BangumiLongReviewBean? = null

    /**
     * 1 selects short reviews and 2 selects long reviews; any other value adds no body group after
     * the tab group.
     */
    private var listMode = 1

    private var state = normalState

    override fun buildGroups(builder: GroupedAdapter.GroupBuilder?) {
        // The user's own review header appears only when logged in; logged-out users get the score
        // header 103 even if a review exists.
        val loggedIn = BangumiHelper.isLoggedIn(BiliContext.application())

        when {
            // The short review is checked first, so a user with both a short and a long review
            // gets header 104.
            BangumiSeasonHelper.hasReview(userReview?.shortReview) && loggedIn -> {
               builder?.addGroup(1, 104)
            }
            BangumiSeasonHelper.hasReview(userReview?.longReview) && loggedIn -> {
                builder?.addGroup(1, 105)
            }
            else -> {
                builder?.addGroup(1, 103)
            }
        }
        // The tab group is added in every case, between the header and the body.
        builder?.addGroup(1, 106)

        if (listMode == 1) {
            when {
                state == errorState -> builder?.addGroup(1, 102)
                state == loadingState -> builder?.addGroup(1, 100)
                state == emptyState -> builder?.addGroup(1, 101)
                else -> {
                    // A normal state with a null or empty list still falls back to the empty group
                    // 101; for example, 3 short reviews add one group of 3 items of type 107.
                    val size = shortReviews?.list?.size ?: 0
                    if (size > 0) {
                        builder?.addGroup(size, 107)
                    } else {
                        builder?.addGroup(1, 101)
                    }
                }
            }
        } else if(listMode == 2){
            when {
                state == errorState -> builder?.addGroup(1, 102)
                state == loadingState -> builder?.addGroup(1, 100)
                state == emptyState -> builder?.addGroup(1, 101)
                else -> {
                    val size = longReviews?.list?.size ?: 0
                    if (size > 0) {
                        builder?.addGroup(size, 108)
                    } else {
                        builder?.addGroup(1, 101)
                    }
                }
            }
        }
    }

    /**
     * Keys must match the codes added in buildGroups. Unmatched types, including 101, get the
     * empty holder.
     */
    override fun newItemViewHolder(group: ViewGroup?, viewType: Int): CallbackViewHolder {
        val holder: CallbackViewHolder = when(viewType) {
            100 ->
                ReviewLoadingHolder.create(group, this)
            102 ->
                ReviewErrorHolder.create(group, this, reloadListener)
            103 ->
                ScoreReviewHolder.createView(group, this)
            104 ->
                MineReviewHolder.createShortView(group, this, reviewActions)
            105 -> MineReviewHolder.createLongView(group, this, reviewActions)
            106 ->
                ReviewTabHolder.createHolder(group, statusCallback, this)
            107 ->
                ShortReviewViewHolder.create(group, this, reviewActions)
            108 ->
                ReviewLongHolder.create(group, this, reviewActions)
            else ->
                ReviewEmptyHolder.create(group, this)
        }
        return holder
    }

    override fun bindView(holder: CallbackViewHolder?, position: Int, view: View?) {
        if (holder is ScoreReviewHolder) {
            holder.bind(season)
        } else if (holder is MineReviewHolder) {
            holder.bind(season, userReview)
        } else if (holder is ShortReviewViewHolder) {
            // getPositionInGroup turns the adapter position into an index inside the review group;
            // getOrNull returns null instead of throwing when the index is past the end, and bind
            // receives that null.
            val bean = shortReviews?.list?.getOrNull(getPositionInGroup(position))
            holder.bind(bean)
        } else if (holder is ReviewLongHolder) {
            val bean = longReviews?.list?.getOrNull(getPositionInGroup(position))
            holder.bind(bean)
        } else if (holder is ReviewEmptyHolder) {
            // The hint follows listMode: mode 1 gets the short hint and any other mode gets the
            // long hint.
            val s: String?
            val application = BiliContext.application()
            if (listMode == 1) {
                s = application?.getString(ResourceIds2.Strings.bangumi_review_holder_empty_short)
            } else {
                s = application?.getString(ResourceIds2.Strings.bangumi_review_holder_empty_long)
            }
            holder.setHintText(s)
        }
    }

    fun getListMode(): Int {
        return listMode
    }

    /**
     * Does not refresh, so the new mode shows only after applyState, a setter or another call
     * rebuilds the groups.
     */
    fun setListMode(listMode: Int) {
        this.listMode = listMode
    }

    /**
     * Accepts any Int; codes outside the companion values act like normalState in buildGroups.
     */
    fun applyState(state: Int) {
        this.state = state
        refresh()
    }

    fun getState(): Int {
        return state
    }

    fun setSeason(season: BangumiUniformSeason?) {
        this.season = season
        // Overwrites any review given to setUserReview, and a null season clears it.
        userReview = this.season?.userStatus?.review
        refresh()
    }

    fun setUserReview(review: BangumiUniformSeason.Review?) {
        this.userReview = review
        refresh()
    }

    fun setShortReviews(shortReviews: BangumiShortReviewBean?) {
        this.shortReviews = shortReviews
        // In any other mode the page is only stored and state stays as it was; it shows after the
        // mode switches and the groups rebuild.
        if (listMode == 1) {
            // A null or empty list maps to emptyState and anything else to normalState, replacing
            // an earlier loading or error state.
            if (this.shortReviews?.list == null || this.shortReviews?.list?.isEmpty() == true) {
                applyState(ReviewListAdapter.emptyState)
            } else {
                applyState(ReviewListAdapter.normalState)
            }
            refresh()
        }
    }

    fun setLongReviews(longReviews: BangumiLongReviewBean?) {
        this.longReviews = longReviews
        // Mirrors setShortReviews for mode 2, using longReviews.
        if (listMode == 2) {
            if (this.longReviews?.list == null || this.longReviews?.list?.isEmpty() == true) {
                applyState(ReviewListAdapter.emptyState)
            } else {
                applyState(ReviewListAdapter.normalState)
            }
            refresh()
        }
    }
}
