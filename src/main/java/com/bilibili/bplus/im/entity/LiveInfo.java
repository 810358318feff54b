/*
 * Card data for a live room, filled by fastjson. It offers a display tag built from its area
 * names, and the hash and time that ICardInfo requires.
 */
package com.bilibili.bplus.im.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveInfo implements ICardInfo {
    @JSONField(name = "cover_from_user")
    public String cover_from_user;//封面链接
    @JSONField(name = "live_status")
    public int live_status;//是否直播中
    @JSONField(name = "short_id")
    public int short_id;//短房间号
    @JSONField(name = "title")
    public String title;//直播标题
    @JSONField(name = "room_id")
    public long room_id;//长房间号
    @JSONField(name = "uid")
    public long uid;//主播id
    @JSONField(name = "online")
    public int online;//在线人数
    @JSONField(name = "live_time")
    public long live_time;//开播时间
    @JSONField(name = "jump_url")
    public String jump_url;//h5跳转链接
    @JSONField(name = "area_v2_name")
    public String area_v2_name;
    @JSONField(name = "area_v2_parent_name")
    public String area_v2_parent_name;

    /**
     * Joins both names as "parent · child" when both are non-empty, for example "Games · Mobile".
     * Otherwise it returns whichever name is present, or an empty string, and never null.
     */
    public String getTag(){
        if(!TextUtils.isEmpty(area_v2_name) && !TextUtils.isEmpty(area_v2_parent_name)){
            return area_v2_parent_name + " · " + area_v2_name;
        }else  if(!TextUtils.isEmpty(area_v2_name)){
            return area_v2_name;
        }else  if(!TextUtils.isEmpty(area_v2_parent_name)){
            return area_v2_parent_name;
        }else{
            return "";
        }
    }
    @Override
    public long getTime() {
        // Long.MAX_VALUE puts live cards above every dated card in any comparison by getTime.
        return Long.MAX_VALUE;
    }

    @Override
    public String getHash() {
        // Keyed by the long room id, so room 12345 gives "live_12345". The prefix keeps these keys
        // apart from photo_ hashes.
        return "live_" + room_id;
    }
}
