/*
 * A title or tip row with its text and the card type it came from. Its background drawable
 * defaults to bg_card_selector unless the four-argument constructor supplies one.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

import com.bilibili.bplus.followingcard.FollowingCardR;

/**
 * 标题卡片
 */
@Keep
public class TitleCard {
    public static final int TYPE_TITLE = 0;//标题
    public static final int TYPE_TIP = 1;//提示


    public int type;

    public String text;

    public int from;//来自哪个类型的卡片

    @DrawableRes
    public int background = FollowingCardR.FollowingDrawable.bg_card_selector;

    public TitleCard(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * With the two-argument constructor, from stays 0.
     */
    public TitleCard(int type, String text, int from) {
        this(type, text);
        this.from = from;
    }

    public TitleCard(int type, String text, int from, @DrawableRes int bg) {
        this(type, text, from);
        this.background = bg;
    }
}
