/*
 * ViewModel that keeps each toolbar property and listener in its own MutableLiveData, so observers
 * can follow changes and the values survive configuration changes. Writers go through the
 * ToolbarManager setters, which call setValue. The getters hand out the same LiveData objects for
 * observing, and callers holding them can also write to them. visible starts as false, and every
 * other value stays unset until its setter runs.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class ToolbarManagerImpl : ViewModel(), ToolbarManager {
    private val visible = MutableLiveData<Boolean>()
    private val title = MutableLiveData<String?>()
    private val rightDescription = MutableLiveData<String?>()
    private val leftIcon = MutableLiveData<String?>()
    private val showBack = MutableLiveData<Boolean>()
    private val titleTextColor = MutableLiveData<Int>()
    private val rightFirstIcon = MutableLiveData<String?>()
    private val borderEnabled = MutableLiveData<Boolean>()
    private val backIconColorFilter = MutableLiveData<Int>()
    private val borderColor = MutableLiveData<Int?>()
    private val rightSecondIcon = MutableLiveData<String>()
    private val rightDescriptionColor = MutableLiveData<String?>()
    private val rightClickListener = MutableLiveData<OnRightClickListener>()
    private val leftClickListener = MutableLiveData<OnLeftClickListener>()
    private val backClickListener = MutableLiveData<OnBackClickListener>()

    init {
        // Seeding visible means observers that register later receive false at once instead of
        // nothing.
        visible.setValue(false)
    }

    /**
     * Returned as MutableLiveData, so holders can call setValue directly and bypass the setters.
     */
    fun getVisible(): MutableLiveData<Boolean> {
        return visible
    }

    fun getTitle(): MutableLiveData<String?> {
        return title
    }

    fun getRightDescription(): MutableLiveData<String?> {
        return rightDescription
    }

    fun getLeftIcon(): MutableLiveData<String?> {
        return leftIcon
    }

    fun getShowBack(): MutableLiveData<Boolean> {
        return showBack
    }

    fun getTitleTextColor(): MutableLiveData<Int> {
        return titleTextColor
    }

    fun getRightFirstIcon(): MutableLiveData<String?> {
        return rightFirstIcon
    }

    fun getBorderEnabled(): MutableLiveData<Boolean> {
        return borderEnabled
    }

    fun getRightSecondIcon(): MutableLiveData<String> {
        return rightSecondIcon
    }

    fun getRightDescriptionColor(): MutableLiveData<String?> {
        return rightDescriptionColor
    }

    fun getRightClickListener(): MutableLiveData<OnRightClickListener> {
        return rightClickListener
    }

    fun getLeftClickListener(): MutableLiveData<OnLeftClickListener> {
        return leftClickListener
    }

    override fun isVisible(): Boolean {
        // Falls back to false whenever visible.getValue() yields null.
        return visible.getValue() ?: false
    }

    /**
     * setValue must run on the main thread, and it notifies active observers even when the new
     * value equals the current one.
     */
    override fun setTitle(title: String?) {
        this.title.setValue(title)
    }

    override fun setRightDescription(value: String?) {
        this.rightDescription.setValue(value)
    }

    override fun setLeftIcon(value: String?) {
        this.leftIcon.setValue(value)
    }

    override fun setRightFirstIcon(value: String?) {
        this.rightFirstIcon.setValue(value)
    }

    /**
     * Only records the flag; applying it to a view is left to whoever observes getBorderEnabled.
     */
    override fun setBorderEnabled(value: Boolean) {
        this.borderEnabled.setValue(value)
    }

    override fun setRightSecondIcon(value: String?) {
        this.rightSecondIcon.setValue(value)
    }

    override fun setRightDescriptionColor(color: String?) {
        this.rightDescriptionColor.setValue(color)
    }

    /**
     * Storing the listener here keeps it referenced until the ViewModel is cleared, even after the
     * view that set it is gone.
     */
    override fun setLeftClickListener(listener: OnLeftClickListener?) {
        this.leftClickListener.setValue(listener)
    }

    override fun setRightClickListener(listener: OnRightClickListener?) {
        this.rightClickListener.setValue(listener)
    }
}
