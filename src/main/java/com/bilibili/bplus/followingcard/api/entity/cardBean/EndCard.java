/*
 * Carries the title and info text of a card at the end of a list.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

@Keep
public class EndCard {
    public String title;
    public String info;

    public EndCard() {
    }

    public EndCard(String title, String info) {
        this.title = title;
        this.info = info;
    }
}
