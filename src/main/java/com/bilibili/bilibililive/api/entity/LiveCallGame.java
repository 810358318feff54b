package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The call-game list (LiveStreamApi.fetchCallGameList). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveCallGame {
}
