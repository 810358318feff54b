package com.bilibili.lib.fasthybrid.runtime

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty2<T>(initialValue: T) : ReadWriteProperty<Any?, T> {

  private var value = initialValue

  /**
    * The callback which is called before a change to a property value is attempted.
    * The value of the property hasn't been changed yet, when this callback is invoked.
    * If the callback returns true the value of the property will be changed to the new one,
    * otherwise the value will remain unchanged.
    */
  protected open fun shouldChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean = true

  /**
    * The callback which is called after the change of the property is made. The value of the property
    * has already been changed when this callback is invoked.
    */
  protected open fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) { }

  /**
   * Reads and writes lock on the same delegate instance, so a read never sees a half-finished set.
   */
  @Synchronized
  override fun getValue(thisRef: Any?, property: KProperty<*>): T {
    return value
  }

  @Synchronized
  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    val oldValue = this.value
    // If shouldChange returns false, the value stays as it was and afterChange is skipped.
    if (!shouldChange(property,oldValue, value)) {
      return
    }
    this.value = value
    // This is called with the lock still held, after the new value is already visible.
    afterChange(property, oldValue, value)
  }
}
