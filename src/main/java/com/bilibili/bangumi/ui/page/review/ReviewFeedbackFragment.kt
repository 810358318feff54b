/*
 * A feedback screen for a review's media item. It reads the media from the "DATA" argument and
 * reports with request code 391. It builds the text as a prefix, then the title, the media id, the
 * checked suggestion and the trimmed user input.
 */
package com.bilibili.bangumi.ui.page.review

import android.support.annotation.IdRes
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.R
import com.bilibili.bangumi.data.page.review.ReviewMediaBase
import com.bilibili.bangumi.ui.page.feedback.BaseBangumiFeedbackFragment
import com.bilibili.bangumi.ui.widget.ConstraintRadioGroup

class ReviewFeedbackFragment :
    BaseBangumiFeedbackFragment() {


    private val reviewType = 391

    private var mediaData: ReviewMediaBase? = null

    /**
     * The string appended for each checked radio id.
     */
    private val radioToSuggestText = mapOf(
        R.id.radio_11 to R.string.bangumi_feedback_suggests
    )

    override fun readArguments() {
        if (arguments != null) {
            // A missing "DATA" entry leaves mediaData null.
            mediaData = arguments!!.getParcelable("DATA")
        }

    }

    override val requestCode: Int
        get() = reviewType

    @IdRes
    override fun getInitialSelection(): Int {
        return R.id.radio_11
    }


    /**
     * When mediaData is null, only the prefix is returned, so the choice and input are dropped.
     */
    override fun buildFeedbackContent(): String {

        val sb = StringBuilder(getString(R.string.bangumi_feedback_content_prefix))

        mediaData?.let {
            if (!TextUtils.isEmpty(it.title)) {
                sb.append(getString(R.string.bangumi_feedback_content_title, it.title))

            }
            sb.append(getString(R.string.bangumi_feedback_content_id, it.mediaId.toString()))

            // checkedId > -1 means some radio button is checked.
            if (checkedId > -1) {
                sb.append(getString(radioToSuggestText[checkedId]!!))

            }
            // Trimmed, so input of only whitespace adds neither the suffix label nor text.
            val suffixContent = inputBox.text.toString().trim()

            if (!TextUtils.isEmpty(suffixContent)) {
                sb.append(getString(R.string.bangumi_feedback_content_suffix)).append(suffixContent)
            }

        }


        return sb.toString()
    }

    override fun createRadioGroup(inflater: LayoutInflater, parent: ViewGroup): ConstraintRadioGroup {
        return inflater.inflate(R.layout.bangumi_layout_review_feedback_grad, parent, false) as ConstraintRadioGroup
    }
}
