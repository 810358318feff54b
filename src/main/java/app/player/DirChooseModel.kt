/*
 * Base adapter that holds the browsing state: the current items, the depth level, the current
 * directory, the root list and a scroll position saved per level. openDirectory lists a directory,
 * drops hidden entries and unsupported files, sorts the rest, wraps them in DirItems and publishes
 * them. showRootItems resets to level 0 with a list supplied by the caller, and navigateUp undoes
 * one descent using currentDir and the saved positions. A scroll listener keeps
 * firstVisiblePosition and topOffset current, and subclasses store these when descending.
 * showRootItems must run first so rootItems is set, and currentDir must be set before navigateUp
 * is used above level 1.
 */
package app.player

import android.graphics.Point
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bilibili.studio.videoeditor.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

abstract class DirChooseModel(rv: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one row's file, which may be null, and marks whether the entry is a storage root.
     */
    class DirItem {
        var file: File? = null
        var storageRoot: Boolean = false
    }

    companion object {
        /**
         * Puts directories before files, then compares lowercased names. For example, directory
         * "b" comes before file "A.png", and "a.jpg" comes before "B.png".
         */
        object FileNameComparator : Comparator<File> {
            override fun compare(f1: File, f2: File): Int {
                if (f1.isDirectory && f2.isFile) {
                    return -1
                }
                if (f1.isFile && f2.isDirectory) {
                    return 1
                }
                return f1.name.toLowerCase(Locale.getDefault()).compareTo(f2.name.toLowerCase(Locale.getDefault()))
            }
        }
    }
    interface DirSelectListener {
        fun onLevelChanged(level: Int)
    }

    // level代表当前目录层级, 0代表最顶层, 不断往下进一级,自增相应的值
    var level = 0

    /**
     * View-type codes: 0 for directories, 1 for everything else.
     */
    val dirViewType = 0
    private val fileViewType = 1
    private var rootItems: List<DirItem> = listOf()
    var items: List<DirItem> = ArrayList()
        private set
    val thumbSize = VideoUtils.dpToPx(70)
    /**
     * The date pattern comes from a string resource and uses the default locale.
     */
    val timeFormat = SimpleDateFormat(rv.context.getString(R.string.bili_editor_dir_time_fmt))
    val internalStorageTitle = rv.context.getString(R.string.bili_editor_inter_storage)
    // 支持的文件后缀
    var supportedExtensions = arrayOf<String>()
    var listener: DirSelectListener? = null

    lateinit var currentDir: File

    // 记录目录层级对应的位置信息
    val scrollPositions = HashMap<Int, Point>()
    /**
     * Updated on every scroll: the adapter position of the first attached child and its top edge
     * in pixels, which is negative when that child is partly scrolled off.
     */
    var firstVisiblePosition = 0
    var topOffset = 0
    var layoutManager: LinearLayoutManager? = null

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The layout manager is fetched on the first scroll, when it is already attached.
                // It must be a LinearLayoutManager.
                if (layoutManager == null) {
                    layoutManager = rv.layoutManager as LinearLayoutManager?
                }
                val firstView = layoutManager!!.getChildAt(0)
                if (firstView != null) {
                    topOffset = firstView.top
                    firstVisiblePosition = layoutManager!!.getPosition(firstView)
                }

            }
        })
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Every item must have a file. A file that no longer exists reports isDirectory false and
        // gets the file layout.
        return if (items[position].file!!.isDirectory) {
            dirViewType
        } else {
            fileViewType
        }
    }

    fun setItems(items: List<DirItem>) {
        // An empty input is replaced by a new empty list, and the whole list is then redrawn.
        this.items = if (items.isEmpty()) listOf() else items
        notifyDataSetChanged()
    }

    fun showRootItems(ancestors: List<DirItem>) {
        // Resets the depth but keeps the saved scroll positions, which are overwritten on the next
        // descent.
        level = 0
        rootItems = ancestors
        items = rootItems
        notifyDataSetChanged()
    }

    fun navigateUp() {
        // Decrementing first makes the lookup hit the position saved when this level was left.
        level--
        val offset = scrollPositions[level]
        if (offset != null) {
            layoutManager?.scrollToPositionWithOffset(offset.x, offset.y)
        }
        // Level 0 re-shows the stored root list. Deeper levels list the parent of currentDir,
        // which also makes that parent the new currentDir. A null parent leaves the items
        // unchanged.
        if (level == 0) {
            showRootItems(rootItems)
        } else {
            val parent = currentDir.parentFile
            openDirectory(parent)
        }
        listener?.onLevelChanged(level)
    }

    fun openDirectory(directory: File?) {
        if (directory == null) {
            return
        }
        currentDir = directory
        // Names starting with "." are rejected, directories are always kept, and files are kept
        // only on an extension match. An empty supportedExtensions keeps no files. If listFiles
        // returns null, the result is an empty array.
        val files = directory.listFiles { file ->
            val accepted = if (file.name.startsWith(".")) {
                false
            } else if (file.isDirectory) {
                true
            } else {
                supportedExtensions.any {
                    file.absolutePath.toLowerCase(Locale.getDefault()).endsWith(it)
                }
            }
            return@listFiles accepted
        } ?: arrayOf<File>()
        val sortedList = files.toMutableList()
        sortedList.sortWith(FileNameComparator)
        val directories = ArrayList<DirChooseModel.DirItem>()
        for (file in sortedList) {
            val item = DirChooseModel.DirItem()
            item.file = file
            directories.add(item)
        }
        // Replaces the items and triggers notifyDataSetChanged.
        this@DirChooseModel.setItems(directories)
    }
}
