package com.bilibili.comm.bbc.protocol

import okio.Source

/**
 * Source with size specification
 */
abstract class SizedSource(val length: Int) : Source
