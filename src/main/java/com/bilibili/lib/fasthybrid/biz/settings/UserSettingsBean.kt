package com.bilibili.lib.fasthybrid.biz.settings

import com.bilibili.lib.fasthybrid.biz.authorize.Permission

/**
 * One settings row: a permission and whether its switch starts checked (granted).
 */
data class UserSettingsBean(val permission: Permission, val state: Boolean)
