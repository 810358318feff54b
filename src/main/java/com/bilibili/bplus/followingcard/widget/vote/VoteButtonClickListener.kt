/*
 * Handles taps on the vote button. Unless the host fragment implements VoteMarker, a logged-out
 * user is sent to login and the tap ends there. Otherwise the vote goes to the host fragment with
 * two share description strings and is reported as a poll-submit event.
 */
package com.bilibili.bplus.followingcard.widget.vote

import android.support.v4.app.Fragment
import android.view.View
import app.player.AccountLoginHelper
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.lib.account.BiliAccount

internal class VoteButtonClickListener(private val voteView: VoteView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Locking on the view keeps the check and set of isVoteing together, so other code that
        // locks the same view cannot interleave with them.
        synchronized(voteView) {
            if (voteView.getFragment() !is VoteMarker) {
                val account = BiliAccount.getInstance(voteView.context)
                if (!account.isLoggedIn) {
                    AccountLoginHelper.startLoginFromFragment(voteView.getFragment() as Fragment?, 0)
                    return
                }
            }
            // This listener sets isVoteing but never clears it, so later taps do nothing until
            // other code resets the flag.
            if (!voteView.voteExtend.isVoteing) {
                voteView.voteExtend.isVoteing = true
                val desc1 = voteView.context.resources.getString(R.string.following_vote_share_desc1)
                val desc2 = voteView.context.resources.getString(R.string.following_vote_share_desc2)

                voteView.getFragment().onVoteClick(voteView.card, voteView.voteExtend, desc1, desc2)

                // The event argument is "repost" when the vote is marked for sharing, else an
                // empty string.
                FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("dt_card_poll_submit")
                                .followingCard(voteView.card)
                                .args(if (voteView.voteExtend.isShare) "repost" else "")
                                .build())
            }
        }
    }


}
