/*
 * Holds a result code and result data string, both bound to same-named JSON keys.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

@Keep
public class MallResult {

    public int resultCode;
    public String resultData;
}
