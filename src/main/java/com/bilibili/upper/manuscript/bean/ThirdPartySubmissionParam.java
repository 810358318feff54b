/*
 * Holds the settings for a submission that starts from another app: whether to show a back
 * entrance, the app name, its scheme and where the action came from. It is built empty or from a
 * RelationFromBean, changed through setters, and toString turns it into JSON with fastjson.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

import app.player.StringUtils3;

import com.alibaba.fastjson.JSON;
import com.bilibili.upper.contribute.up.entity.AuthRelationFromBean;

@Keep
public class ThirdPartySubmissionParam {

    /**
     * 显示返回入口
     */
    private static final int SHOW_RETURN_ENABLE = 1;

    /**
     * 不显示返回入口
     */
    private static final int SHOW_RETURN_DISABLE = 0;

    /**
     * 是否显示返回入口，1显示，0不显示
     */
    private int mShowBackEntrance;

    /**
     * 外部app名称
     */
    private String mAppName;

    /**
     * 外部app的scheme
     */
    private String mScheme;

    /**
     * 行为从哪来
     */
    private String mRelationFrom;

    /**
     * By default the back entrance is hidden and all strings are "", so no getter returns null
     * until a setter stores one.
     */
    public ThirdPartySubmissionParam() {
        mShowBackEntrance = SHOW_RETURN_DISABLE;
        mAppName = "";
        mScheme = "";
        mRelationFrom = "";
    }

    /**
     * 使用RelationFromBean来初始化
     */
    public ThirdPartySubmissionParam(AuthRelationFromBean.RelationFromBean bean) {
        // showReturn is copied unchanged; canShowBackEntrance is true only for 1, so 0 or 2 both
        // hide the entrance.
        mShowBackEntrance = bean.showReturn;
        mAppName = StringUtils3.nullToEmpty(bean.appName);
        mScheme = StringUtils3.nullToEmpty(bean.scheme);
        mRelationFrom = StringUtils3.nullToEmpty(bean.relationFrom);
    }

    public boolean canShowBackEntrance() {
        return mShowBackEntrance == SHOW_RETURN_ENABLE;
    }

    /**
     * No setter checks its input: any int is stored here, and null strings are kept as null,
     * unlike in the constructors.
     */
    public void setShowBackEntrance(int showBackEntrance) {
        this.mShowBackEntrance = showBackEntrance;
    }

    public int getShowBackEntrance() {
        return mShowBackEntrance;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setRelationFrom(String relationFrom) {
        mRelationFrom = relationFrom;
    }

    public String getRelationFrom() {
        return mRelationFrom;
    }

    @Override
    public String toString() {
        // fastjson builds the keys from the public getters, so the output shows appName rather
        // than mAppName.
        return JSON.toJSONString(this);
    }
}
