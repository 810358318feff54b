package com.mall.ui.create2.totalgoods2

import com.mall.ui.base.NoAnimTransActivity

/**
 * 半透明activity
 */
class TransAdjustSizeActivity : NoAnimTransActivity()
