/*
 * Pairs a parsed frame header with the source that holds its body bytes.
 */
package com.bilibili.comm.bbc.protocol

import okio.Source

class MessageFrame(val header: Header2, val body: Source)
