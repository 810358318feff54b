/*
 * Signals a successful HTTP response whose body was null.
 */
package com.bilibili.bangumi.common.rxutils.bilow

class NullResponseDataException : Exception()
