/*
 * Shows the downloaded audio list in a RecyclerView and adds an edit mode in which rows can be
 * multi-selected and deleted. onViewCreated builds the presenter, which registers itself back, and
 * then attaches it. The presenter answers with showDownloads, showEmpty or showDeleteResult, and
 * it is detached in onDestroyView. The fragment, the adapter and every view holder share editMode
 * and selectedPositions. A row tap either plays the whole list from that row or toggles its
 * selection, and updateOperationBar keeps the bottom bar in step with the selection.
 */
package com.bilibili.music.app.ui.download

import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import shared.AppResources
import app.player.ImageRequestBuilder2
import app.player.ItemAdapter
import app.player.ItemViewHolder2
import app.player.LocalAudioStoreImpl
import app.player.ThemePreferences
import app.player.TypedWrapper
import com.bilibili.music.app.base.db.dao.LocalAudio
import com.bilibili.music.app.base.download.RxAudioDownloadManager
import com.bilibili.music.app.base.utils.MediaSourceUtils
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File

class DownloadFragmentV2 : KFCToolbarFragment(), DownloadContract.DownloadView {

    /**
     * Assigned through setPresenter while DownloadPresenter is being constructed, so it must be
     * set before attach runs; reading it earlier throws.
     */
    private lateinit var presenter: DownloadContract.Presenter

    /**
     * Read at the moment of use by the menu label, the operation bar, each holder's click handler
     * and bindItem, so changing it only shows up after a rebind or a menu rebuild.
     */
    private var editMode: Boolean = false


    /**
     * These lookups run on first access and need the fragment's view to exist then; view!! throws
     * if it does not.
     */
    private val recycerview by lazy {
        view!!.findViewById<RecyclerView>(AppResources.IdRes.recyclerview)
    }
    private val leeView: LoadingErrorEmptyView by lazy {
        view!!.findViewById<LoadingErrorEmptyView>(AppResources.IdRes.lee)
    }

    private val opCheckBox: ImageView by lazy {
        view!!.findViewById<ImageView>(AppResources.IdRes.op_checkbox)
    }
    private val opCheckTextView: TextView by lazy {
        view!!.findViewById<TextView>(AppResources.IdRes.op_select_text)
    }
    private val opDeleteView: TextView by lazy {
        view!!.findViewById<TextView>(AppResources.IdRes.op_delete)
    }
    private val opLayout: View by lazy {
        view!!.findViewById<View>(AppResources.IdRes.op_layout)
    }
    private val storgeView: TextView by lazy {
        view!!.findViewById<TextView>(AppResources.IdRes.tv_storge)
    }

    private val adapter by lazy { OfflineAdapter() }

    /**
     * Holds the selected LocalAudio values themselves rather than indices, matched with contains
     * and remove, so a selection follows an item instead of a row position.
     */
    private val selectedPositions by lazy { ArrayList<LocalAudio>() }
    private val player by lazy { MusicContext.ensureTracker().rxPlayer }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowToolbarShadow(false)
        setHasOptionsMenu(true)
        setTitle(getString(AppResources.StringRes.music_downloaded_fragment_title))
        setupToolbar()
    }


    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        return inflater.inflate(AppResources.LayoutRes.music_fragment_download_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycerview.layoutManager = LinearLayoutManager(context)
        recycerview.adapter = adapter
        // the presenter is handed back through setPresenter
        DownloadPresenter(
                this, LocalAudioStoreImpl(RxAudioDownloadManager.getInstance(context))
        )
        // Runs after the presenter has been assigned by the constructor call above.
        presenter.attach()
        opCheckBox.setOnClickListener {
            // a selected box means everything is selected, so the click clears the selection
            adapter.setAllSelected(opCheckBox.isSelected)
        }
        opDeleteView.setOnClickListener {
            presenter.deleteAudios(selectedPositions)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Rebuilt on each invalidateOptionsMenu, so the single action's label reflects editMode at
        // the time of the rebuild.
        menu!!
                .add(if (editMode) "取消" else "编辑")
                .setOnMenuItemClickListener {
                    // With no items the tap does nothing, so edit mode cannot be entered on an
                    // empty list.
                    if (adapter.itemCount != 0) {
                        showDeleteResult(!editMode)
                    }
                    true
                }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun showDeleteResult(editMode: Boolean) {
        this.editMode = editMode
        // Triggers onCreateOptionsMenu again so the action label switches to match the new mode.
        activity?.invalidateOptionsMenu()
        opLayout.visibility = if (editMode) View.VISIBLE else View.GONE
        // Leaving edit mode drops the selection, so the next edit session starts with nothing
        // selected.
        if (!editMode) {
            selectedPositions.clear()
        }
        // A full rebind is needed because bindItem shows or hides every row's checkbox according
        // to editMode.
        adapter.notifyDataSetChanged()
        updateOperationBar()
    }


    private fun updateOperationBar() {
        // Compares counts only: with 3 items and 3 selected the box is checked, and with 0 items
        // and 0 selected it is also checked.
        opCheckBox.isSelected = selectedPositions.size == adapter.itemCount
        opDeleteView.isEnabled = !selectedPositions.isEmpty()
        // With 2 selected, the count is formatted into music_delete_2; with none, the plain delete
        // label is shown and the button is disabled.
        opDeleteView.text = if (selectedPositions.isEmpty()) getString(AppResources.StringRes.music_delete) else getString(AppResources.StringRes.music_delete_2, selectedPositions.size)
    }


    override fun onDestroyView() {
        // Detaches before the view is torn down so the presenter stops calling back into this
        // view.
        presenter.detach()
        super.onDestroyView()
    }

    override fun showLoading() {
        leeView.showEmpty(null)
    }

    override fun showEmpty() {
        adapter.clearItems()
        leeView.showEmpty(null)
    }


    override fun showDownloads(localAudios: List<LocalAudio>) {
        leeView.hideAnimated()
        // Every item is wrapped with the same downloadedLabelId, and onCreateViewHolder also
        // inflates that id as its layout.
        val list = ArrayList<TypedWrapper<LocalAudio>>(localAudios.size)
        localAudios.forEach {
            list.add(TypedWrapper(it, downloadedLabelId))
        }
        adapter.setItems(list)
    }

    override fun setPresenter(presenter: DownloadContract.Presenter) {
        this.presenter = presenter
    }

    inner class OfflineAdapter : ItemAdapter<TypedWrapper<LocalAudio>, AudioViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
            // viewType is ignored, so every row uses the single downloadedLabelId layout.
            val v = LayoutInflater.from(context).inflate(downloadedLabelId, parent, false)
            return AudioViewHolder(v)
        }


        /**
         * Takes the current checkbox state: false fills the selection with all items and true
         * leaves it empty, so each click flips between all and none.
         */
        fun setAllSelected(selected: Boolean) {
            selectedPositions.clear()
            if (!selected) {
                items.forEach {
                    selectedPositions.add(it.value)
                }
            }

            // Notifies every row with a payload, so bind only refreshes each row's checkbox
            // instead of rebinding the whole row.
            adapter.notifyItemRangeChanged(0, items.size, 0)
            updateOperationBar()
        }


        /**
         * Adds the audio if it is absent and removes it if present, then refreshes that row and
         * the operation bar.
         */
        fun toggleSelection(position: Int) {
            val tAudio = items[position].value
            if (selectedPositions.contains(tAudio)) {
                selectedPositions.remove(tAudio)
            } else {
                selectedPositions.add(tAudio)
            }
            adapter.notifyItemChanged(position, 0)
            updateOperationBar()
        }

        fun playPosition(position: Int) {
            // Converts every item, not only the tapped one, so playback can continue through the
            // rest of the downloaded list.
            val list = items.map { it.value }.map(MediaSourceUtils::fromLocalAudio)
            val result = if (items[position] != null) {
                player.playList(list, items[position]!!.value.sid)
            } else {
                player.playList(list, -1)
            }
            // The detail page opens only when playList reports success.
            if (result) {
                openUrl("bilibili://music/detail/-1")
            }
        }
    }

    inner class AudioViewHolder(root: View) : ItemViewHolder2<TypedWrapper<LocalAudio>>(root) {
        private val iv_cover: SimpleDraweeView = root.findViewById(AppResources.IdRes.iv_cover)
        private val tv_title: TextView = root.findViewById(AppResources.IdRes.tv_title)
        private val tv_author: TextView = root.findViewById(AppResources.IdRes.tv_author)
        private val tv_size: TextView = root.findViewById(AppResources.IdRes.tv_size)
        private val iv_checkbox: ImageView = root.findViewById(AppResources.IdRes.iv_select)


        init {
            if (ThemePreferences.isLightTheme(root.context)) {
                iv_cover.hierarchy.setOverlayImage(
                        ContextCompat.getDrawable(root.context, AppResources.DrawableRes.img_bg_menu_mask_common)
                )
            }
            // editMode is checked on each click rather than at construction, so a recycled holder
            // behaves correctly after the mode changes.
            itemView.setOnClickListener {
                if (!editMode) {
                    adapter.playPosition(adapterPosition)
                } else {
                    adapter.toggleSelection(adapterPosition)
                }
            }
        }

        override fun bindItem(item: TypedWrapper<LocalAudio>) {

            val coverPath = item.value.coverPath
            // Uses the local cover file when it exists and otherwise falls back to the item's
            // cover string parsed as a URI.
            val file = File(coverPath)
            val uri: Uri = if (file.exists()) {
                Uri.fromFile(file)
            } else {
                Uri.parse(item.value.cover)
            }
            val request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(ResizeOptions(150, 150))
                    .build()


            // Passing the old controller lets the drawee reuse it when the holder is rebound to a
            // new cover.
            ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setOldController(iv_cover.controller)
                    .setImageRequest(request)
                    .build()
                    .also { builder ->
                        iv_cover.controller = builder as DraweeController
                    }

            tv_title.text = item.value.name
            tv_author.text = item.value.author

            // Divides by 1000 twice, so a totalSize of 5,200,000 is formatted as 5.2.
            tv_size.text = itemView.context.getString(
                    AppResources.StringRes.music_size_m,
                    (item.value.totalSize / 1000f) / 1000
            )

            iv_checkbox.isSelected = selectedPositions.contains(item.value)
            // The checkbox is visible only in edit mode, and its state comes from
            // selectedPositions.
            iv_checkbox.visibility = if (editMode) View.VISIBLE else View.GONE
        }

        /**
         * Sets only the checkbox state from selectedPositions and leaves the cover, text and
         * visibility from the last bindItem.
         */
        override fun bind(item: TypedWrapper<LocalAudio>, payloads: List<Any>?) {
            iv_checkbox.isSelected = selectedPositions.contains(item.value)
        }
    }


}
