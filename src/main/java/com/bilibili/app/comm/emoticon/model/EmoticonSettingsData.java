package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The emoticon settings of a business: the user's packages in panel order, every package, and the suit mall's entry. */
@Keep
public class EmoticonSettingsData {
    @JSONField(name = "user_panel_packages")
    public List<EmoticonPackage> userPackages;

    @JSONField(name = "all_packages")
    public List<EmoticonPackage> allPackages;

    @JSONField(name = "mall")
    public Mall mall;

    @Keep
    public static class Mall {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "url")
        public String url;
    }
}
