/*
 * Holds one location record read from JSON, with the "addr" field mapped onto ip, and joins its
 * place names into one display line.
 */
package com.bilibili.app.preferences.utils;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Zone {
    public int id;
    public String country;
    public String province;
    public String city;
    @JSONField(name = "addr")
    public String ip;
    public String isp;

    /**
     * Joins country, province, city and isp with single spaces, writing null parts as empty
     * strings, so a missing part leaves a double space: country "A", province null, city "C", isp
     * "D" gives "A  C D". id and ip are not included.
     */
    public String getGeoString() {
        StringBuilder res = new StringBuilder();

        res.append(check(country))
                .append(" ")
                .append(check(province))
                .append(" ")
                .append(check(city))
                .append(" ")
                .append(check(isp));

        return res.toString();
    }

    private String check(String value) {
        return value == null ? "" : value;
    }
}
