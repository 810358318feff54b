/*
 * Read-only holder for an optional payload, numeric code, identifier and message.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

data class CustomReturnValue<T>(
    val data: T?,
    val code: Int,
    val id: String,
    val msg: String
)
