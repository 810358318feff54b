/*
 * Pairs a title with content text and has no other behaviour.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

class OperationDialogInfo(val title: String, val content: String)
