package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The stream's upload address (LiveStreamApi.fetchUpStreamAddr). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class UpStreamAddrInfo {
}
