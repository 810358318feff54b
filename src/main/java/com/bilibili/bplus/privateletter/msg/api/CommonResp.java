/*
 * Response body holding only a status code, returned by the block, unblock and room deletion
 * calls.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.support.annotation.Keep;

@Keep
public class CommonResp {
    public int status;
}
