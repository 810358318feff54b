/*
 * Pager adapter that keeps one fragment per page in fragmentEntries, indexed by page position, and
 * wraps each fragment in a FragmentEntry that also records the data item it was made for.
 * instantiateItem and destroyItem queue add and remove operations on one shared transaction, which
 * finishUpdate commits, so the pager's start, instantiate/destroy, finish sequence must run in
 * that order. When data changes, getItemPosition compares each entry's recorded item with the
 * current one and stores a new position, and compactEntries then moves entries to those positions.
 * Subclasses supply the fragments, item data, equality and lookup.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import tv.danmaku.android.log.BLog

abstract class TabFragmentPagerAdapter<T> internal constructor(
        private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * getItemPosition rewrites position when the item moves. A negative value marks the entry to
     * be dropped by compactEntries.
     */
    internal class FragmentEntry<D>(
        val fragment: Fragment,
        val data: D?,
        var position: Int
    )

    /**
     * Slot i holds the entry for page i, or null. The list is padded with nulls as higher
     * positions are used.
     */
    private var fragmentEntries = ArrayList<FragmentEntry<T>?>()

    /**
     * Shared by instantiateItem and destroyItem between startUpdate and finishUpdate. It is null
     * when nothing is pending.
     */
    private var currentTransaction: FragmentTransaction? = null
    private var currentPrimaryFragment: Fragment? = null
    /**
     * Set by getItemPosition, so compactEntries rebuilds the list only after positions may have
     * moved.
     */
    private var dataChanged: Boolean = false

    abstract fun createFragment(position: Int): Fragment

    abstract fun areItemsEqual(item1: T?, item2: T?): Boolean

    abstract fun getItemData(position: Int): T?

    abstract fun findPosition(item: T?): Int

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added by container id, so a pager without an id gives them nowhere to go.
        if (container.id == View.NO_ID) {
            throw IllegalStateException(
                    "ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (fragmentEntries.size > position) {
            val entry = fragmentEntries[position]
            if (entry != null) {
                // An entry is reused only if it still claims this position and its fragment is
                // attached. Otherwise a pending compaction runs and a new fragment is created for
                // this slot.
                if (entry.position == position && entry.fragment.isAdded) {
                    return entry
                }
                // outdated fragment entry detected, compact the list
                compactEntries()
            }
        }

        val fragment = createFragment(position)
        while (fragmentEntries.size <= position) {
            fragmentEntries.add(null)
        }
        // New pages start hidden; setPrimaryItem later makes the selected page visible.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        val entry = FragmentEntry(fragment, getItemData(position), position)
        fragmentEntries[position] = entry

        // Opened lazily, so all adds and removes in one pager update share a single transaction.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        currentTransaction?.add(container.id, fragment)

        return entry
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        if (item is FragmentEntry<*>) {
            // Only the slot is cleared; the list keeps its size so the other positions stay
            // aligned.
            fragmentEntries[position] = null
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction()
            }
            currentTransaction?.remove(item.fragment)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = (item as? FragmentEntry<*>)?.fragment
        // At most one fragment has its menu and user-visible hint turned on. The previous primary
        // is switched off before the new one is switched on, and a null item leaves no primary.
        if (fragment != currentPrimaryFragment) {
            currentPrimaryFragment?.apply {
                setMenuVisibility(false)
                userVisibleHint = false
            }
            fragment?.apply {
                setMenuVisibility(true)
                userVisibleHint = true
            }
            currentPrimaryFragment = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Committing synchronously makes added fragments' views exist before isViewFromObject is
        // asked; the state-loss variant does not throw after state is saved. The transaction is
        // let go first: a page made during the commit may lay out the pager again, and that
        // update must begin a new transaction rather than commit this one twice.
        val transaction = currentTransaction
        currentTransaction = null
        transaction?.commitNowAllowingStateLoss()
    }

    override fun isViewFromObject(view: View, item: Any) =
            item is FragmentEntry<*> && item.fragment.view === view

    override fun getItemPosition(item: Any): Int {
        if (item !is FragmentEntry<*>) {
            return PagerAdapter.POSITION_UNCHANGED
        }

        @Suppress("UNCHECKED_CAST")
        val entry = item as FragmentEntry<T>
        // The pager asks this for each live item during super.notifyDataSetChanged, before the
        // override compacts, so this flag makes compactEntries rebuild.
        dataChanged = true
        val index = fragmentEntries.indexOf(entry)
        // Example: an entry made for tab B sits in slot 1, slot 1 now holds tab C, and B has moved
        // to index 3. The entry's position becomes 3 and 3 is returned. If B is gone, findPosition
        // is negative and POSITION_NONE is returned, so the pager destroys that page.
        return if (index >= 0 && !areItemsEqual(entry.data, getItemData(index))) {
            val dataPosition = findPosition(entry.data)
            fragmentEntries[index]?.apply {
                position = if (dataPosition >= 0) dataPosition else PagerAdapter.POSITION_NONE
            }
            if (dataPosition >= 0) dataPosition else PagerAdapter.POSITION_NONE
        } else {
            PagerAdapter.POSITION_UNCHANGED
        }

    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Runs after every item's getItemPosition call, so entries are moved only once all of
        // their new positions are known.
        compactEntries()
    }

    private fun compactEntries() {
        if (dataChanged) {
            dataChanged = false
            // Starts with as many null slots as before. Entries with negative positions are
            // dropped, and if two entries claim one position, the later one in the old order wins.
            val list = ArrayList<FragmentEntry<T>?>(fragmentEntries.size)
            for (i in 0 until fragmentEntries.size) {
                list.add(null)
            }
            for (fragmentEntry in fragmentEntries) {
                if (fragmentEntry == null) {
                    continue
                }

                if (fragmentEntry.position >= 0) {
                    while (list.size <= fragmentEntry.position) {
                        list.add(null)
                    }
                    list[fragmentEntry.position] = fragmentEntry
                }
            }
            fragmentEntries = list
        }
    }

    /**
     * Saves each attached fragment under "f" plus its slot index, for example "f2". Returns null
     * when no fragment is attached.
     */
    override fun saveState() =
            (0 until fragmentEntries.size).fold(null as Bundle?) { bundle, i ->
                val fragment: Fragment? = fragmentEntries[i]?.fragment
                if (fragment != null && fragment.isAdded) {
                    val bundleInstance = bundle ?: Bundle()
                    val key = "f$i"
                    fragmentManager.putFragment(bundleInstance, key, fragment)
                    bundleInstance
                } else {
                    bundle
                }
            }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        (state as Bundle?)?.apply {
            classLoader = loader
            keySet()?.forEach { key ->
                if (key.startsWith("f")) {
                    // Turns a key like "f2" back into slot 2. The subclass's item for that index
                    // is read immediately, so the item list must already cover that index.
                    val index = key.substring(1).toInt()
                    val fragment = fragmentManager.getFragment(this, key)
                    if (fragment != null) {
                        while (fragmentEntries.size <= index) {
                            fragmentEntries.add(null)
                        }
                        fragment.setMenuVisibility(false)
                        fragmentEntries[index] =
                                FragmentEntry(fragment, getItemData(index), index)
                    } else {
                        // A saved key whose fragment the manager cannot find is logged and
                        // skipped.
                        BLog.w("FragmentStatePagerAdapt", "Bad fragment at key $key")
                    }
                }
            }
        }
    }
}
