/*
 * Wraps a follow response code: 0, 22004 and 22005 all count as success, and 22006 marks the upper
 * limit.
 */
package com.bilibili.music.app.domain.member;

import android.support.annotation.Keep;

@Keep
public class FollowResult {
    public long code = 0;

    public boolean isSuccess() {
        return code == 0 || code == 22004 || code == 22005;
    }

    public boolean isUpperLimit() {
        return code == 22006;
    }
}
