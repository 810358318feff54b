/*
 * Extends BiligameComment with the commenting user's profile fields and the game icon. Equality is
 * defined by comment identity rather than by content.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页精彩评论
 */
@Keep
public class BiligameHotComment extends BiligameComment {

    /**
     * 发表评论用户头像
     */
    @JSONField(name = "user_face")
    public String userFace;
    /**
     * 发表评论用户名称
     */
    @JSONField(name = "user_name")
    public String userName;
    /**
     * 发表评论用户等级
     */
    @JSONField(name = "user_level")
    public String userLevel;
    /**
     * 发表评论用户Id
     */
    @JSONField(name = "user_id")
    public String userId;
    /**
     * 游戏图标
     */
    @JSONField(name = "game_icon")
    public String gameIcon;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BiligameHotComment)) {
            return false;
        }
        BiligameHotComment bc = (BiligameHotComment) obj;
        // Two instances match when both commentNo and publishTime are equal. TextUtils.equals
        // treats two nulls as equal, and the user and icon fields play no part.
        return TextUtils.equals(commentNo, bc.commentNo)
                && TextUtils.equals(publishTime, bc.publishTime);
    }
}
