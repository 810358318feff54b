package com.bilibili.lib.account.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The official verification of an account: role 0 none, 1-2 a person, 3-6 an organisation.
 */
public class OfficialInfo {
    @JSONField(name = "role")
    private int role;
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "desc")
    private String desc;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
