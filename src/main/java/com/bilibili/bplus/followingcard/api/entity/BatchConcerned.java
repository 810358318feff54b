/*
 * Generic holder whose failed_fids field takes whatever type T the caller names.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

@Keep
public class BatchConcerned<T> {
    public T failed_fids;
}
