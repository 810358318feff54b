/*
 * Shows a bottom-sheet menu of playlist actions chosen by a numeric type. The companion's
 * newInstance maps the type to one of several fixed OperateItem lists and stores it in the
 * fragment arguments under "itemList". onCreate reads that list back, and onCreateView hands it to
 * the inner ItemAdapter, which draws an icon and a text for each row. Tapping a row dismisses the
 * sheet and passes the row's action id to the OnItemClickListener set through
 * setItemClickListener.
 */
package com.bilibili.multitypeplayer.ui.playlistdetail

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import res.PlayListAppRes
import com.bilibili.multitypeplayer.api.OperateItem

class PlaylistDetailBottomSheet : BottomSheetDialogFragment() {

    private var recyclerView: RecyclerView? = null
    private var cancelView: TextView? = null
    /**
     * Rows to show. Stays empty when the fragment has no arguments; otherwise onCreate replaces it
     * with the list stored by newInstance.
     */
    private var itemList: ArrayList<OperateItem> = ArrayList()
    /**
     * Created together with the fragment, so a listener can be attached before onCreateView runs
     * or the sheet is shown.
     */
    private var adapter: ItemAdapter = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts from an empty list, so a fragment created without arguments shows no rows.
        itemList.clear()
        arguments?.let {
            itemList = it.getParcelableArrayList<OperateItem>("itemList") as ArrayList<OperateItem>
        }
    }

    /**
     * Only stores the listener on the adapter. It must be set before a row is tapped, because
     * clicks that arrive without a listener only dismiss the sheet.
     */
    fun setItemClickListener(listener: OnItemClickListener) {
        adapter.setListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(PlayListAppRes.layout.music_fragment_bottom_sheet_playlist_detail, container, false)
        val layoutManager = LinearLayoutManager(context)
        cancelView = view.findViewById(PlayListAppRes.id.tv_cancel)
        cancelView?.setOnClickListener {
            dismiss()
        }
        recyclerView = view.findViewById(PlayListAppRes.id.rv)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // The list is bound here rather than in onCreate, because the RecyclerView only exists
        // once the layout has been inflated.
        adapter.setItems(itemList)
        adapter.notifyDataSetChanged()
        return view
    }

    /**
     * super.show commits the fragment transaction. If that throws IllegalStateException, the call
     * returns quietly and nothing is shown.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {
            // the sheet is simply not shown
        }

    }

    companion object {
        /**
         * Each OperateItem holds an icon resource, a text resource and an action id. The id, not
         * the row's position, is what reaches the listener. For example, "edit medias" is row 1
         * here but reports 7.
         */
        private val allItems = arrayListOf(OperateItem(PlayListAppRes.drawable.music_icon_menu_edit, PlayListAppRes.string.music_play_list_bottom_edit_playlist, 1),
                OperateItem(PlayListAppRes.drawable.music_icon_manage_songlist, PlayListAppRes.string.music_play_list_bottom_edit_medias, 7),
                OperateItem(PlayListAppRes.drawable.music_icon_clear, PlayListAppRes.string.music_playlist_clear_offline, 8),
                OperateItem(PlayListAppRes.drawable.music_icon_sort_red, PlayListAppRes.string.music_play_list_bottom_sort, 3),
                OperateItem(PlayListAppRes.drawable.music_icon_menu_delete, PlayListAppRes.string.music_play_list_bottom_delete, 4),
                OperateItem(PlayListAppRes.drawable.music_icon_menu_report, PlayListAppRes.string.music_play_list_bottom_report, 5))

        private val ownerItems = arrayListOf(OperateItem(PlayListAppRes.drawable.music_icon_menu_edit, PlayListAppRes.string.music_play_list_bottom_edit_playlist, 1),
                OperateItem(PlayListAppRes.drawable.music_icon_manage_songlist, PlayListAppRes.string.music_play_list_bottom_edit_medias, 7),
                OperateItem(PlayListAppRes.drawable.music_icon_clear, PlayListAppRes.string.music_playlist_clear_offline, 8),
                OperateItem(PlayListAppRes.drawable.music_icon_sort_red, PlayListAppRes.string.music_play_list_bottom_sort, 3),
                OperateItem(PlayListAppRes.drawable.music_icon_menu_report, PlayListAppRes.string.music_play_list_bottom_report, 5))

        private var reportItems = arrayListOf(OperateItem(PlayListAppRes.drawable.music_icon_menu_report, PlayListAppRes.string.music_play_list_bottom_report, 5))

        private val cancelFavoriteItems = arrayListOf(OperateItem(PlayListAppRes.drawable.music_icon_menu_favorite, PlayListAppRes.string.music_play_list_bottom_cancel_fav, 6))

        private val favoriteCancelItems = arrayListOf(OperateItem(PlayListAppRes.drawable.music_icon_menu_favorite, PlayListAppRes.string.music_play_list_bottom_cancel_fav, 6))

        /**
         * Type 0 gives only the report row, 1 gives allItems, 2 gives ownerItems (allItems without
         * delete), and 3 and 4 each give the single cancel-favourite row. Any other type leaves
         * list as null.
         */
        fun newInstance(type: Int): PlaylistDetailBottomSheet {
            val fragment = PlaylistDetailBottomSheet()
            val args = Bundle()
            var list: ArrayList<OperateItem>? = null
            if (type == 0) {
                list = reportItems
            } else {
                if (type == 1) {
                    list = allItems
                } else if (type == 3) {
                    list = cancelFavoriteItems
                } else if (type == 4) {
                    list = favoriteCancelItems
                } else if (type == 2) {
                    list = ownerItems
                }
            }
            // Stored under the same "itemList" key that onCreate reads.
            args.putSerializable("itemList", list)
            fragment.arguments = args
            return fragment
        }
    }

    interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param view     点击的view
         * @param position 选择的item
         */
        fun onItemClick(view: View, position: Int)
    }


    /**
     * Inner class, so it can use the fragment's context and call dismissAllowingStateLoss from its
     * click handler.
     */
    inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var listener: OnItemClickListener? = null
        private var items: ArrayList<OperateItem> = ArrayList()

        /**
         * Keeps the caller's list object instead of copying it, then refreshes the whole view.
         */
        fun setItems(list: ArrayList<OperateItem>) {
            this.items = list
            notifyDataSetChanged()
        }

        fun setListener(listener: OnItemClickListener) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            return ItemViewHolder(LayoutInflater.from(context).inflate(PlayListAppRes.layout.music_item_playlist_bottom_sheet, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (holder is ItemViewHolder) {
                holder.getIconView()?.let {
                    // When the fragment has no context, the safe calls skip the icon and the row
                    // stays without an image.
                    it.setImageDrawable(context?.resources?.getDrawable(item.iconRes()))
                }
                holder.getTextView()?.let {
                    it.text = context?.resources?.getString(item.textRes())
                }
                holder.itemView.setOnClickListener {
                    // The sheet is dismissed before the listener runs, and
                    // dismissAllowingStateLoss still works after the activity has saved its state.
                    // The second argument is the item's actionId, so with ownerItems a tap on the
                    // report row at index 4 passes 5.
                    dismissAllowingStateLoss()
                    listener?.onItemClick(holder.itemView, item.actionId())
                }

            }
        }

        inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Either view is null if the row layout has no view with that id, which is why
             * onBindViewHolder uses safe calls.
             */
            private val iconView: ImageView? = view.findViewById(PlayListAppRes.id.iv_icon)
            private val textView: TextView? = view.findViewById(PlayListAppRes.id.tv_text)
            fun getIconView(): ImageView? {
                return iconView
            }

            fun getTextView(): TextView? {
                return textView
            }
        }
    }
}
