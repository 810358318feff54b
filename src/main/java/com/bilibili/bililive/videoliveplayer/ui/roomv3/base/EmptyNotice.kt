/*
 * Has no fields, so an instance carries nothing but its own type as the notice.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class EmptyNotice
