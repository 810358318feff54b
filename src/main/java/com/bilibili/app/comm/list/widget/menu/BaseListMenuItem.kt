/*
 * A menu entry: a view-type code plus an optional click callback.
 */
package com.bilibili.app.comm.list.widget.menu

import android.view.View

open class BaseListMenuItem constructor(val viewType:Int) {
    var clickHandler:((View)->Unit)?=null
}
