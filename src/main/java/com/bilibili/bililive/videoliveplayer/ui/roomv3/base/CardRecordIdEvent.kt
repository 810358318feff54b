/*
 * Carries one integer card record id as a read-only property of an event object.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class CardRecordIdEvent(val cardRecordId: Int)
