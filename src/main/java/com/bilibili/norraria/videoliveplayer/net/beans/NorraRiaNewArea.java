package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaNewArea {
    /** A sub area: its name, and whether it is a hot one (shown with the hot mark). */
    public static class SubArea {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "parent_id")
        public long parent_id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "hot_status")
        public int hotStatus;

        public SubArea() {
        }

        public SubArea(long id, String name, long parentId) {
            this.id = id;
            this.name = name;
            this.parent_id = parentId;
        }

        public boolean isHot() {
            return hotStatus == 1;
        }
    }
}
