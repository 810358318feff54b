/*
 * Applies the same status bar choice on top of MallWebFragmentV2. A dark theme without status-bar
 * colour support gets immersive mode tinted with colorPrimary. Every other case gets fully
 * transparent immersive mode with the dark status bar mode cleared.
 */
package com.mall.ui.show;

import common.R;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.mall.base.web.MallWebFragmentV2;

public class ShowToolBarWebFragmentV2 extends MallWebFragmentV2 {

    @Override
    protected void initStatusBar() {
        if (UiUtils.isDarkTheme() && !StatusBarUtils.isStatusBarColorSupported()) {
            setStatusBarMode(StatusBarMode.IMMERSIVE);
            StatusBarUtils.applyStatusBarTint(getActivity(), ThemeUtils.getAttrColor(getActivity(), R.attr.colorPrimary));
        } else {
            setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
            StatusBarUtils.clearStatusBarDarkMode(getActivity());
        }
    }
}
