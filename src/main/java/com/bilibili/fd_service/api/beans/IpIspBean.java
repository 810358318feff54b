/*
 * Plain data holder with two public string fields, ip and operator, filled by fastjson by field
 * name; toString shows both values in quotes and prints null as the text null.
 */
package com.bilibili.fd_service.api.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class IpIspBean {
    @JSONField
    public String ip;
    @JSONField
    public String operator;

    @Override
    public String toString() {
        return "IpIspBean{" +
                "ip='" + ip + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }
}
