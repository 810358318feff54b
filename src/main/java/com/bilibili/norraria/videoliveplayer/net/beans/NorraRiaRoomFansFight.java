package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import java.util.List;

/** A live API answer (see LiveApiClient): the room's fan-club battle, its own club against the allied others. */
@Keep
public class NorraRiaRoomFansFight {
    public MemberInfo master;
    public Other other;
    public List<MemberInfo> list;

    @Keep
    public static class MemberInfo {
        public String face;
        public String union_name;
        public String score;
        public int rank;
    }

    @Keep
    public static class Other {
        public List<MemberInfo> list;
        public String score;
    }
}
