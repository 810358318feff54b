/*
 * Three hooks that a countdown runs in order: prepare, then show, then dismiss.
 */
package com.mall.ui.home2.view;

public interface CountdownCallback {

    void onPrepare();

    void onShow();

    void onDismiss();
}
