/*
 * Holds one title string, set by the constructor or left null by the empty one.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

@Keep
public class TopicTitleCard {
    public String title;

    public TopicTitleCard() {
    }

    public TopicTitleCard(String title) {
        this.title = title;
    }


}
