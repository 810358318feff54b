/*
 * Lets the user pick lyric lines over a blurred song background, then copy them as text or open an
 * image-sharing page with them. The fields lyricRows, initialPosition and the song details must be
 * set before the view is created, and LyricsSelectPager saves and restores them across recreation.
 * The selection is a list of row indices in selectedArray, shared by the adapter, the two action
 * buttons and the initial scroll. Each tap toggles an index, rebinds that row and re-enables or
 * disables both buttons.
 */
package com.bilibili.music.app.ui.lyrics

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.player.NetworkMonitor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import app.player.PageAnnotation
import app.player.PageOpener
import common.R
import app.player.StatusBarUtils
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.base.utils.ImageUrlUtils
import app.player.ToastUtils
import com.bilibili.music.app.ui.view.lyrics.LrcRow
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

@PageAnnotation(value = "LyricsSelect")
class LyricsSelectFragment : KFCToolbarFragment() {

    /**
     * Resolved on first access through view!!, so these view properties must only be read after
     * onCreateContentView has returned a view.
     */
    private val recyclerViewLazy = lazy { view!!.findViewById<RecyclerView>(R.id.recyclerview) }
    val recyclerView: RecyclerView
            get() = recyclerViewLazy.value

    private val generateImgViewLazy = lazy { view!!.findViewById<TextView>(R.id.generate_img) }
    val generateImgView: TextView
            get() = generateImgViewLazy.value

    private val copyViewLazy = lazy { view!!.findViewById<TextView>(R.id.copy) }
    val copyView: TextView
            get() = copyViewLazy.value

    private val backgroundViewLazy = lazy { view!!.findViewById<SimpleDraweeView>(R.id.background) }
    val backgroundView: SimpleDraweeView
            get() = backgroundViewLazy.value

    /**
     * Indices stored in selectedArray refer to positions in this list, so it must not be reordered
     * while a selection exists.
     */
    @JvmField
    var lyricRows: ArrayList<LrcRow> = arrayListOf()
    /**
     * A negative value means nothing is preselected and no scroll is attempted.
     */
    @JvmField
    var initialPosition: Int = 0
    /**
     * Holds selected row indices in tap order, with no duplicates because a tap removes an index
     * that is already present.
     */
    private val selectedArrayLazy = lazy { ArrayList<Int>() }
    val selectedArray: ArrayList<Int>
            get() = selectedArrayLazy.value

    @JvmField
    var backgroundUrl: String = ""
    @JvmField
    var songTitle: String = ""
    @JvmField
    var artistName: String = ""
    @JvmField
    var uploaderName: String = ""
    @JvmField
    var lyricSource: String = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        setFitsSystemWindows(false)
        setStatusBarMode(StatusBarMode.IMMERSIVE)
        applyStatusBarMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only runs when the fragment is recreated; a first creation relies on the fields set by
        // the caller.
        savedInstanceState?.let { LyricsSelectPager.restoreInstance(this, it) }
    }

    override fun onResume() {
        super.onResume()
        DataStatistics.getInstance().reportEvent("shareLyric_did_appear")
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.music_fragment_lyrics_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backColor = ContextCompat.getColor(context!!, R.color.black_alpha15)
        StatusBarUtils.applyStatusBarTint(activity!!, backColor)
        titleView.setTextColor(ContextCompat.getColor(context!!, R.color.daynight_color_text_body_primary))
        setTitle(getString(R.string.music_title_select_lrc))

        // Preselects the line the caller opened on, so both buttons start enabled.
        if (initialPosition >= 0) {
            selectedArray.add(initialPosition)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)

        loadBackgroundImage()
        // Must run after the initial selection is added, otherwise the buttons would start
        // disabled even though a line is preselected.
        updateButtonStates()

        val lyricsAdapter = LyricsAdapter()
        recyclerView.adapter = lyricsAdapter
        lyricsAdapter.notifyDataSetChanged()

        copyView.setOnClickListener {
            DataStatistics.getInstance().reportEvent("shareLyric_click_copy")
            copySelectedLyrics()
        }

        generateImgView.setOnClickListener {
            DataStatistics.getInstance().reportEvent("shareLyric_click_creatImg")
            val networkType = NetworkMonitor.getInstance().isOnlineNetwork()
            // When offline, no page is opened and a failure toast is shown instead.
            if (networkType) {
                val lyric_List = arrayListOf<String>()
                // Walks rows in lyric order rather than selection order, so lines tapped as 5,
                // then 2 are passed in the order 2, 5.
                for (i in lyricRows.indices) {
                    if (selectedArray.contains(i)) {
                        lyric_List.add(lyricRows[i].content)
                    }
                }
                PageOpener.open(context, LyricImgPager(backgroundUrl, lyric_List, songTitle, artistName, uploaderName, lyricSource), -1)
            } else {
                ToastUtils.show(context, getString(R.string.music_lrc_share_failed), Toast.LENGTH_SHORT)
            }
        }

        // Bring the initially selected line towards the middle when it starts below the visible area
        recyclerView.post {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition()
            if (initialPosition >= lastVisiblePos) {
                val targetPos = Math.min(lyricsAdapter.itemCount - 1, initialPosition + (lastVisiblePos - firstVisiblePos) / 2)
                recyclerView.scrollToPosition(targetPos)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreInstance in onCreate to keep the fields across recreation.
        LyricsSelectPager.saveInstance(this, outState)
    }

    private fun loadBackgroundImage() {
        // Only URLs starting with "http" are rewritten by ImageUrlUtils; other URIs, such as local
        // ones, are loaded as given.
        val imageRequest: ImageRequest = if (backgroundUrl.startsWith("http")) {
            val smallBackgroundUrl = ImageUrlUtils.toXLargeImageUrl(context!!, backgroundUrl)
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(smallBackgroundUrl))
                .setPostprocessor(IterativeBoxBlurPostProcessor(2, 50))
                .build()
        } else {
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(backgroundUrl))
                .setPostprocessor(IterativeBoxBlurPostProcessor(2, 50))
                .build()
        }

        backgroundView.setController(
            Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(backgroundView.getController())
                .build()
        )
    }

    private fun updateButtonStates() {
        // Called on setup and after every tap, so an empty selection disables both actions.
        val hasSelection = selectedArray.size != 0
        copyView.setEnabled(hasSelection)
        generateImgView.setEnabled(hasSelection)
    }

    private fun copySelectedLyrics() {
        val list = mutableListOf<LrcRow>()
        // Collects selected rows in lyric order, not in tap order.
        lyricRows.forEachIndexed { index, lrcRow ->
            if (selectedArray.contains(index)) {
                list.add(lrcRow)
            }
        }
        var lyricText = ""
        for (row in list) {
            // Each line is followed by one space, so the copied text ends with a trailing space;
            // with no rows the clip is empty.
            lyricText += row.content + " "
        }
        // The cast fails if the fragment is detached, because activity is then null.
        val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.primaryClip = ClipData.newPlainText("audio link", lyricText)
        ToastUtils.show(activity, getString(R.string.music_lrc_copy_success), Toast.LENGTH_SHORT)
    }

    inner class LyricsAdapter : RecyclerView.Adapter<LyricViewHolder>() {
        override fun getItemCount(): Int = lyricRows.size

        override fun onBindViewHolder(holder: LyricViewHolder, position: Int) {
            holder.lyricText.text = lyricRows[position].content
            // INVISIBLE rather than GONE keeps the icon's space, so text does not shift when a row
            // is toggled.
            holder.selectIcon.visibility = if (selectedArray.contains(position)) View.VISIBLE else View.INVISIBLE
            holder.lyricText.isSelected = selectedArray.contains(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyricViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.music_item_lyric, parent, false)
            val holder = LyricViewHolder(view)
            holder.itemView.setOnClickListener {
                // Reads the position at click time, not at creation, because holders are recycled
                // across rows; NO_POSITION is skipped while the row is being removed or laid out.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (selectedArray.contains(position)) {
                        // On an ArrayList of Int, Kotlin's remove takes an element, so this
                        // removes the index value itself, not the entry at that slot.
                        selectedArray.remove(position)
                    } else {
                        selectedArray.add(position)
                    }
                    // Rebinds only the tapped row to update its icon and selected state.
                    notifyItemChanged(position)
                    updateButtonStates()
                }
            }
            return holder
        }
    }

    /**
     * Looks up both child views once per inflated row, so that binding does not repeat
     * findViewById.
     */
    class LyricViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectIcon: TintImageView = itemView.findViewById(R.id.iv_select)
        val lyricText: TintTextView = itemView.findViewById(R.id.tv_lyric)
    }
}
