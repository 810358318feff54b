/*
 * Shows audio contributions as a paged, pull-to-refresh list with a two-menu drop-down filter, one
 * menu for review status and one for sort order. Filter picks, refreshes and scroll-triggered
 * load-more all go to a ContributePresenter. The presenter calls back into showPage, showError and
 * the delete callbacks, which update the shared data list that ContributionAdapter renders. A
 * row's more button stores currentClickPosition before opening a share sheet, and copy link, share
 * and delete then act on data at that position. Only status 2 items can be played, opened, shared
 * or have their link copied.
 */
package com.bilibili.music.app.ui.contribute

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.player.AccountServiceImpl
import app.player.CallbackViewHolder
import app.player.FavoriteProgressDialog
import app.player.LoadMoreScrollListener3
import app.player.PageOpener
import app.player.R
import app.player.ShareMenuBuilder
import app.player.ThemeUtils
import com.bilibili.app.comm.supermenu.core.MenuBuilder
import com.bilibili.app.comm.supermenu.core.MenuItem2
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.base.utils.MediaSourceUtils
import com.bilibili.music.app.base.utils.MusicShareHelper
import com.bilibili.music.app.base.utils.NumberFormatter
import app.player.ToastUtils
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuAdapter
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuContent
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuHead
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuItem
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.contribute.ContributionPage
import com.bilibili.music.app.domain.song.Song
import com.bilibili.music.app.domain.updetail.SongDetail
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import com.bilibili.music.app.ui.view.TextSpanHelper
import com.bilibili.lib.router.Router
import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration
import java.util.ArrayList

/**
 * Serves as the contract's view and as the callback target for refresh, load-more and share-menu
 * clicks, so all of these events arrive on this one instance.
 */
class ContributionsFragment : PageRouter(), SwipeRefreshLayout.OnRefreshListener, ShareMenuBuilder.ShareMenuClickListener,
    LoadMoreScrollListener3.LoadMoreCallback, ContributeContract.ContributeView {
    private lateinit var dropDownMenuHead: DropDownMenuHead
    private lateinit var dropDownMenuContent: DropDownMenuContent
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LoadingErrorEmptyView
    private lateinit var loadingDialog: FavoriteProgressDialog
    private lateinit var refreshView: SwipeRefreshLayout
    private lateinit var presenter: ContributeContract.Presenter
    private lateinit var contributionAdapter: ContributionAdapter
    /**
     * Returned by hasMore() to the load-more listener and recomputed by each showPage call.
     */
    private var hasMore = false

    /**
     * Head titles for the two drop-down menus. Index 0 pairs with statusTitles and index 1 with
     * sortTitles in initDropDownMenu.
     */
    private val menuTitles =
        arrayOf("全部稿件", "按投稿时间")
    /**
     * Four sub-items for menu 0. The tapped index reaches presenter.setFilter as subMenuPosition.
     */
    private val statusTitles = arrayOf(
        "全部稿件",
        "审核中",
        "已通过",
        "未通过"
    )
    /**
     * Three sub-items for menu 1, in the order their index is passed to setFilter.
     */
    private val sortTitles =
        arrayOf("按投稿时间", "按播放数", "按收藏数")


    /**
     * Backing list for ContributionAdapter. Its indices are adapter positions, which the click
     * handlers, menu actions and showDeleteSuccess rely on.
     */
    private val data = arrayListOf<ContributionPage.Contribution>()

    /**
     * Lazy, so activity is read at the first share, after attachment, and shareProgressListener,
     * declared below, is already set by then.
     */
    private val shareDelegate by lazy { MusicShareHelper(activity, shareProgressListener) }
    private val shareProgressListener = NoopShareProgressListener

    /**
     * Fetched on first use from the router's account service and cast. Only toSong reads it, for
     * the uploader name.
     */
    private val accountService by lazy {
        MusicContext.ensureTracker().createRouter().getService(
            "account"
        ) as AccountServiceImpl
    }

    /**
     * Adapter position of the row whose more button was last tapped, or -1 for none.
     * onMenuItemClick, the delete confirmation and showDeleteSuccess all index data with it.
     */
    private var currentClickPosition = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.music_fragment_contributions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dropDownMenuHead = view.findViewById(R.id.drop_down_menu_head)
        dropDownMenuContent = view.findViewById(R.id.drop_down_menu_content)
        recyclerView = view.findViewById(R.id.recyclerview)
        emptyView = view.findViewById(R.id.empty_lee)
        // Shown while a delete is in flight and dismissed by showDeleteSuccess or showDeleteError.
        loadingDialog =
            FavoriteProgressDialog(context, getString(R.string.music_contribution_deleting))
        refreshView = view.findViewById(R.id.swiperefresh)

        presenter = ContributePresenter(this)
        contributionAdapter = ContributionAdapter()

        initDropDownMenu()
        refreshView.setOnRefreshListener(this)
        recyclerView.adapter = contributionAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // This fragment supplies isLoading, hasMore and loadMore to the listener.
        recyclerView.addOnScrollListener(LoadMoreScrollListener3(true, this))
        // The loading state stays up until the first filter request answers through showPage or
        // showError.
        emptyView.showLoading(null)
        // Requests menu 0, sub-item 0, which matches the sub-items preselected in
        // initDropDownMenu.
        presenter.setFilter(0, 0)
    }

    /**
     * Builds one head item per menu title, each with its own sub-item list in which only the first
     * entry starts selected.
     */
    private fun initDropDownMenu() {
        val menuItems = arrayListOf<DropDownMenuItem>()
        for (i in menuTitles.indices) {
            val item = DropDownMenuItem()
            item.title = menuTitles[i]
            menuItems.add(item)

            item.subItems = arrayListOf()
            // Menu 0 gets the status choices and every other index gets the sort choices.
            val subMenuTitles = if (i == 0) statusTitles else sortTitles
            for (j in subMenuTitles.indices) {
                val subMenuItem = DropDownMenuItem()
                subMenuItem.title = subMenuTitles[j]
                subMenuItem.selected = j == 0
                item.subItems.add(subMenuItem)
            }
        }

        // With 12 spans, the status menu uses span size 3, fitting its 4 items in one row, and the
        // sort menu uses 4, fitting its 3 items in one row.
        dropDownMenuContent.setSpanCount(12)
        dropDownMenuContent.setSpanLookUp(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (dropDownMenuHead.currentMenu == 0) 3 else 4
            }
        })
        // Spacing is built for 4 columns, and the override below then removes the outer left and
        // right offsets.
        dropDownMenuContent.setItemDecoration(object : GridSpacingItemDecoration(
            resources.getDimensionPixelSize(R.dimen.item_spacing),
            4
        ) {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = outRect.left  //始终只有3列或4列，去除两边间距
            }
        })
        // Nested scrolling is turned off only when the content list exists.
        if (dropDownMenuContent.recyclerView != null) {
            dropDownMenuContent.recyclerView.setNestedScrollingEnabled(false)
        }

        dropDownMenuHead.setup(dropDownMenuContent, menuItems, SubMenuAdapter())
        // Every sub-item tap reloads with the head index and the tapped sub-item index, for
        // example (1, 2) for the third sort option.
        dropDownMenuHead.setOnSubMenuItemClickListener(object : DropDownMenuHead.OnSubMenuItemClickListener {
            override fun onSubMenuItemClick(menuPosition: Int, subMenuPosition: Int) {
                presenter.setFilter(menuPosition, subMenuPosition)
            }
        })

        // Restyles head title i by taking child i of the menu container, so each title's text
        // color and size are set after setup has created the views.
        for (i in 0 until menuItems.size) {
            val container = dropDownMenuHead.findViewById<LinearLayout>(R.id.menu_container)
            val itemView = container?.getChildAt(i)
            val titleView = itemView?.findViewById<TextView>(R.id.menu)
            titleView?.setTextColor(
                ThemeUtils.getColor(
                    context,
                    R.color.music_contribute_header_text_color
                )
            )
            titleView?.textSize = 14f
        }
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    /**
     * A refresh clears data before appending, so refreshes replace the rows and load-more appends
     * to them.
     */
    override fun showPage(page: ContributionPage, refresh: Boolean) {
        refreshView.isRefreshing = false
        // For example, page 2 of 3 gives true, and page 3 of 3 gives false, which ends further
        // load-more requests.
        hasMore = page.pageNum < page.pages

        if (refresh) data.clear()
        val list = page.list
        // A null or empty page on refresh shows the empty view over the cleared list. On load-more
        // it returns and leaves the current rows as they are.
        if (list == null || list.isEmpty()) {
            if (refresh) {
                contributionAdapter.notifyDataSetChanged()
                emptyView.showEmpty(getString(R.string.music_contribution_empty))
            }
            return
        }
        data.addAll(list)
        emptyView.hideAnimated()
        contributionAdapter.notifyDataSetChanged()
    }

    override fun showDeleteError() {
        loadingDialog.dismiss()
        ToastUtils.show(context, "删除失败", Toast.LENGTH_SHORT)
    }

    /**
     * Removes the row at currentClickPosition with a remove animation and shows the empty view
     * once the last row is gone.
     */
    override fun showDeleteSuccess() {
        loadingDialog.dismiss()
        ToastUtils.show(context, "已删除", Toast.LENGTH_SHORT)
        data.removeAt(currentClickPosition)
        contributionAdapter.notifyItemRemoved(currentClickPosition)
        if (data.size == 0) {
            emptyView.showEmpty(getString(R.string.music_contribution_empty))
        }
    }

    /**
     * Stops the refresh spinner, redraws the current rows, and shows an error state whose retry
     * calls presenter.refresh().
     */
    override fun showError() {
        refreshView.isRefreshing = false
        emptyView.hideAnimated()
        contributionAdapter.notifyDataSetChanged()
        emptyView.showError(null, Runnable {
            presenter.refresh()
        })
    }

    /**
     * Reports the presenter's loading state to the load-more listener.
     */
    override fun isLoading(): Boolean {
        return presenter.isLoading()
    }

    override fun loadMore() {
        presenter.loadMore()
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun setPresenter(presenter: ContributeContract.Presenter?) {

    }

    /**
     * Inner class, so it reads the fragment's data list and handlers directly.
     */
    inner class ContributionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createContributionViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ContributionViewHolder.
            val contribution = data[position]
            (holder as ContributionViewHolder).bind(contribution)
        }

        /**
         * Listeners are attached once per holder and read getAdapterPosition at click time, so a
         * recycled holder acts on the row it currently shows.
         */
        fun createContributionViewHolder(parent: ViewGroup, viewType: Int): ContributionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.music_item_contribution,
                parent,
                false
            )
            val holder = ContributionViewHolder(view)
            holder.itemView.setOnClickListener {
                val position = holder.getAdapterPosition()
                // Ignores clicks while the holder has no adapter position, such as during a
                // removal.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val contribution = data[position]
                // Only status 2 rows react. They replace the player's queue with this single
                // source, passing -1 as the index, then open the detail page through the router.
                if (isVerifiedStatus(contribution.status)) {
                    val musicEnvironment = MusicContext.ensureTracker()
                    musicEnvironment.getRxPlayer().playList(listOf(MediaSourceUtils.fromContribution(contribution)), -1)
                    Router.getGlobal().withContext(context).getInstance<Any>(
                        "action://music/detail/-1?from=audiomanager"
                    )
                }
            }
            holder.moreView.setOnClickListener {
                // NO_POSITION is -1, so the check below covers it as well as indices past the end
                // of data.
                currentClickPosition = holder.getAdapterPosition()
                if (currentClickPosition < data.size && currentClickPosition != -1) {
                    showShareSheet(isVerifiedStatus(data[currentClickPosition].status))
                }
            }
            holder.errorView.setOnClickListener {
                val position = holder.getAdapterPosition()
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // Opens the error page with this row's review reason.
                PageOpener.open(context, ContributionErrorPager(data[position].reason), 0)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    /**
     * Status 2 rows get copy link, share and delete. All other rows get delete only. The ids must
     * match the cases in onMenuItemClick.
     */
    private fun showShareSheet(isVerified: Boolean) {
        val builder = MenuBuilder(context)
        if (isVerified) {
            builder.addItem(
                "copy_link",
                R.drawable.music_icon_sheet_link,
                "复制链接"
            )
            builder.addItem(
                "share",
                R.drawable.music_icon_sheet_share,
                "分享"
            )
        }
        builder.addItem(
            "delete",
            R.drawable.music_icon_sheet_delete,
            "删除"
        )

        val menuGroups = builder.groups
        ShareMenuBuilder.create(activity)
            .addMenus(menuGroups)
            .setMenuItemClickListenerDeprecated(this)
            .setScene("audioplay")
            .show()
    }

    /**
     * Returns true when an action is handled. A share with currentClickPosition at -1 falls
     * through to false.
     */
    override fun onMenuItemClick(menuItem: MenuItem2): Boolean {
        when (menuItem.id) {
            "share" -> if (currentClickPosition != -1) {
                // The contribution's category is wrapped in a SongCate because the share helper
                // takes it separately from the Song.
                val cateData = SongDetail.SongCate()
                cateData.cateInfo = data[currentClickPosition].category
                shareDelegate.shareSongPlain(toSong(data[currentClickPosition]), cateData)
                return true
            }
            "copy_link" -> {
                // The copied link is a fixed prefix followed by the contribution id.
                val link = "https://m.media.example/audio/au" + data[currentClickPosition].id
                val cb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("audio link", link)
                cb.primaryClip = mClipData
                ToastUtils.show(
                    activity,
                    getString(R.string.music_contribution_copy),
                    Toast.LENGTH_SHORT
                )
                return true
            }
            "delete" -> {
                // Delete asks for confirmation first. Cancel only dismisses, and confirm sends the
                // request for the id at currentClickPosition.
                AlertDialog.Builder(context!!)
                    .setMessage(getString(R.string.music_contribution_confirm_delete))
                    .setNegativeButton(getString(R.string.cancel), dismissDialogClickListener)
                    .setPositiveButton(
                        getString(R.string.music_dialog_cache_positive),
                        DialogInterface.OnClickListener { dialog, which ->
                            presenter.deleteContribution(data[currentClickPosition].id)
                            // The progress dialog stays up until the presenter answers with
                            // showDeleteSuccess or showDeleteError.
                            loadingDialog.show()
                            dialog.dismiss()
                        }).create()
                    .show()
                return true
            }
        }
        return false
    }

    /**
     * Holds the sub-item list handed over by the drop-down widget and reports 0 items until that
     * list is set.
     */
    class SubMenuAdapter : DropDownMenuAdapter<DropDownMenuItem>() {
        private var mSubMenuList: ArrayList<DropDownMenuItem>? = null

        override fun setSubMenuList(subMenuList: ArrayList<DropDownMenuItem>?) {
            mSubMenuList = subMenuList
        }

        override fun createSubMenuViewHolder(parent: ViewGroup?, viewType: Int): CallbackViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(
                R.layout.music_item_drop_down_submenu,
                parent,
                false
            )
            return SubMenuViewHolder(view, this)
        }

        override fun bindSubMenuViewHolder(holder: CallbackViewHolder?, position: Int, view: View?) {
            if (holder is SubMenuViewHolder) {
                // Assumes the list has been set before any bind, because getItemCount is 0 without
                // it.
                holder.bind(mSubMenuList?.get(position)!!)
            }
        }

        override fun getItemCount(): Int {
            return mSubMenuList?.size ?: 0
        }
    }

    /**
     * Tied to SubMenuAdapter through CallbackViewHolder and shows one sub-item.
     */
    class SubMenuViewHolder(root: View, adapter: SubMenuAdapter) : CallbackViewHolder(root, adapter) {
        private val nameView: TextView = itemView.findViewById(R.id.name)

        fun bind(menuItem: DropDownMenuItem) {
            nameView.text = menuItem.title
            // isSelected drives the selected styling of the sub-item name.
            nameView.isSelected = menuItem.selected
        }
    }

    /**
     * errorView and moreView are public so the adapter can attach click listeners to them.
     */
    class ContributionViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val mCoverView: SimpleDraweeView = itemView.findViewById(R.id.cover)
        private val mTitleView: TextView = itemView.findViewById(R.id.title)
        val errorView: TextView = itemView.findViewById(R.id.error)
        private val mVerifyingView: TextView = itemView.findViewById(R.id.verifying)
        private val mVerifiedView: View = itemView.findViewById(R.id.verified)
        private val mListenCountView: TextView = itemView.findViewById(R.id.tv_listen_count)
        private val mCommentCountView: TextView = itemView.findViewById(R.id.tv_comment_count)
        private val mFavoCountView: TextView = itemView.findViewById(R.id.tv_favo_count)
        val moreView: View = itemView.findViewById(R.id.more)

        /**
         * Status 1 shows the verifying label and 2 shows the verified mark. Any other value shows
         * errorView instead.
         */
        private val mNormalStatus = 1
        private val mPassedStatus = 2

        fun bind(contribution: ContributionPage.Contribution) {
            updateStatusViews(contribution.status)

            // Contributor rows get a collaboration tag added to the title.
            if (contribution.isContributor) {
                TextSpanHelper.setCollaborationTag(mTitleView, contribution.title, true)
            } else {
                mTitleView.text = contribution.title
            }
            // The reason text is written when a reason is present and cleared otherwise.
            if (contribution.reason != null) {
                errorView.text =
                    itemView.context.getString(R.string.music_contribution_error, contribution.reason)
            } else {
                errorView.text = null
            }
            val coverUrl = ImageUrlUtils.toMiddleImageUrl(itemView.context, contribution.coverUrl)
            ImageLoader.load(coverUrl, mCoverView)
            // Play, comment and favorite counts are written only for status 2.
            if (contribution.status == mPassedStatus) {
                mListenCountView.text = NumberFormatter.formatCount(contribution.playNum)
                mCommentCountView.text = NumberFormatter.formatCount(contribution.commentNum)
                mFavoCountView.text = NumberFormatter.formatCount(contribution.collectNum)
            }
        }

        private fun updateStatusViews(status: Int) {
            // errorView is hidden for statuses 1 and 2. For example, status 3 shows it, with the
            // verifying and verified views both gone.
            errorView.visibility = if (status == mNormalStatus || status == mPassedStatus) View.GONE else View.VISIBLE
            mVerifyingView.visibility = if (status == mNormalStatus) View.VISIBLE else View.GONE
            mVerifiedView.visibility = if (status == mPassedStatus) View.VISIBLE else View.GONE
        }
    }

    /**
     * Copies the fields sharing needs. mUpName comes from the account service and is null when no
     * account info is returned.
     */
    fun toSong(contribution: ContributionPage.Contribution): Song {
        val song = Song()
        song.mTitle = contribution.title
        song.mSId = contribution.id
        song.mCoverUrl = contribution.coverUrl
        song.mIntro = contribution.intro
        song.isOff = contribution.isOff
        song.mMId = contribution.mid
        // 取当前登录账号的名字
        song.mUpName = accountService.getAccountInfo()?.userName
        return song
    }

    /**
     * Uses the same status value as mPassedStatus, so it matches the verified mark shown in the
     * row.
     */
    fun isVerifiedStatus(status: Int): Boolean {
        return status == 2
    }
}
