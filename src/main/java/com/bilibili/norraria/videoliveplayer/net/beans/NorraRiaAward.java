package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): one of the viewer's awards: its gift and kind (gift_type),
 * when it was won and until when it can be claimed (expire_status 1 once expired), the claim's
 * state (status: 1 claimed, 2 in review, -1 refused) with the review's comment and time, and the
 * fields the viewer fills in to claim it (custom_fields, a JSON object of CustomFiled by field id).
 */
@Keep
public class NorraRiaAward {
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "type_name")
    public String mTypeName;
    @JSONField(name = "gift_name")
    public String mGiftName;
    @JSONField(name = "gift_type")
    public int mGiftType;
    @JSONField(name = "create_time")
    public String mCreateTime;
    @JSONField(name = "expire_time")
    public String mExpireTime;
    @JSONField(name = "expire_status")
    public int mExpireStatus;
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "receive_comment")
    public String mReceiveComment;
    @JSONField(name = "receive_time")
    public String mReceiveTime;
    @JSONField(name = "custom_fields")
    public String mCustomFields;

    /** A field of an award's claim form: its id (uid, room_id, code, user_name...), label, hint and value. */
    @Keep
    public static class CustomFiled {
        @JSONField(name = "id")
        public String mId;
        @JSONField(name = "name")
        public String mName;
        @JSONField(name = "hint")
        public String mHint;
        @JSONField(name = "value")
        public String mValue;
    }
}
