/*
 * Callback that receives each typed message passed to onMessage.
 */
package com.bilibili.bplus.im.conversation;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;

public interface MessageListener {
    void onMessage(BaseTypedMessage message);
}
