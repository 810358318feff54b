/*
 * Bundles a nullable package with a required count, plus optional screen location, receiver id and
 * receiver name; only num is non-null.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage

class GiftPackageInfo(val giftPackage: NorraRiaPackage?, val num: Int, val location: IntArray?, val sendRuid: Long?, val sendName: String?)
