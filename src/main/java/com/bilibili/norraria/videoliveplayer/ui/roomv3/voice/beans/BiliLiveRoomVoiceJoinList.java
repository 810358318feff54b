package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinInfo;

/**
 * A live API answer (see LiveApiClient): the room's voice link list as the viewer sees it: the
 * category of the viewer's own application, the viewer's place in it, and the link's current guest.
 */
@Keep
public class BiliLiveRoomVoiceJoinList {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "my_join_detail")
    public JoinDetail myJoinDetail;
    @JSONField(name = "voice_join_info")
    public VoiceJoinInfo status;

    public int getType() {
        return type;
    }

    public JoinDetail getMyJoinDetail() {
        return myJoinDetail;
    }

    public VoiceJoinInfo getStatus() {
        return status;
    }

    @Keep
    public static class JoinDetail {
        @JSONField(name = "uid")
        public long uId;
    }
}
