/*
 * Adds an icon string to MenuBean. MenuConstant lists codes 0 to 4 with MENU_DATA as 2 and
 * MENU_SHARE as 3, and these do not match ArcAudit's RuleConstant numbers.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class RemoteMenuBean extends MenuBean {


    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface MenuConstant {
        int MENU_EDIT = 0;
        int MENU_COMMENT = 1;
        int MENU_SHARE = 3;
        int MENU_DATA = 2;
        int MENU_DELETE = 4;


    }
    public String icon;


}
