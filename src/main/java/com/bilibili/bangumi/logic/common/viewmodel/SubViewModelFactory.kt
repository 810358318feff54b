/*
 * Builds a SubViewModel by reflection through its no-argument constructor and registers it with
 * the parent, so the parent's onCleared later clears it. Reflection failures are rethrown as
 * RuntimeException.
 */
package com.bilibili.bangumi.logic.common.viewmodel

object SubViewModelFactory {

    fun <T : SubViewModel> create(parent: BaseViewModel, clazz: Class<T>): T {
        try {
            return clazz.newInstance().apply {
                parent.addSubViewModel(this)
            }
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        }
    }
}
