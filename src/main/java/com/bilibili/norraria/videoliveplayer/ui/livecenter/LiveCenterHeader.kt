/*
 * Header entry type for the live center list; it adds no members.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

class LiveCenterHeader : LiveCenterItem()
