/*
 * Passing the parent lets the inflated root take its layout params from the parent, and leaves
 * attaching the view to the caller.
 */
package com.bilibili.norraria.skadapter

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 使用父布局的 context 加载布局，不附加到父布局
 */
fun ViewGroup.inflate2(@LayoutRes layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
