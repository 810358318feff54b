package com.mall.domain.collect.bean

import android.support.annotation.Keep

/**
 * The page of the collected goods that is asked for: how many a page holds, which page, and the
 * network the phone is on.
 */
@Keep
class CollectGoodLoadBean(var recordPerPage: Int, var currentPage: Int, var network: String?)
