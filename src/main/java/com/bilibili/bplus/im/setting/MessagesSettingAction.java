package com.bilibili.bplus.im.setting;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;

/**
 * action://link/setting: the messages' part of the app's push settings, as the preference XML that
 * the settings page appends.
 */
public class MessagesSettingAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return R.xml.im_messages_setting;
    }
}
