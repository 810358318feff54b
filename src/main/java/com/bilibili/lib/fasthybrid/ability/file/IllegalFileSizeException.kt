/*
 * File-size error whose code defaults to 903 unless given.
 */
package com.bilibili.lib.fasthybrid.ability.file

class IllegalFileSizeException(input: String, reason: String, code: Int = 903): FileBaseException(input, reason, code)
