/*
 * Per-user messaging settings bound by fastjson. Who may mention, like or comment uses 0, 1 or 2,
 * matching ALL_USER, FOLLOWED_USER and REJECT_MESSAGE. A separate flag decides whether messages
 * from unfollowed users are shown.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class IMSetting {
    @JSONField(name = "set_at")
    public int setAt;//被at，0:所有人可以，1:被关注的人可以，2:没人可以


    @JSONField(name = "set_like")
    public int setLike;//被点赞0:所有人可以，1:被关注的人可以，2:没人可以
    @JSONField(name = "set_comment")
    public int setComment;//被评论0:所有人可以，1:被关注的人可以，2:没人可以
    @JSONField(name = "show_unfollowed_msg")
    public int showUnfollowedMsg;//是否显示未关注用户消息,0:不显示，1：显示
    public static final int REJECT_MESSAGE = 2;
    public static final int FOLLOWED_USER = 1;
    public static final int ALL_USER = 0;
    public static final int SHOW_UNFOLLOW_MESSAGE = 1;
    public static final int NO_UNFOLLOW_MESSAGE = 0;

    /**
     * Only exactly 1 counts as true; any other stored number, such as 2, reads as false.
     */
    public boolean isShowUnfollowedMsg() {
        return showUnfollowedMsg == 1;
    }

    /**
     * Writes back 1 or 0, matching SHOW_UNFOLLOW_MESSAGE and NO_UNFOLLOW_MESSAGE.
     */
    public void setShowUnfollowedMsg(boolean isShowUnfollowedMsg) {
        this.showUnfollowedMsg = isShowUnfollowedMsg ? 1 : 0;
    }
}
