/*
 * Callbacks for following or unfollowing a user id, given the adapter that shows that user.
 */
package com.bilibili.bplus.followingcard.card.recommendCard;

public interface RecommendFollowHandler {
    void onFollow(long uid, RecommendUsersCardBinder.RecommendUserAdapter recommendUserAdapter);
    void onUnfollow(long uid, RecommendUsersCardBinder.RecommendUserAdapter recommendUserAdapter);
}
