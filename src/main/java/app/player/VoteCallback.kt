/*
 * Hooks that a vote UI gives VoteSubscribePresenter: checks that gate the vote, display updates
 * made before the request, and the success or error result.
 */
package app.player

interface VoteCallback {
    fun onVoteState(voted: Boolean)
    fun onVoteSuccess(voted: Boolean, toast: String, score: Int)
    fun onVoteError(voted: Boolean, error: Throwable?)
    fun canVote(): Boolean
    fun onVoteDisplay(voted: Boolean)
    fun isEnabled(): Boolean
}
