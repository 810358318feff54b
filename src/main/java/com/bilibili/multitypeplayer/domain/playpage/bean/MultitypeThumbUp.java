package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.support.annotation.Keep;

/**
 * The answer to a like of a playlist: its callers only check that one came (no field is read).
 */
@Keep
public class MultitypeThumbUp {
}
