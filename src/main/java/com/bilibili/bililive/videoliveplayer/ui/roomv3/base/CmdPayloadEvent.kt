/*
 * Pairs a command string with its payload string, both of them required and non-null.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class CmdPayloadEvent(val cmd: String, val payLoad: String)
