package com.bilibili.norraria.videoliveplayer.ui.live.address;

import android.text.TextUtils;

import java.io.Serializable;

/** The award address picker's answer (extra_address): province, city and district, as LiveAwardEditFragment sends them. */
public class Address implements Serializable {
    public String province;
    public String city;
    public String area;

    public Address(String province, String city, String area) {
        this.province = province;
        this.city = city;
        this.area = area;
    }

    /** The parts that are set, joined by a space. */
    public String getAddress() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{province, city, area}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
