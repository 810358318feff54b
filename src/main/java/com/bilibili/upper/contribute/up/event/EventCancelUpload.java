/*
 * Empty serializable event type that carries no data; @Keep keeps it through code shrinking.
 */
package com.bilibili.upper.contribute.up.event;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventCancelUpload implements Serializable {
}
