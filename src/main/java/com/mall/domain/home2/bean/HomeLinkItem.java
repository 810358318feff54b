/*
 * Holds one home-page link entry: a display name, a target link, an integer type, extra text, and
 * an icon given either as a local provider or as a remote image address. Whether an item is usable
 * and whether two items are equal are judged separately: isValid checks the link and icon sources,
 * while equals and hashCode compare a narrower set of fields.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.MenuIcon;

public class HomeLinkItem {

    public String name;
    public MenuIcon drawableProvider;
    public String url;
    public String iconUrl;
    public int type;
    public String extra;

    public HomeLinkItem() {

    }

    public HomeLinkItem(String name, @Nullable MenuIcon drawableProvider, String url, int type) {
        this.name = name;
        this.drawableProvider = drawableProvider;
        this.url = url;
        this.type = type;
    }


    /**
     * 需要有链接，且图标 provider 与图标地址至少有一个
     */
    public boolean isValid() {
        // Example: url "a" with a null provider and an empty iconUrl gives false; setting either
        // the provider or iconUrl then gives true, and an empty url gives false whatever the icon.
        return !TextUtils.isEmpty(url) && !(drawableProvider == null && TextUtils.isEmpty(iconUrl));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeLinkItem that = (HomeLinkItem) o;

        // drawableProvider and extra are left out, so two items that differ only there count as
        // equal; hashCode uses the same four fields, which keeps equal items hashing alike.
        if (type != that.type) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return iconUrl != null ? iconUrl.equals(that.iconUrl) : that.iconUrl == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
