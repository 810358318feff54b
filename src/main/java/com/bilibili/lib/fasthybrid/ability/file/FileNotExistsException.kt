/*
 * File-missing error whose code defaults to 901 unless given.
 */
package com.bilibili.lib.fasthybrid.ability.file

class FileNotExistsException(input: String, reason: String, code: Int = 901): FileBaseException(input, reason, code)
