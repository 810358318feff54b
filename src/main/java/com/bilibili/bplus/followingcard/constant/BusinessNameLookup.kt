/*
 * Linear search for an exact, case-sensitive fromKey match. JvmName exposes it to Java as
 * BusinessNameLookup.findByFromKey.
 */
@file:JvmName("BusinessNameLookup")

package com.bilibili.bplus.followingcard.constant

/**
 *
 * 根据 fromKey 查找对应的业务名，找不到时返回 null
 */
fun findByFromKey(fromKey: String): BusinessName? {
    for (businessName in BusinessName.values()) {
        if (businessName.fromKey == fromKey) {
            return businessName;
        }

    }
    return null;
}
