package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * A wish the anchor published (LiveStreamApi.publishWish). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class NorraRiaAddWish {
}
