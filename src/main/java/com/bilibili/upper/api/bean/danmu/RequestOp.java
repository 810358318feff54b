package com.bilibili.upper.api.bean.danmu;

import android.support.annotation.Keep;

/** One danmaku's new state in a batch operation: the part (cid), the danmaku (dmid), the state. */
@Keep
public class RequestOp {
    public long cid;
    public long dmid;
    public int state;
}
