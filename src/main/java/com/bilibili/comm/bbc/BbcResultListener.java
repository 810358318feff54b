package com.bilibili.comm.bbc;

import android.support.annotation.NonNull;

/**
 * BBC结果回调
 */
public interface BbcResultListener {
    /**
     * 结果回调
     */
    void onResult(@NonNull Reply reply);
}
