/*
 * Drives the emoticon settings list, laid out as up to three sections in order: a mall entry, a
 * header plus the user's added packages, and a header plus the packages not yet added. updateData
 * fills the package lists. addPackage and removePackage move packages between those lists by
 * toggling each package's added flag, then call refresh. setEditMode switches the added section
 * onto a working copy, mSortList, and hides the other two sections. While editing, onItemMove
 * reorders that copy, and leaving edit mode copies the order back into the user list. View holders
 * read the adapter's edit flag through a weak reference and send clicks to
 * EmoticonSettingActivity.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import common.R
import app.player.RecyclerAdapterBase
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.StableIdSection
import app.player.ThemeUtils
import com.bilibili.app.comm.emoticon.helper.EmoticonImageHelper
import com.bilibili.app.comm.emoticon.helper.EmoticonReporter
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonSettingsData
import com.bilibili.lib.image.ScalableImageView
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * 设置主页面列表adapter
 */
class EmoticonChooseAdapter(private val mContext: Context) : RecyclerAdapterBase<ViewHolderBase>() {

    /**
     * All packages from the last updateData, and the source from which the not-added list is
     * rebuilt; it is kept when new data has none.
     */
    private var mAllPackages: List<EmoticonPackage> = ArrayList()
    /**
     * Packages the user has added, in display order; the same list object is handed to the added
     * section, so changes here show after refresh.
     */
    private var mUserPackages: MutableList<EmoticonPackage> = mutableListOf()
    /**
     * Rebuilt from mAllPackages on update and on removal, and shared with the not-added section.
     */
    private val mNotAddedPackages = ArrayList<EmoticonPackage>()
    /**
     * Working copy of mUserPackages while editing; drag moves reorder only this list until edit
     * mode ends.
     */
    private val mSortList = ArrayList<EmoticonPackage>()
    private val mMallSection = MallSection()
    private val mAddedSection = AddedPackageSection(mContext)
    private val mNotAddedSection = NotAddedPackageSection(mContext)
    /**
     * Read by PackageViewHolder.bindData to choose between the drag handle and the action button.
     */
    private var mEditing = false
    private var mDragStartListener: OnDragStartListener? = null

    /**
     * Section order fixes the row order: mall first, then added, then not added. setEditMode
     * restores this order by reinserting the mall at index 0.
     */
    init {
        appendSection(mMallSection)
        appendSection(mAddedSection)
        appendSection(mNotAddedSection)
    }

    /**
     * True when the edited order differs from the saved one, either because the sizes differ or
     * because any index holds a different id. Example: user [a,b,c] and sort [a,c,b] give true at
     * index 1, while equal lists give false. An empty sort list against a non-empty user list also
     * gives true.
     */
    val contents: Boolean
        get() {
            if (mSortList.size == mUserPackages.size) {
                val size = mUserPackages!!.size
                for (i in 0 until size) {
                    if (!TextUtils.equals(mUserPackages!![i].id, mSortList[i].id)) {
                        return true
                    }
                }
                return false
            }
            return true
        }

    /**
     * Returns the live sort list rather than a copy, so callers see later drag moves.
     */
    val header: List<EmoticonPackage>
        get() = mSortList

    /**
     * Types 1 and 2 come from PackageSection and type 3 from TYPE_MALL; any other type falls back
     * to a package row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolderBase {
        return when (type) {
            PackageSection.TYPE_HEADER -> HeaderViewHolder.create(parent)
            PackageSection.TYPE_CONTENT -> PackageViewHolder.create(parent, WeakReference(this), mDragStartListener)
            TYPE_MALL -> MallViewHolder.create(parent)
            else -> PackageViewHolder.create(parent, WeakReference(this), mDragStartListener)
        }
    }

    /**
     * A null list in the new data leaves the previous list in place.
     */
    fun updateData(data: EmoticonSettingsData) {
        if (data?.userPackages != null) {
            mUserPackages = data?.userPackages!!
        }
        mAddedSection.setContents(mUserPackages)
        if (data?.allPackages != null) {
            mAllPackages = data?.allPackages!!
        }
        // Not-added rows are the packages that have flags with isAdded false; packages without
        // flags are left out of this list.
        mNotAddedPackages.clear()

        for (ep in mAllPackages) {
            if (ep.flags != null && !ep.flags!!.isAdded) {
                mNotAddedPackages.add(ep)
            }
        }
        mNotAddedSection.setContents(mNotAddedPackages)
        mMallSection.setMall(data?.mall)
        // Clearing the static flag lets MallViewHolder report the mall as shown once more after
        // each data load.
        sDirty = false
        refresh()
    }

    /**
     * Looks the package up in mAllPackages by id; unknown ids and packages without flags are
     * ignored.
     */
    fun addPackage(packageId: String) {
        val ep = findPackage(mAllPackages, packageId)
        if (ep == null || ep!!.flags == null) {
            return
        }
        mNotAddedPackages.remove(ep)
        ep!!.flags!!.isAdded = true
        // Appends to the end of the user list, but skips the append when the id is already
        // present, so a repeated call adds no duplicate row.
        if (findPackage(mUserPackages, packageId) == null) {
            mUserPackages.add(ep)
        }
        refresh()
    }

    /**
     * Linear scan that returns the first package whose id equals packageId, or null when none
     * matches or the list is empty.
     */
    private fun findPackage(packages: List<EmoticonPackage>,
                             packageId: String): EmoticonPackage? {
        for (ep in packages) {
            if (packageId == ep.id) {
                return ep
            }
        }
        return null
    }

    /**
     * Only packages that are in the user list and have flags can be removed; others are ignored.
     */
    fun removePackage(packageId: String) {
        val ep = findPackage(mUserPackages, packageId)
        if (ep == null || ep!!.flags == null) {
            return
        }
        mUserPackages.remove(ep)

        // The not-added list is rebuilt rather than appended to, so the removed package takes its
        // place in mAllPackages order. Example: with all [a,b,c] and only b not added, removing a
        // gives [a,b], not [b,a].
        mNotAddedPackages.clear()
        for (e in mAllPackages) {
            if (e.flags != null && (packageId == e.id || !e.flags!!.isAdded)) {
                e.flags!!.isAdded = false
                mNotAddedPackages.add(e)
            }
        }
        refresh()
    }

    /**
     * Passing true enters editing. Passing false leaves it, and isNull then chooses whether the
     * edited order is dropped (the sort list is cleared) or saved into mUserPackages.
     */
    fun setEditMode(set: Boolean, isNull: Boolean) {
        mEditing = set
        if (mEditing) {
            // Works on a copy, so drag moves leave the saved order untouched until editing ends.
            mSortList.clear()
            mSortList.addAll(mUserPackages)
            mAddedSection.setContents(mSortList)
            // Only the added section stays visible, so its header is adapter position 0, which
            // onItemMove assumes.
            removeSection(mMallSection)
            removeSection(mNotAddedSection)
        } else {
            if (isNull) {
                mSortList.clear()
            } else if (mSortList.size > 0) {
                // Cleared and refilled in place because the same list object is shared with the
                // added section.
                mUserPackages?.clear()
                mUserPackages!!.addAll(mSortList)
            }
            mAddedSection.setContents(mUserPackages)
            // The mall goes back to index 0 and the not-added section to the end, restoring the
            // order set up in init.
            addSection(0, mMallSection)
            appendSection(mNotAddedSection)
        }
        refresh()
    }

    /**
     * Adapter positions are shifted by one because the added section's header sits at position 0
     * in edit mode. Example: fromPosition 2 and toPosition 3 swap mSortList[1] and mSortList[2].
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        val from = fromPosition - 1
        val to = toPosition - 1
        // Moves onto the header, moves past the end, and moves onto a package whose isCanBeSorted
        // is false are rejected.
        if (fromPosition < 1 || toPosition < 1 || mSortList.size <= from || mSortList.size <= to
                || !mSortList[to].isCanBeSorted || !mSortList[to].isCanBeSorted) {
            return
        }
        // Swaps the two entries, then tells the RecyclerView the row moved, so the list and the
        // view stay in step.
        Collections.swap(mSortList, from, to)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Must be set before view holders are created, because onCreateViewHolder passes the current
     * listener into each PackageViewHolder.
     */
    fun setDragStartListener(dragStartListener: OnDragStartListener) {
        mDragStartListener = dragStartListener
    }

    /**
     * Called when the user presses a package's sort handle, with the holder and its adapter
     * position.
     */
    interface OnDragStartListener {
        fun onDragStart(holder: PackageViewHolder, pos: Int)
    }

    /**
     * Shows a section title; data that is not a String leaves the previous text in place.
     */
    private class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
        private val mTitle: TextView

        init {
            mTitle = itemView.findViewById(R.id.title)
        }

        override fun bindData(data: Any) {
            if (data is String) {
                mTitle.setText(data as String?)
            }
        }

        companion object {
            fun create(parent: ViewGroup): HeaderViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.emoticon_layout_list_item_emoticon_header, parent, false)
                return HeaderViewHolder(itemView)
            }
        }
    }

    /**
     * Holds the adapter only weakly, so bindData does nothing once the adapter is gone. The drag
     * listener is fixed when the holder is created.
     */
    class PackageViewHolder(itemView: View, private val mAdapterRef: WeakReference<EmoticonChooseAdapter>, private val mDragStartListener: OnDragStartListener?)
        : ViewHolderBase(itemView), View.OnClickListener, View.OnTouchListener {
        private var mPackage: EmoticonPackage? = null
        private var mImage: ScalableImageView
        private var mTitle: TextView
        private var mButton: TextView
        private var mSortImage: ImageView

        init {
            mImage = itemView.findViewById(R.id.image1)
            mTitle = itemView.findViewById(R.id.title)
            mButton = itemView.findViewById(R.id.button)
            mSortImage = itemView.findViewById(R.id.image_sort)
            mButton.setOnClickListener(this)
            mSortImage.setOnTouchListener(this)
        }

        /**
         * Chooses the row's controls from the edit flag and from the package's flags and type.
         * While editing, the action button is hidden and the sort handle shows only for sortable
         * packages.
         */
        override fun bindData(data: Any) {
            if (data !is EmoticonPackage) {
                return
            }

            val context = itemView.context
            val adapter = mAdapterRef.get()
            if (context == null || adapter == null) {
                return
            }
            mPackage = data
            if (mPackage != null) {
                val url = mPackage!!.url
                EmoticonImageHelper.loadThumb(url, mImage, mPackage!!.size)
                mTitle.text = mPackage?.name

                if (adapter.mEditing) {
                    mButton.visibility = View.GONE
                    if (mPackage!!.isCanBeSorted) {
                        mSortImage.visibility = View.VISIBLE
                    } else {
                        mSortImage.visibility = View.GONE
                    }
                    itemView.isClickable = false
                } else {
                    // Each bind outside edit mode sets the row's click listener; onClick acts on
                    // the row only when the tapped view's id is list_item.
                    itemView.setOnClickListener(this)

                    mButton.visibility = View.VISIBLE
                    mSortImage.visibility = View.GONE
                    if (mPackage!!.flags == null) {
                        return
                    }
                    val flags = mPackage!!.flags
                    // For a package not yet added: type 2 without access shows the big-VIP label,
                    // type 3 without access shows the pay label, and anything else shows the add
                    // label.
                    if (!flags!!.isAdded) {
                        if (mPackage!!.type == 2 && flags!!.noAccess) {
                            mButton.text = context.getString(R.string.emoticon_setting_big_vip)
                            mButton.setTextColor(ThemeUtils.getColor(context, R.color.daynight_color_theme_pink))
                            mButton.setBackgroundResource(R.drawable.emoticon_selector_stroke_pink_corner_4)
                        } else if (mPackage!!.type == 3 && flags!!.noAccess) {
                            mButton.text = context.getString(R.string.emoticon_setting_pay)
                            mButton.setBackgroundResource(R.drawable.emoticon_shape_pay_emoticon_btn)
                            mButton.setTextColor(ThemeUtils.getColor(context, R.color.emoticon_notice_text))
                        } else {
                            mButton.text = context.getString(R.string.emoticon_setting_add)
                            mButton.setBackgroundResource(R.drawable.emoticon_selector_stroke_pink_corner_4)
                            mButton.setTextColor(ThemeUtils.getColor(context, R.color.daynight_color_theme_pink))
                        }

                    } else {
                        // An added package that is neither removable nor addable gets no button.
                        if (!mPackage!!.isCanBeRemove && !mPackage!!.isCanBeAdd) {
                            mButton.visibility = View.GONE
                            return
                        }
                        mButton.text = context.getString(R.string.emoticon_setting_remove)
                        mButton.setBackgroundResource(R.drawable.emoticon_selector_stroke_pink_corner_4)
                        mButton.setTextColor(ThemeUtils.getColor(context, R.color.daynight_color_theme_pink))
                    }
                }
            }
        }


        /**
         * Does nothing unless the view's context is EmoticonSettingActivity. Row taps buy type 3
         * packages and open the details page for other types.
         */
        override fun onClick(v: View) {
            val context = v.context
            val activity = if (context is EmoticonSettingActivity) context else null
            if (activity == null) {
                return
            }
            val id = v.id
            if (mPackage == null) {
                return
            }
            val packageId = mPackage!!.id
            if (id == R.id.list_item) {
                if (mPackage!!.flags == null) {
                    return
                }
                if (mPackage!!.type == 3) {
                    activity!!.buyPackage(mPackage!!)
                } else {
                    activity!!.openPackageDetail(mPackage!!.id)
                }
            } else if (id == R.id.button) {
                if (mPackage!!.flags == null) {
                    return
                }
                // For a package not yet added, type 2 without access opens the VIP dialog and type
                // 3 without access starts a purchase; every other case adds the package through
                // the activity. Added packages are removed instead.
                if (!mPackage!!.flags!!.isAdded) {
                    if (mPackage!!.type == 2) {
                        if (mPackage!!.flags!!.noAccess) {
                            activity!!.showVipDialog()
                            return
                        }
                    } else if (mPackage!!.type == 3) {
                        if (mPackage!!.flags!!.noAccess) {
                            activity!!.buyPackage(mPackage!!)
                            return
                        }
                    }
                    activity!!.addPackage(packageId!!)
                } else {
                    activity?.removePackage(packageId!!)
                }
            }
        }

        /**
         * Only ACTION_DOWN on the sort handle starts a drag and consumes the event; other actions
         * return false so they pass on.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                mDragStartListener?.onDragStart(this, adapterPosition)
                return true
            }
            return false
        }

        companion object {
            fun create(parent: ViewGroup, reference: WeakReference<EmoticonChooseAdapter>, listener: OnDragStartListener?): PackageViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.emoticon_layout_list_item_emoticon_choose, parent, false)
                return PackageViewHolder(itemView, reference, listener)
            }
        }
    }

    /**
     * Shows the mall entry row and sends taps to the activity's openUrl.
     */
    private class MallViewHolder(itemView: View) : ViewHolderBase(itemView), View.OnClickListener {
        private val mEnterText: TextView
        private val mEnterView: View

        init {
            mEnterText = itemView.findViewById(R.id.enter_text)
            mEnterView = itemView.findViewById(R.id.enter)
        }

        /**
         * Binds only when the data is a Mall with a non-empty title and url; otherwise the view
         * keeps its previous state.
         */
        override fun bindData(data: Any?) {
            if (data is EmoticonSettingsData.Mall && !TextUtils.isEmpty(data!!.title) && !TextUtils.isEmpty(data!!.url)) {
                mEnterView.visibility = View.VISIBLE
                mEnterText.text = data!!.title
                // The Mall is kept in the view's tag so onClick can read its url.
                mEnterView.tag = data
                mEnterView.setOnClickListener(this)


                // The static dirty flag limits the show report to once per data load, across all
                // rows and adapter instances, until updateData clears it.
                if (!isDirty) {
                    EmoticonReporter.reportSuitmallShow()
                    setDirty(true)
                }
            }
        }

        /**
         * Reports a click on the enter view even when the tag holds no Mall; the url is opened
         * only when it does.
         */
        override fun onClick(v: View?) {
            val context = v?.context
            val activity = if (context is EmoticonSettingActivity) context else null
            if (activity == null || v == null) {
                return
            }
            val id = v.id
            if (id == R.id.enter) {
                if (v.tag is EmoticonSettingsData.Mall) {
                    activity.openUrl((v.tag as EmoticonSettingsData.Mall).url)
                }
                EmoticonReporter.reportSuitmallClick()
            }
        }

        companion object {
            fun create(parent: ViewGroup): MallViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.emoticon_layout_list_item_suit_mall, parent, false)
                return MallViewHolder(view)
            }
        }
    }

    /**
     * Exposes the mall as a single row or as no row, depending on its data.
     */
    private class MallSection : StableIdSection() {
        private var mMall: EmoticonSettingsData.Mall? = null

        fun setMall(mall: EmoticonSettingsData.Mall?) {
            mMall = mall
        }

        /**
         * The count is 1 only for a non-null mall with a non-empty url and title, which matches
         * the check in MallViewHolder.bindData.
         */
        override fun getCount5(): Int {
            if (mMall != null && !TextUtils.isEmpty(mMall?.url) && !TextUtils.isEmpty(mMall?.title)) {
                return 1
            }
            return 0
        }

        /**
         * Ignores the index, since the section has at most one row.
         */
        override fun getItem2(i: Int): Any? {
            return mMall
        }

        override fun getItemViewType(position: Int): Int {
            return TYPE_MALL
        }
    }

    /**
     * Lays out a header at local position 0 followed by the contents, and returns mHeaderType or
     * mContentType according to the local position.
     */
    private abstract class PackageSection<Header, Content>
    (private var mHeader: Header?, contents: List<Content>?, private var mHeaderType: Int, private var mContentType: Int) : StableIdSection() {
        private var mContents: MutableList<Content>? = null

        init {
            // The given list is cast, not copied; null becomes a new empty list.
            mContents = (contents as MutableList<Content>?) ?: ArrayList()
        }

        fun getHeader(): Header? {
            return mHeader
        }

        fun getContents(): MutableList<Content>? {
            return mContents
        }

        /**
         * Stores the caller's list itself, so later changes to that list show in this section
         * after refresh.
         */
        fun setContents(contents: MutableList<Content>?) {
            mContents = contents
        }

        override fun getItemViewType(position: Int): Int {
            return if (toLocalPosition(position) < 1) mHeaderType else mContentType
        }

        companion object {
            /**
             * These values differ from TYPE_MALL (3), so onCreateViewHolder can tell all three row
             * kinds apart.
             */
            const val TYPE_HEADER = 1
            const val TYPE_CONTENT = 2
        }
    }

    private class AddedPackageSection(context: Context) : PackageSection<String, EmoticonPackage>(context.getString(R.string.emoticon_setting_added_emoticon), null, PackageSection.TYPE_HEADER, PackageSection.TYPE_CONTENT) {

        /**
         * Local position 0 is the header, and local position n maps to contents[n - 1].
         */
        override fun getItem2(i: Int): Any? {
            val position = toLocalPosition(i)
            return if (position < 1) {
                getHeader()
            } else getContents()!![position - 1]
        }

        /**
         * An empty section shows nothing, not even its header; otherwise it adds one row for the
         * header. Example: 3 packages give a count of 4.
         */
        override fun getCount5(): Int {
            return if (getContents() == null || getContents()!!.size == 0) 0 else getContents()!!.size + 1
        }
    }

    private class NotAddedPackageSection(context: Context) : PackageSection<String, EmoticonPackage>(context.getString(R.string.emoticon_setting_not_add_emoticon), null, PackageSection.TYPE_HEADER, PackageSection.TYPE_CONTENT) {

        /**
         * Uses the same mapping as the added section: the header at local 0, and package n - 1 at
         * local n.
         */
        override fun getItem2(i: Int): Any? {
            val position = toLocalPosition(i)
            return if (position < 1) {
                getHeader()
            } else getContents()!![position - 1]
        }

        /**
         * Hidden when empty; otherwise the count is the list size plus one for the header.
         */
        override fun getCount5(): Int {
            return if (getContents() == null || getContents()!!.size == 0) 0 else getContents()!!.size + 1
        }
    }

    companion object {
        private const val TYPE_MALL = 3
        /**
         * Lives in the companion object, so a single flag is shared by every adapter instance.
         */
        private var sDirty = false


        /**
         * Set by MallViewHolder after it reports the mall as shown, and cleared by updateData.
         */
        fun setDirty(dirty: Boolean) {
            sDirty = dirty
        }

        val isDirty: Boolean
            get() = sDirty
    }
}
