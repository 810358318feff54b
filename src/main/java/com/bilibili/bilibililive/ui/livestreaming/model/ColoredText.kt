/*
 * Pairs optional text with an optional packed color int.
 */
package com.bilibili.bilibililive.ui.livestreaming.model

import android.support.annotation.ColorInt

class ColoredText(val text: String?, @ColorInt val color: Int?)
