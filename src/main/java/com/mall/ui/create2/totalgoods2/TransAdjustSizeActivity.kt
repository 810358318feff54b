package com.mall.ui.create2.totalgoods2

import com.mall.ui.TranslucentActivity

/**
 * 半透明activity
 */
class TransAdjustSizeActivity : TranslucentActivity()
