/*
 * Lets a fragment supply an optional title; EmojiFragment returns a string resource.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

interface TitleProvider {
    val title: String?
}
