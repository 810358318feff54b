/*
 * Plain Exception subclass that carries only a message.
 */
package com.bilibili.lib.fasthybrid.utils

class ResponseInvalidException(message: String): Exception(message)
