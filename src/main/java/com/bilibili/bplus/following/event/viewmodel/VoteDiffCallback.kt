/*
 * Diffs a card list against itself to find cards whose like state differs from a list of vote
 * results. Items match by position and both sizes equal the card count, so only content changes
 * are reported, and the content check writes the new like state into the card as it finds a
 * difference.
 */
package com.bilibili.bplus.following.event.viewmodel

import android.support.v7.util.DiffUtil
import com.bilibili.bplus.following.event.model.EventVotedVideoBean
import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class VoteDiffCallback(private val cards: List<FollowingCard<*>>, private val votes: List<EventVotedVideoBean>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return cards.size
    }

    override fun getNewListSize(): Int {
        return getOldListSize()
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItemPosition == newItemPosition
    }

    /**
     * Returns false only when a vote with this card's dynamicId exists, the card has a vote and
     * the liked flags differ; the flag is then updated in place, so a later check of the same
     * position reports no change.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val card = cards[oldItemPosition]

        val index = votes.binarySearch {
            when {
                it.dynamicId < card.dynamicId -> -1
                it.dynamicId == card.dynamicId -> 0
                else -> 1
            }
        }
        if (index >= 0) {
            val vote = card.vote
            if (vote != null) {
                if (votes[index].liked != vote.hasLiked) {
                    vote.setHasLiked(votes[index].liked)
                    return false
                }
            } else {
                return true
            }
        }
        return true

    }

    // Payload marking a vote state change
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // The same payload is returned for every changed position.
        return 11
    }
}
