/*
 * Shows a file browser in a RecyclerView, with one row layout for directories and another for
 * files, listing only image files that match the supported image extensions. Rows are built from
 * the items held by DirChooseModel. Tapping a directory row saves the scroll position for the
 * current level, goes one level deeper and opens that directory through the model. It then reports
 * the new level to listener. Tapping a file row passes its File to listener2. At level 0 the rows
 * come from showRootItems, and a storage-root entry is titled with the internal storage label.
 */
package app.player

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.studio.videoeditor.R
import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaConstants
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import java.util.Date

class DirChooseAdapter(rv: RecyclerView) : DirChooseModel(rv) {
    var listener2: DirChooseCallback? = null

    init {
        // This must be set before the first openDirectory call, since the listing keeps only files
        // whose lowercased absolute path ends with one of these extensions.
        supportedExtensions = MediaConstants.SUPPORTED_IMAGE_FILE_EXTENSION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType comes from getItemViewType: directories get dirViewType (0), and every
        // other entry gets the file layout.
        return if (viewType == dirViewType) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_editor_img_item_pick_dir, parent, false)
            DirViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_editor_img_item_pick_file, parent, false)
            return FileViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val add = items[position]
        if (holder is DirViewHolder) {
            holder.bind(add)
        } else if (holder is FileViewHolder) {
            holder.bind(add)
        }
    }

    inner class DirViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val timeView: TextView = itemView.findViewById(R.id.tv_time)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION while a layout change is pending, so such a click is
            // ignored.
            val index = adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                // The position is stored under the level being left, before level++, so that
                // navigateUp, which decrements first, finds it. For example, at level 0 scrolled
                // to item 12 with top -30, the map gets 0 -> (12, -30), and going back up restores
                // 12 with offset -30.
                scrollPositions[level] = Point(firstVisiblePosition, topOffset)
                val item = items[index]
                // The level is raised before the directory is listed, so listener sees the depth
                // that matches the new items.
                level++
                openDirectory(item.file)
                listener?.onLevelChanged(level)
            }
        }

        fun bind(item: DirItem) {
            // Root entries flagged storageRoot show the fixed internal-storage title instead of a
            // folder name. Both branches need a non-null file.
            if (level == 0) {
                if (item.storageRoot) {
                    titleView.text = internalStorageTitle
                } else {
                    titleView.text = item.file!!.name
                }
                timeView.text = timeFormat.format(Date(item.file!!.lastModified()))
            } else {
                titleView.text = item.file!!.name
                timeView.text = timeFormat.format(Date(item.file!!.lastModified()))
            }
        }
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val thumbView: SimpleDraweeView = itemView.findViewById(R.id.iv)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val timeView: TextView = itemView.findViewById(R.id.tv_time)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val index = adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                // Throws if the tapped item carries no file.
                listener2?.onFileSelected(items[index].file!!)
            }
        }

        fun bind(item: DirItem) {
            val file = item.file
            // A null file gives an empty title and a time formatted from 0 ms.
            titleView.text = file?.name
            timeView.text = timeFormat.format(Date(file?.lastModified() ?: 0))
            // The thumbnail is requested as a square of thumbSize pixels (70dp), so the decode is
            // scaled to the row size.
            ImageLoader.getInstance().loadFile(file, thumbView, ResizeOptions(thumbSize, thumbSize))
        }
    }
}
