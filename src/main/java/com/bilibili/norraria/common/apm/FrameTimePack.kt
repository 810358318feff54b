/*
 * Pairs a frame's nanosecond timestamp with the millisecond time FpsMeter uses for windowing.
 */
package com.bilibili.norraria.common.apm

class FrameTimePack(val frameTimeNano: Long, val timeMillis: Long)
