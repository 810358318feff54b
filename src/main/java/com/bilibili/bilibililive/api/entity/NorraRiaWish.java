package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The anchor's wish bottle list (LiveStreamApi.fetchMyWishBottleList). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class NorraRiaWish {
}
