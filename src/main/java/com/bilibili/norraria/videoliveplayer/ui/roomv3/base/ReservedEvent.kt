/*
 * Has no fields or members, so any two instances are unequal under the default equals.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class ReservedEvent
