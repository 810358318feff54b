package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The room's guard list (LiveStreamApi.fetchGuardTopList). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class NorraRiaGuardTopList {
}
