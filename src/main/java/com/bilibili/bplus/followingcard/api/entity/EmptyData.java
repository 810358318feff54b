/*
 * Result holder that defaults to success, with code 0 and an empty error message.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

@Keep
public class EmptyData {

    public boolean isSuccess = true;

    public EmptyData(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public EmptyData() {}

    public int mCode = 0;
    public String errorMessage = "";
}
