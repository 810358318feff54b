/*
 * Wraps a list of HotActivityTag items under the JSON key content.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HotActivityContent {
    public List<HotActivityTag> content;
}
