/*
 * File error carrying input, reason and code; code defaults to 900.
 */
package com.bilibili.lib.fasthybrid.ability.file

open class FileBaseException(val input: String, val reason: String, val code: Int = 900): Exception()
