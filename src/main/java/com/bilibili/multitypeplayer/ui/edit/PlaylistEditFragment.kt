/*
 * Shows one playlist's media in a RecyclerView and lets the user either select items to favorite
 * or remove in bulk, or drag them into a new order, depending on mode. A ListPresenter created in
 * onViewCreated loads pages and calls back into the PlaylistView methods here, which fill mData
 * and notify the inner MediaAdapter. The adapter owns the selection list, and during drags it
 * writes neighbour ids into the last SortRecord in mSortOps; the Finish menu item later sends
 * those records through the presenter. Removal goes straight to the playlist repository, and each
 * success path sets RESULT_OK on the activity and reloads the list. Most members read the lazily
 * found views or mPresenter, so they expect onViewCreated to have run first.
 */
package com.bilibili.multitypeplayer.ui.edit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.NetworkMonitor
import app.player.FavoriteDialogFragment as FavoriteFolderDialog
import app.player.ItemTouchHelper
import app.player.LoadMoreScrollListener3
import app.player.MusicRouter
import app.player.PageAnnotation
import app.player.R
import app.player.ThemePreferences
import com.bilibili.magicasakura.widgets.TintCheckBox
import com.bilibili.magicasakura.widgets.TintProgressDialog
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.domain.playlist.bean.SortRecord
import com.bilibili.multitypeplayer.domain.playpage.PlayPageRepository as RemoteMultitypePlayDataSource
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.multitypeplayer.ui.playpage.playlist.ListPresenter
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.PlaylistReporter
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.base.utils.ItemMoveCallback
import com.bilibili.music.app.base.utils.NumberFormatter
import com.bilibili.music.app.base.utils.TimeFormatUtils
import app.player.DensityUtils
import com.bilibili.music.app.base.widget.FooterBatchEditView
import app.player.ToastUtils
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Collections
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

/**
 * Acts as the presenter's view, as the load-more callback for the list's scroll listener, and as
 * the footer's tab listener, so list data, paging and footer actions all meet in this one class.
 */
@PageAnnotation(name = "EditPlaylist")
class PlaylistEditFragment : KFCToolbarFragment(),
        LoadMoreScrollListener3.LoadMoreCallback,
        PlaypageContract.PlaylistView,
        FooterBatchEditView.OnTabClickListener {
    /**
     * These lazy lookups call view!!, so the first read must come after the content view exists.
     * Kotlin's lazy then keeps that first result for the whole fragment instance.
     */
    private val mRecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recyclerview)
    }
    private val mLeeView by lazy {
        view!!.findViewById<LoadingErrorEmptyView>(R.id.leeView)
    }
    private val mFooterView by lazy {
        view!!.findViewById<FooterBatchEditView>(R.id.footer)
    }
    /**
     * A single adapter instance is shared by onViewCreated, the drag callback and the presenter
     * callbacks, all of which change it.
     */
    private val mAdapter by lazy {
        MediaAdapter()
    }

    /**
     * Backing list for the adapter: getItemCount, getItemViewType and onBindViewHolder all read it
     * by position, so each change must be followed by the matching notify call.
     */
    private val mData by lazy { ArrayList<MultitypeMedia>() }
    /**
     * Holds one SortRecord per drag start. moveMedia fills in the last one, and a successful
     * removal empties the list.
     */
    private val mSortOps by lazy { ArrayList<SortRecord>() }
    /**
     * Used only by unfavoriteSelected for the batch delete request.
     */
    private val mPlaylistDataSource by lazy { RemoteMultitypePlayDataSource() }
    private lateinit var mPresenter: ListPresenter
    /**
     * Created on first use by showLoadingDialog and then reused. It is not cancelable, so only the
     * success and failure paths dismiss it.
     */
    private var mProgressDialog: TintProgressDialog? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Kept in a field so the same instance that onLoadStarted posts can be removed in
     * onDestroyView.
     */
    private var mSortSuccessRunnable: Runnable? = null

    /**
     * Set by the caller before the view is created, because onViewCreated passes it to the
     * ListPresenter. The Bundle for the favorite dialog also carries it.
     */
    @JvmField
    var playlistId: Long = 0
    private val mSubscriptions = CompositeSubscription()
    @JvmField
    var title = ""
    /**
     * Replaced in onInfoLoaded. showFavoriteDialog passes it to AudioFlags.describeDefault.
     */
    @JvmField
    var attr = -1
    // 1 = batch edit, 0 = sort
    @JvmField
    var mode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setHasOptionsMenu(true)
        // Turned off after setupToolbar so the base fragment's default toolbar handling does not
        // apply here.
        mDefaultToolbarEnabled = false
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup,
                        bundle: Bundle?): View {
        return inflater.inflate(R.layout.music_fragment_multitype_playlist_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(title)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.addOnScrollListener(LoadMoreScrollListener3(true, this))
        // Batch mode shows checkboxes and builds a two-tab footer. Both tabs start disabled until
        // updateSelectionState finds a selection.
        if (mode == 1) {
            mAdapter.setEditable(true)
            mFooterView.setBuilder(FooterBatchEditView.Builder()
                    .addItem(FooterBatchEditView.TabItem(R.id.music_batch_favo,
                            R.string.music_play_list_favorite, R.color.music_selector_batch_favo_text))
                    .addItem(FooterBatchEditView.TabItem(R.id.music_batch_delete,
                            R.string.music_play_list_bottom_remove_fav, R.color.music_selector_batch_delete_text))
            )
            mFooterView.setViewEnabled(R.id.music_batch_favo, false)
            mFooterView.setViewEnabled(R.id.music_batch_delete, false)
            mFooterView.setOnTabClickListener(this)
        }
        // Sort mode hides the checkboxes and the whole footer; ordering is done only through the
        // drag handles. A mode value other than 0 or 1 leaves the adapter non-editable and the
        // footer untouched.
        if (mode == 0) {
            mAdapter.setEditable(false)
            mFooterView.visibility = View.GONE
        }
        mRecyclerView.adapter = mAdapter

        // The touch helper is attached in every mode, but drags start only from the sort handle,
        // which bind shows only in sort mode.
        initItemTouchHelper()
        // The presenter must exist before reload. Later calls to isLoading, hasMore and loadMore
        // from the scroll listener also read it.
        mPresenter = ListPresenter(this, playlistId)
        mLeeView.showLoading(null)
        mPresenter.reload()
    }

    private fun initItemTouchHelper() {
        // The move callback returns true, so every move is accepted. moveMedia updates the list
        // and the current SortRecord as the drag passes each row.
        mItemTouchHelper = ItemTouchHelper(ItemMoveCallback({ viewHolder, target ->
            mAdapter.moveMedia(viewHolder.adapterPosition, target.adapterPosition)
            true
        }, { _ ->
            true
        }))
        mItemTouchHelper?.attachToRecyclerView(mRecyclerView)
    }

    /**
     * Only sort mode adds a menu item. In batch mode the menu keeps just what the base class adds.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (mode == 0 && menu != null) {
            menu.add(getString(R.string.music_finish))?.setOnMenuItemClickListener {
                // Only records that are not invalid trigger a request. The records are joined with
                // "," using SortRecord.toString, so two records give "r1,r2". With none valid, no
                // request is sent and mPresenter.reload() throws away the local order.
                if (mSortOps.any { !it.isInvalid() }) {
                    // Shows the blocking dialog first; the success runnable from onLoadStarted or
                    // onLoadFinished dismisses it.
                    showLoadingDialog()
                    mPresenter.changeSort(mSortOps.filter { !it.isInvalid() }.joinToString(separator = ",",
                            transform = { it.toString() }))
                } else {
                    // Reports code 2 when nothing valid was recorded. The other report codes used
                    // here are 1 in onLoadStarted and 0 in onLoadFinished.
                    PlaylistReporter.reportSortPlaylist(2)
                    mPresenter.reload()
                }
                true
            }?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    /* OVERRIDE METHODS FROM PlaypageContract */

    override fun onPlaylistAppended(pagePlaylist: List<MultitypeMedia>) {
        // Pages after the first are added to the end of the current list.
        appendMedia(pagePlaylist)
    }

    override fun onPlaylistPrepended(pagePlaylist: List<MultitypeMedia>) {}

    /**
     * Full reload: the list and selection are cleared and the adapter notified before the new page
     * goes in. That way appendMedia's insert range starts at 0, and the adapter never binds an
     * index that is already gone.
     */
    override fun onPlaylistLoaded(pagePlaylist: List<MultitypeMedia>) {
        mData.clear()
        mAdapter.getSelectedMedia().clear()
        mAdapter.notifyDataSetChanged()
        appendMedia(pagePlaylist)
        // Runs after the new data is in place, so the select-all box and tab states match the
        // fresh list. Both counts are 0 on an empty list, so select-all reads as checked.
        updateSelectionState()
        if (mData.isEmpty()) {
            mLeeView.showEmpty(null)
        }
    }

    private fun appendMedia(list: List<MultitypeMedia>) {
        // An empty page changes nothing, so the loading view is not hidden. onPlaylistLoaded then
        // shows the empty state instead.
        if (list.isNotEmpty()) {
            mLeeView.hideAnimated()
            mData.addAll(list)
            // The insert range is taken after addAll. With 20 rows and a page of 10, it notifies
            // 10 items starting at position 20.
            mAdapter.notifyItemRangeInserted(mData.size - list.size, list.size)
        }
    }

    /**
     * Only the fields are updated. The toolbar title set in onViewCreated is not refreshed here.
     */
    override fun onInfoLoaded(basicInfo: MultitypePlaylist.Info) {
        title = basicInfo.title
        attr = basicInfo.attr
    }

    override fun onLoadError() {
        mLeeView?.showEmpty(null)
    }

    /**
     * The error view with a retry that reloads appears only when nothing is shown. A failure while
     * rows are already listed leaves them as they are.
     */
    override fun onLoadFailed(isEmpty: Boolean) {
        if (isEmpty) {
            mLeeView.showError(null) { mPresenter.reload() }
        }
    }

    override fun setPresenter(presenter: LifecyclePresenter?) {}

    // The edit page never switches the order (no switchSortType), so neither order callback comes.
    override fun onSortChanged(pagePlaylist: List<MultitypeMedia>) {}

    override fun resetBottomBar() {}

    /**
     * This callback reports code 1 and, after 600 ms, shows the sort-success toast, dismisses the
     * dialog, sets RESULT_OK and reloads. If the view is already gone, postDelayed is not reached
     * and nothing runs.
     */
    override fun onLoadStarted() {
        PlaylistReporter.reportSortPlaylist(1)
        // Built once so that every post uses the same instance that onDestroyView removes.
        if (mSortSuccessRunnable == null) {
            mSortSuccessRunnable = Runnable {
                ToastUtils.showShort(context, getString(R.string.music_sort_menu_success))
                if (null != mProgressDialog) mProgressDialog!!.dismiss()
                activity?.setResult(Activity.RESULT_OK)
                mPresenter.reload()
            }
        }
        view?.postDelayed(mSortSuccessRunnable, 600)
    }

    /**
     * This callback reports code 0, closes the dialog and shows the sort-failed toast. The local
     * order is left as the user dragged it.
     */
    override fun onLoadFinished() {
        PlaylistReporter.reportSortPlaylist(0)
        if (null != mProgressDialog) mProgressDialog!!.dismiss()
        ToastUtils.showShort(context, getString(R.string.music_sort_menu_failed))
    }

    override fun isLoading(): Boolean {
        return mPresenter.isLoading
    }

    /**
     * Called by LoadMoreScrollListener3 near the end of the list. isLoading and hasMore give it
     * the presenter's paging state.
     */
    override fun loadMore() {
        mPresenter.loadNextPage()
    }

    override fun hasMore(): Boolean {
        return mPresenter.hasNextPage
    }

    /**
     * Dispatches by view id. The select-all id is a CheckBox, and its new checked state decides
     * whether everything is selected or cleared.
     */
    override fun onTabClick(tabView: View) {
        val id = tabView.id
        if (id == R.id.music_batch_delete) {
            showRemoveConfirmDialog()
        } else if (id == R.id.music_select_all_checkbox) {
            if (tabView is CheckBox) {
                if (tabView.isChecked) {
                    mAdapter.selectAll()
                } else {
                    mAdapter.deselectAll()
                }
            }
        } else if (id == R.id.music_batch_favo) {
            showFavoriteDialog()
        }
    }

    private fun showFavoriteDialog() {
        // Returns early when the fragment id is 0, when nothing is selected, or when
        // isNetworkAllowed is false. That last check may already have shown a toast.
        if (id == 0 || mAdapter.getSelectedMedia().size <= 0 || !isNetworkAllowed) {
            return
        }
        // On a successful favorite the selection is cleared. Choosing to create a folder sets
        // RESULT_OK with key_result_is_create_folder set to true.
        val dialog = FavoriteFolderDialog()
        dialog.setListener(object : FavoriteFolderDialog.Listener {
            override fun onFavoriteSuccess() {
                mAdapter.deselectAll()
            }

            override fun onCreateFolder() {
                val intent = Intent()
                intent.putExtra("key_result_is_create_folder", true)
                activity?.setResult(Activity.RESULT_OK, intent)
            }
        })
        val bundle = Bundle()
        bundle.putString(FavoriteFolderDialog.KEY_ATTR, AudioFlags.describeDefault(attr))
        bundle.putLong(FavoriteFolderDialog.KEY_PLAYLIST_ID, playlistId)
        // The id list skips media whose attr has the enabled flag, but KEY_MEDIA_COUNT below
        // counts every selected item. With 3 selected and 1 flagged, the ids name 2 items and the
        // count is 3.
        bundle.putString(FavoriteFolderDialog.KEY_MEDIA_IDS, getValidMediaIdentifiers())
        bundle.putInt(FavoriteFolderDialog.KEY_MEDIA_COUNT, mAdapter.getSelectedMedia().size)
        dialog.setArguments(bundle)
        dialog.show(activity?.supportFragmentManager,
                FavoriteFolderDialog::class.java.name)
    }

    /**
     * True only when NetworkMonitor reports an online network and MusicRouter.checkLoginOrRedirect
     * returns true. When offline it also shows a toast, and the login check is never reached.
     */
    private val isNetworkAllowed: Boolean
        get() {
            val monitor = NetworkMonitor.getInstance()
            if (!monitor.isOnlineNetwork) {
                ToastUtils.showShort(context, getString(R.string.music_network_unavailable))
            } else if (MusicRouter.checkLoginOrRedirect(context)) {
                return true
            }
            return false
        }

    fun showRemoveConfirmDialog() {
        // Uses the same early-return guards as showFavoriteDialog, but without the network check;
        // removal sends every selected item, flagged or not.
        if (id == 0 || mAdapter.getSelectedMedia().size <= 0) {
            return
        }
        val builder = android.support.v7.app.AlertDialog.Builder(activity!!)
        builder.setMessage(resources.getString(
                R.string.music_play_list_remove_media_dialog))
        builder.setPositiveButton(getString(R.string.music_confirm),
                DialogInterface.OnClickListener { dialogInterface, which ->
                    dialogInterface.dismiss()
                    // The loading dialog appears right away, and the request starts 250 ms later
                    // through the view's handler. If the view is gone by then, the post never runs
                    // and the dialog stays.
                    showLoadingDialog()
                    view?.postDelayed({ unfavoriteSelected() }, 250)
                })
        builder.setNegativeButton(getString(R.string.music_cancel),
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
        builder.create().show()
    }

    /**
     * Sends all selected ids to batchDeleteMedia and handles the result on the main thread. On
     * success the sort records are dropped, the activity result is set, and the list reloads,
     * which also clears the selection.
     */
    fun unfavoriteSelected() {
        val subscription = mPlaylistDataSource
                .batchDeleteMedia(getMediaIdentifiers(), playlistId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            ToastUtils.showShort(context,
                                    getString(R.string.music_play_list_un_fav_success))
                            mSortOps.clear()
                            activity?.setResult(Activity.RESULT_OK)
                            mPresenter.reload()
                            if (mProgressDialog != null) {
                                mProgressDialog!!.dismiss()
                            }
                        },
                        {
                            ToastUtils.showShort(context,
                                    getString(
                                            R.string.music_play_list_bottom_cancel_fav_fail))
                            if (mProgressDialog != null) {
                                mProgressDialog!!.dismiss()
                            }
                        })
        // Added to mSubscriptions so onDestroy can unsubscribe any request still in flight.
        mSubscriptions.add(subscription)
    }

    private fun showLoadingDialog() {
        // The dialog is built only once. Later calls just show the same instance again.
        if (mProgressDialog == null) {
            mProgressDialog = TintProgressDialog(context)
            mProgressDialog?.setIndeterminate(true)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.setMessage(resources.getString(
                    R.string.music_attention_dialog_wait))
        }
        mProgressDialog?.show()
    }

    /**
     * Each selected item becomes "id:type," in selection order, so two items give "12:2,34:1,",
     * with a comma at the end.
     */
    fun getMediaIdentifiers(): String {
        val stringBuilder = StringBuilder()
        for (m in mAdapter.getSelectedMedia()) {
            stringBuilder.append(m.id).append(":").append(m.type).append(",")
        }
        return stringBuilder.toString()
    }

    fun getValidMediaIdentifiers(): String {
        val stringBuilder = StringBuilder()
        for (m in mAdapter.getSelectedMedia()) {
            // Items whose attr has the enabled flag are the ones drawn with the invalid cover, and
            // they are left out of this list.
            if (!AudioFlags.hasEnabledFlag(m.attr)) {
                stringBuilder.append(m.id).append(":").append(m.type).append(",")
            }
        }
        return stringBuilder.toString()
    }

    /* INNER CLASSES */

    inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
            MediaItemListener {
        /**
         * Passed to every bind as showCheckbox. setEditable does not notify, so it must be set
         * before rows are bound, as onViewCreated does.
         */
        private var mEditable: Boolean = false
        /**
         * Selection is kept as media objects, not positions, so it stays correct after drags
         * reorder mData. contains and remove use MultitypeMedia's equals.
         */
        private val mSelectedMedia = ArrayList<MultitypeMedia>()
        /**
         * The view type is the media's type. A type that is neither video nor audio still gets the
         * video layout, but onBindViewHolder's else branch leaves that row unbound.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType){
                AudioFlags.videoType -> VideoViewHolder.create(parent, this)
                AudioFlags.audioType -> MusicViewHolder.create(parent, this)
                else -> VideoViewHolder.create(parent, this)
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun getItemViewType(position: Int): Int {
            return mData[position].type
        }

        /**
         * All binding happens in this overload. A payload from onItemClick makes the holder update
         * only its checkbox.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            val viewType = getItemViewType(position)
            when (viewType) {
                AudioFlags.videoType -> {
                    val media = mData[position]
                    (holder as VideoViewHolder).bind(mEditable, mode,
                            mSelectedMedia.contains(media), media, payloads)
                }
                AudioFlags.audioType -> {
                    val media = mData[position]
                    (holder as MusicViewHolder).bind(mEditable, mode,
                            mSelectedMedia.contains(media), media, payloads)
                }
                else -> {
                }
            }
        }

        /**
         * Left empty because RecyclerView calls the payload overload above, which does all the
         * work.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }

        /**
         * Triggered by the checkbox listener, including when bind calls setChecked itself.
         * setItemSelected's contains checks keep such echoes from adding duplicates.
         */
        override fun onItemChecked(position: Int, checked: Boolean) {
            setItemSelected(position, checked)
        }

        override fun onItemClick(position: Int) {
            setItemSelected(position, !mSelectedMedia.contains(mData[position]))
            // notify with a payload so only the checkbox is rebound
            notifyItemChanged(position, true)
        }

        /**
         * Starts a new SortRecord before the drag begins, so moveMedia always has a last record to
         * fill for this drag.
         */
        override fun onStartDrag(viewholder: RecyclerView.ViewHolder) {
            mSortOps.add(SortRecord())
            mItemTouchHelper?.startDrag(viewholder)
        }

        /**
         * Called for each step of a drag. Every call overwrites the same last record, so the
         * record ends up holding the final position. Moving from 3 to 2 swaps those rows: insert
         * becomes the dragged item, now at 2, and pre becomes the item at 1.
         */
        fun moveMedia(fromPosition: Int, toPosition: Int) {
            BLog.i("media sort target: " + toPosition)
            notifyItemMoved(fromPosition, toPosition)
            Collections.swap(mData, fromPosition, toPosition)
            // At the top of the list there is no neighbour above, so preId and preType are
            // recorded as 0.
            val preMedia = if (toPosition - 1 >= 0) mData[toPosition - 1] else null
            val putMedia = mData[toPosition]
            val position = mSortOps.last()
            position.preId = preMedia?.id ?: 0L
            position.preType = preMedia?.type ?: 0
            position.insertId = putMedia.id
            position.insertType = putMedia.type
        }

        /**
         * Adds or removes the item only when its state really changes, then refreshes the footer.
         * Rows are not rebound here, apart from onItemClick's own notify.
         */
        private fun setItemSelected(position: Int, checked: Boolean) {
            val selection = mData[position]
            if (checked && !mSelectedMedia.contains(selection)) {
                mSelectedMedia.add(selection)
            } else if (!checked && mSelectedMedia.contains(selection)) {
                mSelectedMedia.remove(selection)
            }
            updateSelectionState()
        }

        /**
         * Replaces the selection with every loaded row and rebinds all rows so the checkboxes
         * match. Rows loaded later are not selected.
         */
        fun selectAll() {
            mSelectedMedia.clear()
            mSelectedMedia.addAll(mData)
            updateSelectionState()
            notifyDataSetChanged()
        }

        fun deselectAll() {
            mSelectedMedia.clear()
            updateSelectionState()
            notifyDataSetChanged()
        }

        fun setEditable(editable: Boolean) {
            mEditable = editable
        }

        fun getSelectedMedia(): ArrayList<MultitypeMedia> {
            return mSelectedMedia
        }

        /**
         * Uses Kotlin's all, which returns true for an empty selection. updateSelectionState
         * checks the size first so that an empty selection keeps the favorite tab disabled.
         */
        fun areAllSelectedInvalid(): Boolean {
            return mSelectedMedia.all { AudioFlags.hasEnabledFlag(it.attr) }
        }
    }

    /**
     * Recomputes all three footer states from the selection size. The select-all box is checked
     * only when the selection has as many items as mData.
     */
    fun updateSelectionState() {
        mFooterView.setSelectAll(mAdapter.getSelectedMedia().size == mData.size)
        mFooterView.setViewEnabled(R.id.music_batch_delete, mAdapter.getSelectedMedia().size != 0)
        // Favorite is enabled only when at least one selected item lacks the enabled flag; such
        // flagged items are also left out of getValidMediaIdentifiers.
        mFooterView.setViewEnabled(R.id.music_batch_favo, mAdapter.getSelectedMedia().size != 0 && !mAdapter.areAllSelectedInvalid())
    }

    /**
     * Row for video media. It reports clicks, checkbox changes and drag starts to the adapter
     * through MediaItemListener instead of changing selection itself.
     */
    class VideoViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        /**
         * Set by create just after construction, so the handlers wired in init reach it through
         * safe calls.
         */
        private var listener: MediaItemListener? = null
        private val checkBox: TintCheckBox = itemView.findViewById(R.id.checkbox)
        private val sortView: View = itemView.findViewById(R.id.iv_sort)
        private val coverView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_video_cover)
        private val mNightCoverView: View = itemView.findViewById(R.id.v_night_cover)
        private val timeOrPageView: TintTextView = itemView.findViewById(R.id.tv_video_info)
        private val payTagView: TintTextView = itemView.findViewById(R.id.tv_video_pay_tag)
        private val titleView: TintTextView = itemView.findViewById(R.id.tv_video_title)
        private val authorView: TintTextView = itemView.findViewById(R.id.tv_video_author)
        private val playcountView: TintTextView = itemView.findViewById(R.id.tv_video_play_count)
        private val danmakuView: TintTextView = itemView.findViewById(R.id.tv_video_barrage_count)
        private val moreActionView: ImageView = itemView.findViewById(R.id.iv_video_more)
        private val mInvalidCoverView: RelativeLayout = itemView.findViewById(R.id.rl_invalid_cover)
        private val mInvalidView: TextView = itemView.findViewById(R.id.tv_invalid)


        init {
            moreActionView.visibility = View.GONE
            itemView.setOnClickListener {
                // Positions may be NO_POSITION while the adapter is updating. Clicks in that state
                // are ignored rather than passed on with a bad index.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onItemClick(adapterPosition)
                }
            }
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onItemChecked(adapterPosition, isChecked)
                }
            }
            // Returns true on ACTION_DOWN so the touch is used and the drag starts at once from
            // the handle. Other events are not consumed.
            sortView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    listener?.onStartDrag(this)
                    true
                } else {
                    false
                }
            }
        }

        fun bind(showCheckbox: Boolean, mode : Int, checked: Boolean,
                          media: MultitypeMedia,
                          payloads : MutableList<Any>) {
            // A payload means only the selection changed, so just the checkbox is updated and the
            // rest of the row is left alone.
            if(payloads.isNotEmpty()){
                checkBox.setChecked(checked)
                return
            }
            ImageLoader
                    .load(ImageUrlUtils.toXLargeCoverUrl(itemView.context, media.cover), coverView)

            mNightCoverView.visibility = if (ThemePreferences.isLightTheme(itemView.context)) View.VISIBLE else View.GONE
            checkBox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
            checkBox.setChecked(checked)
            // the sort handle only shows in sort mode
            sortView.visibility = if (mode == 0) View.VISIBLE else View.GONE

            titleView.text = media.title
            authorView.text = media.upper?.name
            // These raw values are replaced below by formatted counts whenever socializeInfo is
            // present.
            playcountView.text = media.socializeInfo?.play.toString()
            danmakuView.text = media.socializeInfo?.danmaku.toString()
            media.socializeInfo?.let {
                playcountView.text = NumberFormatter.formatCount(it.play)
                danmakuView.text = NumberFormatter.formatCount(it.danmaku)
            }
            // Video rows always hide the pay tag. MusicViewHolder decides it from the media's
            // flags.
            payTagView.visibility = View.GONE

            authorView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            playcountView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            danmakuView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            mInvalidView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 3f)

            // The enabled flag marks a row as invalid: it shows the overlay, hides the time or
            // page line, and colours the title with the invalid colour.
            if (AudioFlags.hasEnabledFlag(media.attr)) {
                mInvalidCoverView.visibility = View.VISIBLE
                timeOrPageView.visibility = View.GONE
                titleView.setTextColor(itemView.context.resources.getColor(
                        R.color.music_playlist_invalid))
            } else {
                mInvalidCoverView.visibility = View.GONE
                timeOrPageView.visibility = View.VISIBLE
                titleView.setTextColor(itemView.context.resources.getColor(
                        R.color.music_playlist_title))
            }
            // Multi-page media shows its page count. Otherwise the duration is scaled by 1000
            // before formatting, so 125 becomes 125000.
            if (media.totalPage > 1) {
                timeOrPageView.text = itemView.context.resources
                        .getString(R.string.music_play_list_media_time_info,
                                media.totalPage)
            } else {
                timeOrPageView.text = TimeFormatUtils.formatDuration(
                        media.duration * 1000L)
            }
        }

        companion object {
            /**
             * Inflates the video row layout and attaches the adapter as its listener.
             */
            fun create(parent: ViewGroup, clickListener: MediaItemListener): VideoViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.music_item_playlist_video, parent, false)
                val holder = VideoViewHolder(view)
                holder.listener = clickListener
                return holder
            }
        }
    }

    /**
     * Row for audio media. It matches VideoViewHolder apart from its layout ids and its pay tag
     * rule.
     */
    class MusicViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        private var listener: MediaItemListener? = null
        private val checkBox: TintCheckBox = itemView.findViewById(R.id.checkbox)
        private val sortView: View = itemView.findViewById(R.id.iv_sort)
        private val coverView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_music_cover)
        private val mNightCoverView: View = itemView.findViewById(R.id.v_night_cover)
        private val timeOrPageView: TintTextView = itemView.findViewById(R.id.tv_music_info)
        private val payTagView: TintTextView = itemView.findViewById(R.id.tv_music_pay_tag)
        private val titleView: TintTextView = itemView.findViewById(R.id.tv_music_title)
        private val authorView: TintTextView = itemView.findViewById(R.id.tv_music_author)
        private val playcountView: TintTextView = itemView.findViewById(R.id.tv_music_play_count)
        private val danmakuView: TintTextView = itemView.findViewById(R.id.tv_music_barrage_count)
        private val moreActionView: ImageView = itemView.findViewById(R.id.iv_music_more)
        private val mInvalidCoverView: RelativeLayout = itemView.findViewById(R.id.rl_invalid_cover)
        private val mInvalidView: TextView = itemView.findViewById(R.id.tv_invalid)

        init {
            moreActionView.visibility = View.GONE
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onItemClick(adapterPosition)
                }
            }
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onItemChecked(adapterPosition, isChecked)
                }
            }
            sortView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    listener?.onStartDrag(this)
                    true
                } else {
                    false
                }
            }
        }

        fun bind(showCheckbox: Boolean, mode : Int, checked: Boolean,
                          media: MultitypeMedia,
                          payloads : MutableList<Any>) {
            // A payload means only the selection changed, so just the checkbox is updated.
            if(payloads.isNotEmpty()){
                checkBox.setChecked(checked)
                return
            }
            ImageLoader
                    .load(ImageUrlUtils.toXLargeCoverUrl(itemView.context, media.cover), coverView)

            mNightCoverView.visibility = if (ThemePreferences.isLightTheme(itemView.context)) View.VISIBLE else View.GONE
            checkBox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
            checkBox.setChecked(checked)
            // the sort handle only shows in sort mode
            sortView.visibility = if (mode == 0) View.VISIBLE else View.GONE

            titleView.text = media.title
            authorView.text = media.upper?.name
            playcountView.text = media.socializeInfo?.play.toString()
            danmakuView.text = media.socializeInfo?.danmaku.toString()
            media.socializeInfo?.let {
                playcountView.text = NumberFormatter.formatCount(it.play)
                danmakuView.text = NumberFormatter.formatCount(it.danmaku)
            }
            // The pay tag shows only when the attr has the disabled flag and
            // AudioFlags.isVideoType accepts the media type.
            payTagView.visibility = if (AudioFlags.hasDisabledFlag(media.attr)) {
                if (AudioFlags.isVideoType(media.type)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
            authorView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            playcountView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            danmakuView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 2f)
            mInvalidView.compoundDrawablePadding = DensityUtils.dpToPx(itemView.context, 3f)

            // The enabled flag marks the row invalid, as in VideoViewHolder, and the same media
            // also lose their favorite id in getValidMediaIdentifiers.
            if (AudioFlags.hasEnabledFlag(media.attr)) {
                mInvalidCoverView.visibility = View.VISIBLE
                timeOrPageView.visibility = View.GONE
                titleView.setTextColor(itemView.context.resources.getColor(
                        R.color.music_playlist_invalid))
            } else {
                mInvalidCoverView.visibility = View.GONE
                timeOrPageView.visibility = View.VISIBLE
                titleView.setTextColor(itemView.context.resources.getColor(
                        R.color.music_playlist_title))
            }
            // Multi-page media shows its page count. Otherwise the duration is multiplied by 1000
            // before formatting.
            if (media.totalPage > 1) {
                timeOrPageView.text = itemView.context.resources
                        .getString(R.string.music_play_list_media_time_info,
                                media.totalPage)
            } else {
                timeOrPageView.text = TimeFormatUtils.formatDuration(
                        media.duration * 1000L)
            }
        }

        companion object {
            fun create(parent: ViewGroup, clickListener: MediaItemListener): MusicViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.music_item_playlist_music, parent, false)
                val holder = MusicViewHolder(view)
                holder.listener = clickListener
                return holder
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a sort-success runnable that is still pending, so it cannot toast or reload
        // after the view is gone.
        if (mSortSuccessRunnable != null) view?.removeCallbacks(mSortSuccessRunnable)
    }

    override fun onDestroy() {
        // Sets RESULT_OK on every exit, even when nothing was changed.
        activity?.setResult(Activity.RESULT_OK)
        // Unsubscribes any removal request still running before the presenter is detached.
        mSubscriptions.clear()
        mPresenter.detach()
        super.onDestroy()
    }
}
