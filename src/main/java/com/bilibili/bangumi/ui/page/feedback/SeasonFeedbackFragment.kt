/*
 * Builds the text of a season feedback report for the base feedback fragment. readArguments stores
 * the season title and id from the arguments. buildFeedbackContent then joins a prefix, those two
 * values when they are non-empty, the label of the checked radio button and the trimmed input
 * text. The radio buttons come from the layout inflated in createRadioGroup, and four of their ids
 * count as "other" options.
 */
package com.bilibili.bangumi.ui.page.feedback

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.ResourceIds2
import com.bilibili.bangumi.ui.widget.ConstraintRadioGroup

/**
 * @brief 番剧反馈
 */
class SeasonFeedbackFragment : BaseBangumiFeedbackFragment() {
    /**
     * Stays null when there are no arguments; a null or empty title is left out of the report, and
     * so is a null or empty seasonId.
     */
    private var seasonTitle: String? = null// 番剧名称，用于上报
    private var seasonId: String? = null // 番剧ID，用于上报

    /**
     * 从bundle中读取数据
     */
    override fun readArguments() {
        // Without arguments, both fields keep their current values, which are null at first.
        if (arguments != null) {
            seasonTitle = arguments?.getString("season_title")
            seasonId = arguments?.getString("season_id")
        }
    }

    /**
     * Only radio_16, radio_21, radio_22 and radio_23 give true; any other id, including -1, gives
     * false.
     */
    override fun isOtherOption(i: Int): Boolean {
        return i == ResourceIds2.Id.radio_16 || i == ResourceIds2.Id.radio_21 || i == ResourceIds2.Id.radio_22 || i == ResourceIds2.Id.radio_23
    }

    /**
     * -1 means that no button is checked, so buildFeedbackContent adds no label until the user
     * picks one.
     */
    override fun getInitialSelection(): Int {
        return -1
    }

    /**
     * 组装内容
     * 标题，剧集，选项，描述
     */
    override fun buildFeedbackContent(): String {
        val builder = StringBuilder(getString(ResourceIds2.Strings.bangumi_feedback_content_prefix))
        if (!TextUtils.isEmpty(seasonTitle)) {
            builder.append(getString(ResourceIds2.Strings.bangumi_feedback_content_title, seasonTitle))
        }
        if (!TextUtils.isEmpty(seasonId)) {
            builder.append(getString(ResourceIds2.Strings.bangumi_feedback_content_id, seasonId))
        }
        // A checked id above -1 must be a key of RADIO_LABELS, or the !! lookup throws.
        if (checkedId > -1) {
            builder.append(getString(RADIO_LABELS[checkedId]!!))
        }

        // Trimming means whitespace-only input adds nothing; "  lag  " is added as "lag" after the
        // suffix string.
        val suffix = inputBox.text.toString().trim()
        if (suffix.length > 0) {
            builder.append(getString(ResourceIds2.Strings.bangumi_feedback_content_suffix))
                    .append(suffix)
        }
        return builder.toString()
    }

    /**
     * This is the exact negation of isOtherOption, so the two never agree for the same id.
     */
    override fun isNotOtherOption(i: Int): Boolean {
        return !isOtherOption(i)
    }

    override val requestCode: Int
        get() = FEEDBACK

    override fun createRadioGroup(inflater: LayoutInflater, parent: ViewGroup): ConstraintRadioGroup {
        return inflater.inflate(ResourceIds2.LayoutIds.bangumi_layout_feedback_grad, parent, false) as ConstraintRadioGroup
    }

    companion object {

        /**
         * Given to the base class through requestCode.
         */
        private val FEEDBACK = 162
        /**
         * Each radio id in the inflated layout maps to the string resource appended as its label
         * in buildFeedbackContent.
         */
        private val RADIO_LABELS: Map<Int, Int> = mapOf(
                ResourceIds2.Id.radio_11 to ResourceIds2.Strings.bangumi_feedback_infinity_loading,
                ResourceIds2.Id.radio_12 to ResourceIds2.Strings.bangumi_feedback_av_async,
                ResourceIds2.Id.radio_13 to ResourceIds2.Strings.bangumi_feedback_no_danmu,
                ResourceIds2.Id.radio_14 to ResourceIds2.Strings.bangumi_feedback_play_junk,
                ResourceIds2.Id.radio_15 to ResourceIds2.Strings.bangumi_feedback_black_screen,
                ResourceIds2.Id.radio_16 to ResourceIds2.Strings.bangumi_feedback_other,
                ResourceIds2.Id.radio_21 to ResourceIds2.Strings.bangumi_feedback_info_error,
                ResourceIds2.Id.radio_22 to ResourceIds2.Strings.bangumi_feedback_activity_error,
                ResourceIds2.Id.radio_23 to ResourceIds2.Strings.bangumi_feedback_suggests
        )
    }
}
