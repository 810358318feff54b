/*
 * Applies a like or hate press to a tag's flags and counts, then refreshes the views. hasLike and
 * hasHate are kept exclusive, so switching sides moves one count from one side to the other.
 * Counts show through formatCount with an empty fallback, so a zero count shows no number.
 */
package tv.danmaku.bili.ui.video.helper

import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail.Tag
import tv.danmaku.bili.ui.video.widgets.TagExpressView

object TagExpressVoter {
    fun applyHate(tag: Tag, likeView: TagExpressView, hateView: TagExpressView, animate: Boolean) {
        val previousHateNum = tag.hateNum
        // From liked, this switches (like −1, hate +1). From hated, it cancels (hate −1). From
        // neither, it adds (hate +1). A tag with both flags set keeps its counts.
        if (tag.hasLike && !tag.hasHate) {
            // like + hate
            tag.hasLike = false
            tag.hasHate = true

            tag.likeNum--
            tag.hateNum++

            likeView.isSelected = false
            likeView.setPrompt(R.string.tag_express_like_prompt, CountFormatter.formatCount(tag.likeNum, ""))
        } else if (!tag.hasLike && tag.hasHate) {
            // cancel hate
            tag.hasHate = false

            tag.hateNum--
        } else if (!tag.hasLike && !tag.hasHate) {
            // hate
            tag.hasHate = true

            tag.hateNum++
        }
        hateView.isSelected = tag.hasHate
        hateView.setPrompt(R.string.tag_express_hate_prompt, CountFormatter.formatCount(tag.hateNum, ""))
        // The animation plays only when the count rose and animate is true, so a cancel never
        // animates.
        if (previousHateNum < tag.hateNum && animate) {
            hateView.playNumAnimation()
        }
    }

    fun applyLike(tag: Tag, likeView: TagExpressView, hateView: TagExpressView, animate: Boolean) {
        val previousLikeNum = tag.likeNum
        // Mirrors applyHate with the like and hate sides swapped.
        if (tag.hasHate && !tag.hasLike) {
            // hate + like
            tag.hasHate = false
            tag.hasLike = true

            tag.hateNum--
            tag.likeNum++

            hateView.isSelected = false
            hateView.setPrompt(R.string.tag_express_hate_prompt, CountFormatter.formatCount(tag.hateNum, ""))
        } else if (!tag.hasHate && tag.hasLike) {
            // cancel like
            tag.hasLike = false

            tag.likeNum--
        } else if (!tag.hasHate && !tag.hasLike) {
            // like
            tag.hasLike = true

            tag.likeNum++
        }
        likeView.isSelected = tag.hasLike
        likeView.setPrompt(R.string.tag_express_like_prompt, CountFormatter.formatCount(tag.likeNum, ""))
        if (previousLikeNum < tag.likeNum && animate) {
            likeView.playNumAnimation()
        }
    }
}
