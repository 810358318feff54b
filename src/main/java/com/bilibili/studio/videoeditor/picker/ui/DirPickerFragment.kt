/*
 * Shows the mounted storage volumes in a RecyclerView and lets the user browse directories through
 * DirChooseAdapter. onCreateView builds the adapter in setupRecyclerView before onViewCreated
 * fills it, so mDirChooseAdapter is initialized before use. The up button calls navigateUp on the
 * adapter, and the adapter's level callback hides that button at level 0. callback handles back
 * presses and is handed to the adapter as listener2, so it should be set before the view is
 * created.
 */
package com.bilibili.studio.videoeditor.picker.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.player.DirChooseAdapter
import app.player.DirChooseCallback
import app.player.DirChooseModel
import app.player.StorageUtils
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.studio.videoeditor.EditorResources
import java.io.File

class DirPickerFragment : BaseFragment() {
    lateinit var mDirUp: View
    lateinit var mDirChooseAdapter: DirChooseAdapter
    var callback: DirChooseCallback? = null


    /**
     * Uses one slide animation on enter and another on exit, and ignores transit and nextAnim.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        val animation: Animation
        if (enter)
            animation = AnimationUtils.loadAnimation(activity, EditorResources.anim.anim_editor_dir_slide_right_left)
        else
            animation = AnimationUtils.loadAnimation(activity, EditorResources.anim.anim_editor_dir_slide_left_right)
        return animation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(EditorResources.layout.layout_editor_img_pick_dir, null)
        view.findViewById<View>(EditorResources.id.iv_back).setOnClickListener { callback?.onBack() }
        mDirUp = view.findViewById(EditorResources.id.dir_up)
        mDirUp.setOnClickListener { v -> mDirChooseAdapter.navigateUp() }
        val recyclerView = view.findViewById<RecyclerView>(EditorResources.id.rv)
        setupRecyclerView(recyclerView)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is not attached. If no volumes come back, the adapter
        // stays empty and no listeners are set.
        val storageVolumes = StorageUtils.getStorageVolumes(context!!)
        if (storageVolumes != null) {
            val dirItems = ArrayList<DirChooseModel.DirItem>()
            for (storageBean in storageVolumes) {
                // Only volumes whose state equals "mounted" are listed, and non-removable ones are
                // flagged as storage roots.
                if (storageBean.mounted == "mounted") {
                    val dirItem = DirChooseModel.DirItem()
                    dirItem.storageRoot = !storageBean.removable
                    dirItem.file = File(storageBean.path)
                    dirItems.add(dirItem)
                }
            }
            mDirChooseAdapter.setItems(dirItems)
            mDirChooseAdapter.listener = object : DirChooseModel.DirSelectListener {
                override fun onLevelChanged(level: Int) {
                    if (level == 0)
                        mDirUp.visibility = View.GONE
                    else
                        mDirUp.visibility = View.VISIBLE
                }
            }
            // The value is read once here, so a callback assigned later is not passed to the
            // adapter.
            mDirChooseAdapter.listener2 = callback
        }

    }


    private fun setupRecyclerView(recyclerView: RecyclerView) {
        mDirChooseAdapter = DirChooseAdapter(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mDirChooseAdapter
        val itemAnimator = recyclerView.itemAnimator
        // Turning off change animations stops the cross-fade when items are updated in place.
        if (itemAnimator is SimpleItemAnimator)
            itemAnimator.supportsChangeAnimations = false
    }

    companion object {
    }
}
