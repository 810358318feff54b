/*
 * Applies an integer badge type to a BadgeTextView through its setter.
 */
package com.bilibili.bangumi.ui.widget

fun applyBadgeType(badgeView:BadgeTextView, badgeType:Int) {
    badgeView.setBadgeType(badgeType)
}
