/*
 * Sends a like vote for a LikeScore card and reports progress through a VoteCallback. submitVote
 * checks canVote and reports the current state. If no request is pending, it stores the callback
 * and enqueues the request. The shared ApiCallback clears the requesting flag and passes the
 * result on. voted starts from the card's liked state and becomes true after a successful response
 * with a body.
 */
package app.player

import android.content.Context
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.account.BiliAccount
import com.bilibili.bplus.followingcard.api.entity.cardBean.LikeScore
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

class VoteSubscribePresenter(private val card: LikeScore?) {
    /**
     * Blocks a second request until the current one succeeds or fails.
     */
    private var requesting = false
    var voted: Boolean = card?.isLiked() ?: false
    private var callback: VoteCallback? = null
    private val voteCallback: ApiCallback<JSONObject> = object : ApiCallback<JSONObject>() {
        override fun shouldDeliver(): Boolean {
            // Results are dropped once the stored callback reports it is disabled; with no
            // callback stored, they are delivered.
            return callback?.isEnabled() ?: true
        }

        override fun onSuccess(data: JSONObject?) {
            requesting = false
            try {
                // A null body clears requesting but reports neither success nor error.
                if (data != null) {
                    voted = true
                    callback?.onVoteSuccess(
                        voted,
                        data.getString("toast"),
                        data.getIntValue("score")
                    )
                }
            } catch (e: JSONException) {
                // If reading the fields throws JSONException, the failure goes through onError,
                // and voted has already been set to true by then.
                onError(e)
            }
        }

        public override fun onError(t: Throwable?) {
            requesting = false
            callback?.onVoteError(voted, t)
        }
    }

    fun submitVote(context: Context, subscribeCallback: VoteCallback) {
        if (!subscribeCallback.canVote()) {
            return
        }
        // onVoteState runs even when a request is pending or the card is null; in those cases only
        // the request is skipped.
        subscribeCallback.onVoteState(voted)
        if (!requesting && card != null) {
            requesting = true
            callback = subscribeCallback
            callback?.onVoteDisplay(voted)
            val api: VoteApi = ServiceFactory.create(VoteApi::class.java)
            val account: BiliAccount = BiliAccount.get(context)
            api.voteVideo(account.getAccessKey(), card.sessionId, card.listId)
                .enqueue(voteCallback)
        }
    }
}
