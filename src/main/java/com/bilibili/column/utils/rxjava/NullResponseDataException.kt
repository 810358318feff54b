package com.bilibili.column.utils.rxjava

/**
 * 空数据异常
 *
 */
class NullResponseDataException : Exception()
