/*
 * Declares no fields, so parsed content maps onto an empty object.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

@Keep
public class ChangeLiveStreamInfo {
}
