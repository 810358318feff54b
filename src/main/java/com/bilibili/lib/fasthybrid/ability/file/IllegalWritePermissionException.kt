/*
 * Write-permission error whose code defaults to 902 unless given.
 */
package com.bilibili.lib.fasthybrid.ability.file

class IllegalWritePermissionException(input: String, reason: String, code: Int = 902): FileBaseException(input, reason, code)
