/*
 * Carries one integer change value; @Keep retains it through shrinking.
 */
package com.mall.ui.order.list;

import android.support.annotation.Keep;

@Keep
public class StatusChangeUpdateEvent {
    public int change;
    public StatusChangeUpdateEvent(int change) {
        this.change = change;
    }
}
