package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient): an area's heroes in named groups, for the hero picker. */
@Keep
public class HeroTag {
    @JSONField(name = "hero_list")
    public List<HeroGroup> heroList;

    /** A group of heroes under its name and icon. */
    public static class HeroGroup {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "list")
        public List<NorraRiaAreaPage.Hero> list;
    }
}
