/*
 * Shows a bottom sheet with up to two tinted action rows (an edit row and a delete row) plus a
 * cancel row, and reports the chosen item's id to a listener. Callers fill it through Builder,
 * whose show hands the listener and both item slots straight to a new sheet instance before
 * showing it. Slot 0 always drives the edit row and slot 1 the delete row. An empty slot hides its
 * row. Each tap dismisses the sheet with state loss allowed.
 */
package com.bilibili.music.app.ui.menus

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AppResources11
import com.bilibili.magicasakura.widgets.TintTextView

class MenuDetailSheet : BottomSheetDialogFragment() {

    companion object

    interface ItemClickListener {
        fun onClick(id: Int)
    }

    /**
     * Items fill the two slots in call order. For example, addItem(A).addItem(B).addItem(C) puts A
     * on the edit row and B on the delete row, and C is silently dropped.
     */
    class Builder {
        private var listener: ItemClickListener? = null
        private val items = arrayOfNulls<MenuItem>(2)

        fun addItem(item: MenuItem): Builder {
            if (items[0] == null) {
                items[0] = item
            } else if (items[1] == null) {
                items[1] = item
            }
            return this
        }

        fun show(fragmentManager: FragmentManager) {
            val dialog = MenuDetailSheet()
            dialog.listener = listener
            dialog.items = items
            dialog.show(fragmentManager, MenuDetailSheet::class.java.name)
        }

        fun setListener(listener: ItemClickListener): Builder {
            this.listener = listener
            return this
        }

    }

    class MenuItem(val itemId: Int, @StringRes val titleRes: Int, @DrawableRes val iconRes: Int)

    /**
     * These lazy lookups dereference view with !!, so they must first be touched after
     * onCreateView; each one then caches the same widget for the rest of the view's life.
     */
    private val editView by lazy { view!!.findViewById<TintTextView>(AppResources11.IdRes2.tv_edit) }
    private val deleteView by lazy { view!!.findViewById<TintTextView>(AppResources11.IdRes2.tv_delete) }
    private val cancelView by lazy { view!!.findViewById<View>(AppResources11.IdRes2.tv_cancel) }
    private var listener: ItemClickListener? = null
    private var items = arrayOfNulls<MenuItem>(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // When the arguments carry an "items" array, its first two entries overwrite both
            // slots, including with null. That replaces whatever Builder.show set.
            bundle.getParcelableArray("items")?.let {
                this.items[0] = it[0] as MenuItem?
                this.items[1] = it[1] as MenuItem?
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources11.LayoutRes2.music_fragment_bottom_sheet_menudetail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // An empty slot hides its row. A filled slot puts its icon on the left, tints only that
        // left drawable with the theme's secondary color, and sets its title.
        if (items[1] == null) {
            deleteView.visibility = View.GONE
        } else {

            deleteView.setCompoundDrawablesWithIntrinsicBounds(items[1]!!.iconRes, 0, 0, 0)
            deleteView.setCompoundDrawableTintsById(AppResources11.Color2.theme_color_secondary, 0, 0, 0)
            deleteView.text = getString(items[1]!!.titleRes)
        }

        if (items[0] == null) {
            editView.visibility = View.GONE

        } else {
            editView.setCompoundDrawablesWithIntrinsicBounds(items[0]!!.iconRes, 0, 0, 0)
            editView.setCompoundDrawableTintsById(AppResources11.Color2.theme_color_secondary, 0, 0, 0)
            editView.text = getString(items[0]!!.titleRes)
        }

        editView.setOnClickListener {
            // If the slot is empty, the listener receives -1 instead of an item id.
            listener?.onClick(items[0]?.itemId ?: -1)
            dismissAllowingStateLoss()
        }

        deleteView.setOnClickListener {
            listener?.onClick(items[1]?.itemId ?: -1)
            dismissAllowingStateLoss()
        }

        cancelView.setOnClickListener { dismissAllowingStateLoss() }


    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the listener here means the sheet no longer holds the caller once its view is
        // gone. Taps on a recreated view reach no listener, because only Builder.show sets it.
        listener = null
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // the sheet is simply not shown when the fragment manager rejects the transaction
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
        }
    }
}
