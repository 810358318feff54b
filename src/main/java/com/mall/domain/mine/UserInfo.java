/*
 * Plain holder of login and VIP state, avatar, name, signature, VIP label address, level and a
 * corner-mark hide flag.
 */
package com.mall.domain.mine;

import android.support.annotation.Keep;

@Keep
public class UserInfo {

    public boolean isLogin;
    public boolean isVip;
    public String avtarUrl;
    public String userName;
    public String userSign;
    public String vipLabelUrl;

    public boolean isHideCornerMark;

    public int level;

}
