/*
 * Live rooms block with a total count, the room list and a more-button flag.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class LiveContent {
    public int total_count;
    @Nullable
    public List<LiveRoom> rooms;
    /**
     * 是否显示加载更多按钮 1显示 0不显示
     */
    public int show_more_button;


    /**
     * Only a value of exactly 1 shows the button. 0 or any other value hides it.
     */
    public boolean isShowMoreButton() {
        return show_more_button == 1;
    }
}
