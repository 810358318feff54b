package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * A page of the room's PK battle records (LiveStreamApi.fetchPkBattleRecord). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LivePkBattleRecordInfo {
}
