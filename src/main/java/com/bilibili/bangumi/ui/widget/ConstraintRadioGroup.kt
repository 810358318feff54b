/*
 * Radio-group behaviour on a ConstraintLayout. A hierarchy listener hooks each RadioButton added
 * as a direct child to one shared checked-change listener, so checking any of them unchecks the
 * previous one. check() does the same from code. Both paths end in setCheckedIdAndNotify, which
 * stores checkedId and calls the single registered OnCheckedListener.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

class ConstraintRadioGroup @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttributes: Int = 0) :
        ConstraintLayout(context, attributes, defStyleAttributes) {
    private var listener: OnCheckedListener? = null
    /**
     * Id of the checked button, or View.NO_ID when none is checked.
     */
    var checkedId = View.NO_ID

    init {
        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
                // Removed buttons lose the shared listener, so they no longer change this group's
                // selection.
                if (this@ConstraintRadioGroup == parent && child is RadioButton) {
                    child.setOnCheckedChangeListener(null)
                }
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                if (this@ConstraintRadioGroup == parent && child is RadioButton) {
                    child.setOnCheckedChangeListener(childCheckListener)
                }
            }
        })
    }

    fun check(@IdRes id: Int) {
        // Checking the current id again does nothing and sends no notification. Passing NO_ID
        // clears the selection and notifies with NO_ID.
        if (id != View.NO_ID && id == checkedId) {
            return
        }

        if (checkedId != View.NO_ID) {
            updateChildChecked(checkedId, false)
        }

        if (id != View.NO_ID) {
            updateChildChecked(id, true)
        }

        setCheckedIdAndNotify(id)
    }

    private fun setCheckedIdAndNotify(@IdRes id: Int) {
        checkedId = id
        listener?.onCheckedChanged(this, checkedId)
    }

    /**
     * findViewById searches all descendants; an id that is missing or is not a RadioButton is
     * ignored.
     */
    private fun updateChildChecked(id: Int, checked: Boolean) {
        (findViewById<View>(id) as? RadioButton)?.isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: OnCheckedListener) {
        this.listener = listener
    }

    private val childCheckListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Unchecked events are ignored, including the one caused below. Example: A is checked
            // and B is tapped; B fires true, A is set false (its event returns here), and
            // checkedId becomes B.
            if (!isChecked) {
                return
            }
            if (checkedId != ViewGroup.NO_ID) {
                updateChildChecked(checkedId, false)
            }
            setCheckedIdAndNotify(buttonView.id)
        }
    }

    interface OnCheckedListener {
        fun onCheckedChanged(group: ConstraintRadioGroup, @IdRes checkedId: Int)
    }
}
