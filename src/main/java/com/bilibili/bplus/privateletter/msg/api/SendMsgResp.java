/*
 * Reply to sending a message: a status, the room id and the stored message.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.support.annotation.Keep;

@Keep
public class SendMsgResp {
    public int status;
    public String rid;
    public BiliChatMessage msg;
}
