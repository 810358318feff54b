/*
 * Describes an uploader parsed from JSON. fastjson maps the server keys face and fid onto avatar
 * and mid.
 */
package com.bilibili.music.app.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UploaderInfo {

    public String uname;
    @JSONField(name = "cert_desc")
    public String certDesc = "";//认证
    @JSONField(name = "cert_type")
    public int certType = -1;//认证
    @JSONField(name = "face")
    public String avatar;
    @JSONField(name = "fid")
    public long mid;
}
