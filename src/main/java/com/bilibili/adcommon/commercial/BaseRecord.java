/*
 * Common base for cached report records: a timestamp, a store key supplied by each subclass, and a
 * retry counter.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
abstract class BaseRecord {
    private static final int MAX_RETRY = 3;

    @JSONField(name = "ts")
    public String ts;

    public abstract String key();

    @JSONField(name = "fail_count", serialize = false)
    public int failCount;

    /**
     * Counts one failure. It returns true for failures one to three and false from the fourth on.
     */
    public boolean fail() {
        failCount ++;
        if (failCount > MAX_RETRY) {
            return false;
        }
        return true;
    }
}
