package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The PK battle seasons (LiveStreamApi.fetchPkBattleSeasonList). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LivePkBattleSeasonInfo {
}
