/*
 * Has no fields, so an instance carries nothing but its own type as the state.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class EmptyState
