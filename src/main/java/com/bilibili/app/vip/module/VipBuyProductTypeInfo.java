/*
 * Three private flags, all false until a setter is called, saying whether the normal, tv and
 * tvUpdate product kinds are enabled. Callers read them through the is* getters.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

@Keep
public class VipBuyProductTypeInfo {
    private boolean normalEnable;
    private boolean tvEnable;
    private boolean tvUpdateEnable;

    public boolean isNormalEnable() {
        return normalEnable;
    }

    public void setNormalEnable(boolean normalEnable) {
        this.normalEnable = normalEnable;
    }

    public boolean isTvEnable() {
        return tvEnable;
    }

    public void setTvEnable(boolean tvEnable) {
        this.tvEnable = tvEnable;
    }

    public boolean isTvUpdateEnable() {
        return tvUpdateEnable;
    }

    public void setTvUpdateEnable(boolean tvUpdateEnable) {
        this.tvUpdateEnable = tvUpdateEnable;
    }
}
