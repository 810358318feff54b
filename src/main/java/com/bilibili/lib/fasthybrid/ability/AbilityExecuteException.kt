/*
 * Exception that carries a numeric code alongside its message text.
 */
package com.bilibili.lib.fasthybrid.ability

class AbilityExecuteException(val code: Int, val msg: String) : Exception(msg)
