/*
 * JSON model of one privilege group and its listed privileges, as returned by the privilege
 * endpoint.
 */
package com.bilibili.music.app.domain.business;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MVPPrivilege {

    public String title;
    public String desc;
    public String icon;
    public int id;
    public String h5;
    /**
     * Starts empty, so a missing key leaves an empty list rather than null.
     */
    public List<Privilege> privileges = new ArrayList<>();

    @Keep
    public static class Privilege {

        public String title;
        public String desc;
        public String icon;
        public String bg;

        /**
         * Night-mode background, read from the JSON key nmbg.
         */
        @JSONField(name = "nmbg")
        public String bgNight;

        public int id;
        public int type;
        public String h5;
    }
}
