/*
 * Holds the app-wide login flag in an enum singleton and reports it as "on" or "off", with "off"
 * until setLogin(true) is called.
 */
package com.bilibili.bplus.followingcard.trace.util;

public enum FollowingTraceStatus {
    INSTANCE;

    private boolean isLogin;

    public void setLogin(boolean loginStatus) {
        this.isLogin=loginStatus;
    }

    public String getTraceLoginStatus(){
        return isLogin?"on":"off";
    }
}
