/*
 * Shows device images in a three-column grid for picking, as part of a host picker screen.
 * onViewCreated binds the views, builds an adapter over the shared order list and wires the
 * listeners, and onActivityCreated then loads image folders and fills the grid from the first
 * folder or shows the empty view. Tapping an item opens a preview activity through the parent
 * fragment with the current order list, and a selection toggle asks the host VideoPickerActivity's
 * picker fragment to reload. The host pushes selection and edit state back through
 * refreshOrderList and setEditMode, which need the adapter to be built first.
 */
package com.bilibili.upper.contribute.picker.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.CommonParams
import app.player.ImageFolderCallback
import app.player.ImageFolderLoader
import app.player.ImagePickAdapter
import app.player.ItemToggleListener
import app.player.R
import app.player.TrackDecorUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.upper.contribute.picker.bean.ImageFolder
import com.bilibili.upper.contribute.picker.bean.ImageItem
import java.util.HashMap
import tv.danmaku.android.log.BLog

/**
 * 图片列表 Fragment
 * 支持多选和预览功能
 */
class MediaPickerImageListFragment : Fragment() {

    companion object {
        private const val TAG = "MediaPickerImageListFragment"
        /**
         * Number of columns given to the GridLayoutManager.
         */
        private const val SPAN_COUNT = 3
    }

    private lateinit var mRvImageList: RecyclerView
    private lateinit var mLlMediaEmpty: LinearLayout
    private lateinit var mImageAdapter: ImagePickAdapter

    /**
     * This is the selected-items list that the adapter gets at setup and that is sent as
     * "orderData" to the preview; assigning a new list later reaches the adapter only through
     * refreshOrderList.
     */
    private var orderList: ArrayList<ImageItem> = ArrayList()
    private var cache: HashMap<*, *>? = null

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.bili_app_fragment_upper_media_list,
            container,
            false
        )
        TrackDecorUtils.removeFromParent(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup is skipped when the fragment is no longer attached to an activity.
        if (!isAdded) return
        // The order matters: the lateinit views must be bound before the adapter is built, and the
        // adapter must exist before listeners are set on it.
        bindViews(view)
        setupRecyclerView()
        setupListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the adapter and views used by the folder callback are
        // already initialised.
        if (!isAdded) return
        loadImageFolders()
    }

    private fun bindViews(view: View) {
        mRvImageList = view.findViewById(R.id.rv_media_list)
        mLlMediaEmpty = view.findViewById(R.id.ll_media_empty)
    }

    private fun setupRecyclerView() {
        disableItemAnimator(mRvImageList)
        // The adapter gets whatever list orderList holds right now, so setOrderList only affects
        // it if called before the view is created.
        mImageAdapter = ImagePickAdapter(orderList)
        mRvImageList.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        mRvImageList.adapter = mImageAdapter
    }

    private fun setupListeners() {
        // 图片点击监听 - 打开预览
        mImageAdapter.setItemClickListener(object : ImagePickAdapter.SelectionClickListener {
            override fun onItemClick(position: Int) {
                CommonParams.setPickType(2)
                val intent = Intent(activity, MaterialPreviewActivity::class.java)
                val bundle = Bundle()
                // orderList is read when the tap happens, so the preview gets the latest list
                // assigned to the field.
                bundle.putSerializable("orderData", orderList)
                bundle.putInt("mimeType", 51)
                bundle.putInt("currentIndex", position)
                intent.putExtra("bundle", bundle)
                
                // The activity is started from the parent fragment so that its onActivityResult
                // receives request 1688; without a parent only an error is logged and no preview
                // opens.
                val parent = parentFragment
                if (parent != null) {
                    parent.startActivityForResult(intent, 1688)
                } else {
                    BLog.e(TAG, "parentFragment is null")
                }
            }
        })

        // 图片多选切换监听
        mImageAdapter.setToggleListener(object : ItemToggleListener {
            override fun onItemToggled(position: Int) {
                val activity = activity
                // Other hosts ignore the toggle; with the picker host, the video side is set not
                // user-visible before the local directory is reloaded.
                if (activity is VideoPickerActivity) {
                    activity.pickerFragment.setVideoUserVisible(false)
                    activity.pickerFragment.reloadLocalDir()
                }
            }
        })

        // 滚动优化
        mRvImageList.addOnScrollListener(ImageListScrollListener())
    }

    private fun loadImageFolders() {
        ImageFolderLoader(this, null, object : ImageFolderCallback {
            override fun onFoldersLoaded(folders: List<ImageFolder>?) {
                // Only the first folder is shown; with three folders loaded, the grid is filled
                // from folders[0].images alone. A null or empty result sets the adapter to null
                // and shows the empty view instead of the list.
                if (!folders.isNullOrEmpty()) {
                    val imageFolder = folders[0]
                    mImageAdapter.setItems(imageFolder.images)
                    mRvImageList.visibility = View.VISIBLE
                    mLlMediaEmpty.visibility = View.GONE
                } else {
                    mImageAdapter.setItems(null)
                    mRvImageList.visibility = View.GONE
                    mLlMediaEmpty.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * This only replaces the field; the adapter keeps the list it got in setupRecyclerView, while
     * later preview taps send this new one.
     */
    fun setOrderList(orderList: ArrayList<ImageItem>) {
        this.orderList = orderList
    }

    /**
     * onViewCreated must have run first, because calling this while mImageAdapter is still unset
     * throws UninitializedPropertyAccessException.
     */
    fun refreshOrderList(orderList: ArrayList<ImageItem>) {
        this.orderList = orderList
        mImageAdapter.setSelectedItems(this.orderList)
    }

    /**
     * Leaving edit mode syncs the adapter's selection state; like refreshOrderList, this needs the
     * adapter to exist.
     */
    fun setEditMode(editMode: Boolean) {
        if (editMode) {
            mImageAdapter.enterEditMode()
        } else {
            mImageAdapter.syncSelectionState()
        }
    }

    /**
     * With change animations off, item updates such as selection toggles redraw in place without a
     * cross-fade; animators that are not SimpleItemAnimator are left unchanged.
     */
    private fun disableItemAnimator(recyclerView: RecyclerView) {
        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    /**
     * When cache is null, the call does nothing.
     */
    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * 图片列表滚动监听 - 惯性滑动时暂停图片加载，静止或拖动时恢复
     */
    class ImageListScrollListener : RecyclerView.OnScrollListener() {
        /**
         * SCROLL_STATE_SETTLING, the fling phase, falls to the else branch and pauses the shared
         * ImageLoader; idle or finger dragging resumes it.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE,
                RecyclerView.SCROLL_STATE_DRAGGING -> ImageLoader.getInstance().resume()
                else -> ImageLoader.getInstance().pause()
            }
        }
    }
}
