/*
 * TintTextView subclass with only the two-argument constructor, so it is inflated from layout XML.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.content.Context
import android.util.AttributeSet
import com.bilibili.magicasakura.widgets.TintTextView

class ScaleTextView : TintTextView {
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)
}
