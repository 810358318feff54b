/*
 * Declares a fragment page that reports an empty page name and a null page id.
 */
package com.mall.ui.create2.goodslist

import com.mall.ui.base.MallCustomFragment

/**
 * Goods list page (Fragment)
 * 商品列表页面(Fragment)。
 */
class GoodsListFragment : MallCustomFragment() {

    override fun getPageName(): String {
        return ""
    }

    override fun getPageId(): String? {
        return null
    }
}
