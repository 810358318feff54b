package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient): one row of the room's weekly fan ranking. */
@Keep
public class NorraRiaRoomFansRank {
    public long uid;
    public String uname;
    public String face;
    public String union_name;
    /** 0 supports (a shield), any other value is preparing (a sword). */
    public int fight_status;
    public long score;
    public int days;
}
