package com.bilibili.bplus.im.business.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One IM socket server of the server list (ImApi.getServerList's data), as ServerIpCache keeps it.
 */
public class ServerIPModel {
    @JSONField(name = "ip")
    private String ip;
    @JSONField(name = "port")
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** A server to connect to: a host and a TCP port. */
    public boolean isValid() {
        return !TextUtils.isEmpty(ip) && port > 0 && port <= 65535;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
