/*
 * Drives a RecyclerView with mixed item kinds: each registered delegate handles one concrete item
 * class, and its index in the registration list serves as the view type. getItemViewType maps an
 * item's exact class to that index, onCreateViewHolder asks the matching delegate for a holder,
 * and onBindViewHolder hands the item to that holder. The edit methods change the ItemList and,
 * when asked, send the matching change notifications.
 */
package com.bilibili.norraria.skadapter

import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import java.lang.reflect.Modifier
import java.util.HashMap
import java.util.NoSuchElementException

open class MultiTypeAdapter<T : Any> : RecyclerView.Adapter<ItemViewHolder<*>>() {

    private val factories: MutableList<ItemDelegate<out T>> = mutableListOf()
    /**
     * Lookup uses the item's exact runtime class, so an instance of a subclass of a registered
     * class is not matched.
     */
    private val factoryIndexByClass: HashMap<Class<out T>, Int> = hashMapOf()

    protected val items = ItemList<T>()

    fun registerFactories(vararg factories: ItemDelegate<out T>) {
        for ((index, factory) in factories.withIndex()) {
            val clz = factory.getItemClass()
            checkFactoryClass(clz)
            // Indexes continue after earlier registrations: with three delegates already present,
            // the next one gets view type 3.
            if (factoryIndexByClass.put(clz, index + this.factories.size) != null) {
                throw IllegalStateException("${factory.getItemClass()} related to ${factory.javaClass} was registered already")
            }
        }
        this.factories.addAll(factories)
    }

    private fun checkFactoryClass(clz: Class<out T>) {
        // Interfaces and abstract classes are refused because an item's exact class can never
        // equal them; arrays, maps and iterables are refused as well.
        when {
            clz.isInterface ->
                throw IllegalStateException("interface is not supported here: $clz")
            Modifier.isAbstract(clz.modifiers) ->
                throw IllegalStateException("abstract class is not supported here: $clz")
            clz.isArray ->
                throw IllegalStateException("array is not supported here: $clz")
            Map::class.java.isAssignableFrom(clz) || Iterable::class.java.isAssignableFrom(clz) ->
                throw IllegalStateException("map or iterable is not supported here: $clz")
            else -> {
            }
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        // viewType is the delegate index returned by getItemViewType.
        return factories[viewType].createViewHolder(parent)
    }

    @CallSuper
    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        val item = getItem(position)
        if (item != null && holder != null) {
            @Suppress("UNCHECKED_CAST")
            (holder as ItemViewHolder<T>).setItem(item)
        }
    }

    final override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: throw IllegalStateException("invalid position: $position")
        // An item whose class was never registered fails here instead of being bound to an
        // unrelated holder.
        return factoryIndexByClass[item.javaClass] ?: throw NoSuchElementException("${item.javaClass} was not registered")
    }

    final override fun onViewAttachedToWindow(holder: ItemViewHolder<*>) {
        super.onViewAttachedToWindow(holder)
        holder.markAttached()
    }

    final override fun onViewDetachedFromWindow(holder: ItemViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)
        holder.markDetached()
    }

    final override fun onViewRecycled(holder: ItemViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    override final fun getItemCount() = items.size

    open fun setItems(items: List<T>?) {
        this.items.replaceAll(items)
        notifyDataSetChanged()
    }

    @JvmOverloads
    fun appendItems(items: List<T>?, update: Boolean = true) {
        if (items == null || items.isEmpty()) {
            return
        }
        // The old size is the index of the first added item, which the range notification needs.
        val position = this.items.size
        this.items.addAll(items)
        if (update) {
            notifyItemRangeInserted(position, items.size)
        }
    }

    fun <D : T> getItemsOfType(clz: Class<D>) = items.filterByType(clz)

    fun getItem(position: Int) = items.getItem(position)

    fun indexOf(item: T) = items.indexOf(item)

    fun indexOfType(itemClz: Class<out T>) = items.indexOfClass(itemClz)

    fun containsType(itemClz: Class<out T>) = indexOfType(itemClz) >= 0

    fun moveItems(from: Int, to: Int) {
        // Neither swapping nor clearing notifies observers; the status methods follow clearItems
        // with notifyDataSetChanged.
        items.swap(from, to)
    }

    fun clearItems() {
        items.clear()
    }

    fun insertItems(index: Int, items: List<T>?) {
        // Replaces existing entries instead of inserting: index 2 with three items overwrites
        // positions 2, 3 and 4 and reports them as changed.
        items?.forEachIndexed { i, item ->
            this.items[i + index] = item
        }
        if (items != null) {
            notifyItemRangeChanged(index, items.size)
        }
    }

    @JvmOverloads
    fun appendItem(item: T?, update: Boolean = true) {
        if (item == null) {
            return
        }
        val position = items.size
        items.add(item)
        if (update) {
            notifyItemInserted(position)
        }
    }

    @JvmOverloads
    fun insertItemsAt(items: List<T>?, index: Int, update: Boolean = true) {
        // Notifies only when addAllAt reports that the items were added.
        if (items != null && this.items.addAllAt(items, index)) {
            if (update) {
                notifyItemRangeInserted(index, items.size)
            }
        }
    }

    @JvmOverloads
    fun removeItemAt(index: Int, update: Boolean = true) {
        if (this.items.removeAt(index)) {
            if (update) {
                notifyItemRemoved(index)
            }
        }
    }

    @JvmOverloads
    fun removeItem(item: T, update: Boolean = true) {
        // Removal and notification depend on removeAt accepting the index found for the item.
        val index = this.indexOf(item)
        removeItemAt(index, update)
    }

    @JvmOverloads
    fun removeItems(index: Int, count: Int, update: Boolean = true) {
        val deletedCount = this.items.removeRange(index, count)
        // Reports the count actually removed, which can be smaller than the requested count.
        if (deletedCount > 0) {
            if (update) {
                notifyItemRangeRemoved(index, deletedCount)
            }
        }
    }
}
