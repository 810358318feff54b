/*
 * Forwards review page callbacks from ReviewJsBridge to a ReviewWebViewActivity. When the given
 * activity is some other type, every callback does nothing. Once onPageReady clears the reference,
 * each forwarded call also becomes a no-op.
 */
package com.bilibili.bangumi.ui.page.review.web

import android.support.v7.app.AppCompatActivity
import com.bilibili.bangumi.data.page.review.ReviewLongDetail
import com.bilibili.bangumi.ui.page.review.ReviewWebViewActivity

class ReviewWebViewBehavior : ReviewJsBridge.ReviewBehavior {
    private var activity: ReviewWebViewActivity?

    constructor(activity: AppCompatActivity) {
        // The as? cast leaves activity null for any other AppCompatActivity, so every call below
        // is skipped.
        this.activity = activity as? ReviewWebViewActivity
    }

    override fun setReviewInfo(longDetail: ReviewLongDetail) {
        activity?.setReviewInfo(longDetail)
    }

    override fun setOverflow(overflow: Boolean) {
        activity?.setOverflow(overflow)
    }

    override fun showLongReviewComment(reviewId: Int, top: Int) {
        activity?.showLongReviewComment(reviewId, top)
    }

    override fun showReviewDetail(reviewId: Int) {
        activity?.showReviewDetail(reviewId)
    }

    override fun openUpSpace(upMid: Long, name: String) {
        activity?.openUpSpace(upMid, name)
    }

    override fun jumpToLogin() {
        activity?.jumpToLogin()
    }

    override fun jumpToBindPhone() {
        activity?.jumpToBindPhone()
    }

    override fun jumpToPublish() {
        activity?.jumpToPublish()
    }

    override fun showAuthorityError(type: Int, msg: String) {
        activity?.showAuthorityError(type, msg)
    }

    override fun isAlive(): Boolean {
        // Returns true only when activity is null, that is, after onPageReady or when the
        // constructor received a non-ReviewWebViewActivity.
        return activity == null
    }

    override fun onPageReady() {
        activity = null
    }

}
