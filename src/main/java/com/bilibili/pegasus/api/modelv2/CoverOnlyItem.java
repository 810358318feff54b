/*
 * Index item that adds no fields of its own.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;

import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class CoverOnlyItem extends BasicIndexItem {
}
