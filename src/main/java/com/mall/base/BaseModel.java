/*
 * Response header that fastjson fills from the codeType, codeMsg and errorList keys, the last as a
 * list of ErrorList items.
 */
package com.mall.base;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BaseModel {

    @JSONField(name = "codeType")
    public int codeType;

    @JSONField(name = "errorList")
    public List<ErrorList> errorList;

    @JSONField(name = "codeMsg")
    public String codeMsg;

}
