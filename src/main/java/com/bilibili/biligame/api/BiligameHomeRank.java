package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A section of the game center home, in the order the server gives: its type picks the loader, with a subtitle and extra info.
 */
@Keep
public class BiligameHomeRank {
    public int type;
    public String info;
    public String subTitle;

    public BiligameHomeRank() {
    }

    /** A section of the given type, as the home page's default order gives it. */
    public BiligameHomeRank(int type) {
        this.type = type;
    }
}
