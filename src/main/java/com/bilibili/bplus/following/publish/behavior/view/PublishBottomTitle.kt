/*
 * Text view with the three standard Android view constructors chained to the three-argument one,
 * adding no behavior of its own.
 */
package com.bilibili.bplus.following.publish.behavior.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class PublishBottomTitle :AppCompatTextView {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }
}
