package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * The user's account as the game center's mine page shows it.
 */
@Keep
public class BiligameMyInfo {
    public long mid;
    public String uname;
    public String face;
    public String level;
    public int sex;
    public OfficialVerify officialVerify;

    /** The account's official verification: its type and description. */
    @Keep
    public static class OfficialVerify {
        public int type;
        public String desc;
    }
}
