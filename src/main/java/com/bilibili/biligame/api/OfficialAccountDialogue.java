package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * The game's official account, offered to follow on its detail page (follow status 1 or 2 shows the offer).
 */
@Keep
public class OfficialAccountDialogue {
    public long userId;
    public int followStatus;
    
        public long getUserId() {
            return userId;
        }
}
