/*
 * Describes a top image by address, length and width, with a list of ClickAreaModel entries in
 * item.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

import com.bilibili.bplus.followingcard.api.entity.ClickAreaModel;

import java.util.List;

@Keep
public class TopicActivityTopImageCard {

    public String image;
    public int length;
    public int width;
    public List<ClickAreaModel> item;
}
