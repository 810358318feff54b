/*
 * Reuses the HomeFeeds paging fields unchanged under a separate type name.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

@Keep
public class ArticleData extends HomeFeeds {
}
