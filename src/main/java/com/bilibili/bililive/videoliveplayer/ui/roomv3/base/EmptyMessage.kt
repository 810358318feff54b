/*
 * Has no fields, so an instance carries nothing but its own type as the message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class EmptyMessage
