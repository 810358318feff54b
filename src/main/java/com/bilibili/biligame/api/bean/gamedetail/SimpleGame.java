package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A game as the latest small game list gives it.
 */
@Keep
public class SimpleGame {
    public int gameBaseId;
    public String gameName;
    public String expandedName;
    public String smallGameLink;
    
        public String getGameName() {
            return gameName;
        }
}
