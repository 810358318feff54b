/*
 * Exception with an optional cause and an integer code that defaults to 800.
 */
package com.bilibili.lib.fasthybrid.utils

class StorageException(message: String, t: Throwable? = null, val code: Int = 800) : Exception(message, t)
