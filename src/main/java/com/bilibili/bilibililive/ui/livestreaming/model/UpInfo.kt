/*
 * Holds an up name and a face URL as two read-only, non-null strings.
 */
package com.bilibili.bilibililive.ui.livestreaming.model

class UpInfo (val upName: String, val upFaceUrl: String)
