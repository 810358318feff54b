package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The emoticon API's answer for packages: each with its emotes where the server gives them. */
@Keep
public class EmoticonPackagesDetailData {
    @JSONField(name = "packages")
    public List<EmoticonPackageDetail> packages;
}
