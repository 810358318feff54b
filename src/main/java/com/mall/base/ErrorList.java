/*
 * One error entry of a response, holding its code and its message.
 */
package com.mall.base;

import android.support.annotation.Keep;

/**
 * 错误信息
 */
@Keep
public class ErrorList {

    public int errorCode;
    public String errorMsg;

}
