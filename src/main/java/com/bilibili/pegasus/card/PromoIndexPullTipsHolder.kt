/*
 * Pull-tips holder: binds nothing and forwards each tap on the card to actionHelper.onTipsClick,
 * doing nothing while no helper is set.
 */
package com.bilibili.pegasus.card

import android.view.View
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCardHolder

open class PromoIndexPullTipsHolder(itemView: View) : BaseCardHolder<BasicIndexItem>(itemView) {

    init {
        itemView.setOnClickListener { actionHelper?.onTipsClick(this@PromoIndexPullTipsHolder) }
    }

    override fun bindData() {}
}
