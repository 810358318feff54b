/*
 * Field-less serializable event; its type alone is the signal it carries.
 */
package com.bilibili.studio.videoeditor.picker.event;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventVideoChooseFinish implements Serializable {
}
