package com.bilibili.lib.fasthybrid.runtime

/**
 * Runtime 被正常销毁的异常
 */
class RuntimeDestroyException: NonFatalException("runtime normally destroy")
