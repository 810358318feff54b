package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The wish bottle's settings (LiveStreamApi.fetchWishConfig). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class NorraRiaWishConfig {
}
