package com.bilibili.lib.fasthybrid.uimodule.widget

import android.arch.lifecycle.n
import android.arch.lifecycle.u_2

/**
 * Each setter hands its argument to the matching holder unchanged, null included; the getters
 * return those same holder instances.
 */
class ToolbarManagerImpl : u_2(), ToolbarManager {
    private val visible = n<Boolean>()
    private val title = n<String?>()
    private val rightDescription = n<String?>()
    private val leftIcon = n<String?>()
    private val showBack = n<Boolean>()
    private val titleTextColor = n<Int>()
    private val rightFirstIcon = n<String?>()
    private val borderEnabled = n<Boolean>()
    private val backIconColorFilter = n<Int>()
    private val borderColor = n<Int?>()
    private val rightSecondIcon = n<String>()
    private val rightDescriptionColor = n<String?>()
    private val rightClickListener = n<OnRightClickListener>()
    private val leftClickListener = n<OnLeftClickListener>()
    private val backClickListener = n<OnBackClickListener>()

    init {
        // visible is the only holder given a value at construction, false.
        visible.b(false)
    }

    fun getVisible(): n<Boolean> {
        return visible
    }

    fun getTitle(): n<String?> {
        return title
    }

    fun getRightDescription(): n<String?> {
        return rightDescription
    }

    fun getLeftIcon(): n<String?> {
        return leftIcon
    }

    fun getShowBack(): n<Boolean> {
        return showBack
    }

    fun getTitleTextColor(): n<Int> {
        return titleTextColor
    }

    fun getRightFirstIcon(): n<String?> {
        return rightFirstIcon
    }

    fun getBorderEnabled(): n<Boolean> {
        return borderEnabled
    }

    fun getRightSecondIcon(): n<String> {
        return rightSecondIcon
    }

    fun getRightDescriptionColor(): n<String?> {
        return rightDescriptionColor
    }

    fun getRightClickListener(): n<OnRightClickListener> {
        return rightClickListener
    }

    fun getLeftClickListener(): n<OnLeftClickListener> {
        return leftClickListener
    }

    override fun isVisible(): Boolean {
        // Falls back to false whenever visible.a() yields null.
        return visible.a() ?: false
    }

    override fun setTitle(title: String?) {
        this.title.b(title)
    }

    override fun setRightDescription(value: String?) {
        this.rightDescription.b(value)
    }

    override fun setLeftIcon(value: String?) {
        this.leftIcon.b(value)
    }

    override fun setRightFirstIcon(value: String?) {
        this.rightFirstIcon.b(value)
    }

    override fun setBorderEnabled(value: Boolean) {
        this.borderEnabled.b(value)
    }

    override fun setRightSecondIcon(value: String?) {
        this.rightSecondIcon.b(value)
    }

    override fun setRightDescriptionColor(color: String?) {
        this.rightDescriptionColor.b(color)
    }

    override fun setLeftClickListener(listener: OnLeftClickListener?) {
        this.leftClickListener.b(listener)
    }

    override fun setRightClickListener(listener: OnRightClickListener?) {
        this.rightClickListener.b(listener)
    }
}
