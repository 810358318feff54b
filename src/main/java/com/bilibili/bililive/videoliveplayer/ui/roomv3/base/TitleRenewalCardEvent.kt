package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle

/** Asks for the title renewal card dialog of a title and its card record. */
class TitleRenewalCardEvent(val title: NorraRiaTitle?, val cardRecordId: Int)
