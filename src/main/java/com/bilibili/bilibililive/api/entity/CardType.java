package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * A kind of identity card the anchor's identity check takes (LiveIdentifyApi.fetchIdenList). Its
 * fields are the ones its readers use; none is read yet.
 */
@Keep
public class CardType {
}
