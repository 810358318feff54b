/*
 * Carries an announcement update. type selects how the receiver reads obj, which is stored
 * untyped.
 */
package com.mall.domain.order.list.event;

import android.support.annotation.Keep;

@Keep
public class UpdateNoticeEvent {
  public UpdateNoticeEvent(int type, Object data) {
    this.type = type;
    this.obj = data;
  }

  public int type;
  public Object obj;
}
