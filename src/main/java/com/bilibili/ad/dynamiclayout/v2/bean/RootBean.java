/*
 * Top-level wrapper whose one property, root, holds the ViewBean at the head of a parsed layout.
 */
package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;

@Keep
public class RootBean {

    private ViewBean root;

    public ViewBean getRoot() {
        return root;
    }

    public void setRoot(ViewBean root) {
        this.root = root;
    }
}
