/*
 * Tab model whose favourites page is fixed at index 0.
 */
package com.bilibili.studio.videoeditor.capture.sticker;

import android.support.annotation.Keep;

@Keep
public class StickerTabBean {
    public static final int STICKER_TAB_INDEX_FAV = 0;

    public String stickerType;
    public boolean select;
}
