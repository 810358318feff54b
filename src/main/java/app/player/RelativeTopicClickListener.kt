/*
 * Handles taps on related-topic items. It reads the FollowingCard from the view's tag, reports the
 * click, and opens the card's uri with a topic_from query parameter appended. A tag that is not a
 * FollowingCard does nothing.
 */
package app.player

import android.net.Uri
import android.view.View
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.EventRelationTopicCard
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter

internal object RelativeTopicClickListener: View.OnClickListener{
    override fun onClick(v: View) {
        val cardObj = v.tag
        val card: FollowingCard<*>? = cardObj as? FollowingCard<*>
        card?.let {
            DynamicTraceReporter.reportClick(card, "activity-related.0.click")
            val info = card.cardInfo as EventRelationTopicCard?
            val url = info?.uri

            // The click has already been reported at this point, so a null or empty uri skips only
            // the navigation.
            if (url.isNullOrEmpty()) {
                return
            }

            val info2 = card.cardInfo as EventRelationTopicCard?
            val uri = Uri.parse(info2?.uri).buildUpon().appendQueryParameter("topic_from", TrackSource.FROM_RELATED).toString()
            CardRouter.openUri(v.context, uri)
        }
    }
}
