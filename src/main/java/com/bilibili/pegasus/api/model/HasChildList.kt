/*
 * Marks feed models that can carry an optional list of child index items.
 */
package com.bilibili.pegasus.api.model

interface HasChildList<T : BasicIndexItem> {
    val childList: List<T>?
}
