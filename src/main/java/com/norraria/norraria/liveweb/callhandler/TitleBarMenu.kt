/*
 * Menu list sent by the page, with the callback id for reporting success.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.Keep

@Keep
class TitleBarMenu {
    var successCallbackId = 0
    var menus: List<WebMenuItem>? = null
}
