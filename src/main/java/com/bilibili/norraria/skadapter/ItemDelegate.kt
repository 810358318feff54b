package com.bilibili.norraria.skadapter

import android.view.ViewGroup
import java.lang.reflect.ParameterizedType

/**
 * Makes the view holders of one item class for [MultiTypeAdapter]. The class is the type argument
 * that the subclass gives ItemDelegate<Item>(); a delegate that leaves it open can't be registered.
 */
abstract class ItemDelegate<T : Any> {

    abstract fun createViewHolder(parent: ViewGroup): ItemViewHolder<T>

    @Suppress("UNCHECKED_CAST")
    fun getItemClass(): Class<out T> {
        var type = javaClass.genericSuperclass
        var clazz: Class<*> = javaClass
        while (!(type is ParameterizedType && type.rawType == ItemDelegate::class.java)) {
            clazz = clazz.superclass
            type = clazz.genericSuperclass
        }
        val argument = type.actualTypeArguments[0]
        return (if (argument is ParameterizedType) argument.rawType else argument) as? Class<out T>
                ?: throw IllegalStateException("${javaClass.name} names no item class: $argument")
    }
}
