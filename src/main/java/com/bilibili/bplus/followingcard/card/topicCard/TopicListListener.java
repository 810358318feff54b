/*
 * Callback that a hot-topic card's host fragment implements to handle taps on the card's "more"
 * entry.
 */
package com.bilibili.bplus.followingcard.card.topicCard;

public interface TopicListListener {
    void onMoreClick();
}
