/*
 * Path error whose code defaults to 904 unless given.
 */
package com.bilibili.lib.fasthybrid.ability.file

class InvalidPathException(input: String, reason: String, code: Int = 904): FileBaseException(input, reason, code)
