/*
 * Holds one settings row: a permission and whether it is granted.
 */
package com.bilibili.lib.fasthybrid.biz.settings

import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission

data class UserSettingsBean(val permission: UserPermission, val state: Boolean)
