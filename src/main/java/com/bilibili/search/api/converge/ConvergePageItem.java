package com.bilibili.search.api.converge;

import android.support.annotation.Keep;

/** A page of a converge (collection) result. */
@Keep
public class ConvergePageItem {
}
