package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/** A live API answer (see LiveApiClient): the viewer's fan medals, how many they hold and the most they may hold. */
@Keep
public class NorraRiaMyMedals {
    @JSONField(name = "list")
    public List<NorraRiaMedalBean> list = new ArrayList<>();
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "max")
    public int max;

    public List<NorraRiaMedalBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getMax() {
        return max;
    }

    /** One medal: its anchor, level and colour, the intimacy toward the next level, today's feed, and whether it is worn (1). */
    @Keep
    public static class NorraRiaMedalBean {
        @JSONField(name = "medal_id")
        public int medalId;
        @JSONField(name = "medal_name")
        public String medalName;
        @JSONField(name = "level")
        public int medalLevel;
        @JSONField(name = "medal_color")
        public int medalColor;
        @JSONField(name = "target_id")
        public String targetId;
        @JSONField(name = "target_name")
        public String targetName;
        @JSONField(name = "intimacy")
        public int intimacy;
        @JSONField(name = "next_intimacy")
        public int nextIntimacy;
        @JSONField(name = "today_feed")
        public int todayFeed;
        @JSONField(name = "day_limit")
        public int dayLimit;
        @JSONField(name = "wear_status")
        public int wearStatus;
        /** Selected in the page's edit mode; not from the API. */
        @JSONField(serialize = false, deserialize = false)
        private boolean checked;

        public int getMedalId() {
            return medalId;
        }

        public String getMedalName() {
            return medalName;
        }

        public int getMedalLevel() {
            return medalLevel;
        }

        public int getMedalColor() {
            return medalColor;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getTargetName() {
            return targetName;
        }

        public int getIntimacy() {
            return intimacy;
        }

        public int getNextIntimacy() {
            return nextIntimacy;
        }

        public int getTodayFeed() {
            return todayFeed;
        }

        public int getDayLimit() {
            return dayLimit;
        }

        public int getWearStatus() {
            return wearStatus;
        }

        public void setWearStatus(int wearStatus) {
            this.wearStatus = wearStatus;
        }

        @JSONField(serialize = false, deserialize = false)
        public boolean isChecked() {
            return checked;
        }

        @JSONField(serialize = false, deserialize = false)
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
