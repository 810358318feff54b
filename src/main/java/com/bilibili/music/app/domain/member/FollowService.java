/*
 * Follows or unfollows a user by mid, and streams follow state as Long–Boolean pairs.
 */
package com.bilibili.music.app.domain.member;

import com.bilibili.commons.tuple.Pair;

import rx.Observable;

public interface FollowService {
    Observable<FollowResult> follow(long mid);
    Observable<FollowResult> unfollow(long mid);
    Observable<Pair<Long, Boolean>> followStates();
}
