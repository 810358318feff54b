/*
 * A menu item, with badge fields inherited, that also carries success and fail callback ids for
 * answering the page.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class TitleBarMenuBadge: WebMenuItem() {
    @JSONField(name = "successCallbackId")
    var successCallbackId = 0
    @JSONField(name = "failCallbackId")
    var failCallbackId = 0
}
