package com.bilibili.norraria.videoliveplayer.ui.utils

import android.text.InputFilter

/**
 * The announcement's input limit: 80 chars, the 40 words of the editor's count when each is a
 * single-byte char (worth half a word); the editor's count trims longer multi-byte text itself.
 */
class LengthInputFilter : InputFilter.LengthFilter(80)
