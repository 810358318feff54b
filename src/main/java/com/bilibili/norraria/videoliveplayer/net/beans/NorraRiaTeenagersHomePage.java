package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): the teenager-mode home's rooms, a page of them with the
 * total count; a nonzero resp_code gives no rooms but a message and a picture to show instead.
 */
@Keep
public class NorraRiaTeenagersHomePage {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "list")
    public List<NorraRiaV2> list;
    @JSONField(name = "resp_code")
    public int respCode;
    @JSONField(name = "resp_msg")
    public String respMsg;
    @JSONField(name = "resp_pic")
    public String respPic;
}
