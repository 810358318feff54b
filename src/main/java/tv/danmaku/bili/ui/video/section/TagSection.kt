/*
 * Shows a video's tags in one collapsible flow row. bindDetail copies the tag list and avid into a
 * TagState, which is the single item passed to TagViewHolder. The holder gives the tags to
 * TagAdapter, which builds one TextView per tag. A first tap on a tag goes to callback.onTagClick,
 * and a repeated tap opens a TagExpressDialogController dialog, but only for a logged-in user. The
 * section keeps the last holder it created, so removeTag can rebind it and clear can dismiss its
 * dialog.
 */
package tv.danmaku.bili.ui.video.section

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.StateListDrawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.RenderableSection
import app.player.VideoDetailView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.BiliVideoDetail.Tag
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.TagExpressDialogController
import tv.danmaku.bili.widget.ExpandableTagFlowLayout
import tv.danmaku.bili.widget.TagsView

/**
 * tag(标签) 区域
 */
class TagSection private constructor(private val callback: VideoDetailView) : RenderableSection() {

    private var tagState: TagState? = null
    // save viewHolder release resources
    private var viewHolder: TagViewHolder? = null

    override fun getCount5(): Int {
        // The test "!= false" gives 0 both when the state is null and when it has no tags, so only
        // a non-empty list yields a row.
        return if (tagState?.isEmpty() != false) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        // This must match the branch in createViewHolder, or no holder is built.
        return 4
    }

    override fun getItem2(position: Int): Any? {
        return tagState
    }

    fun bindDetail(detail: BiliVideoDetail?) {
        // A detail with null mTags leaves any earlier state untouched. Otherwise the existing
        // TagState is reused and holds the detail's own list object, so later removals change that
        // list.
        if (detail?.mTags != null) {
            if (tagState == null) tagState = TagState()
            tagState?.tags = detail.mTags
            tagState?.avid = detail.mAvid
        }
    }

    fun clear() {
        tagState?.tags = null
        tagState = null
        // Dismisses any tag dialog that the saved holder still has open.
        viewHolder?.release()
    }

    fun removeTag(tag: BiliVideoDetail.Tag) {
        tagState?.apply {
            // Rebinding the saved holder redraws it at once. Because the size has changed,
            // bindData tells the layout that the count changed.
            tags?.remove(tag)

            viewHolder?.bindData(this)
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        return when (viewType) {
            4 -> {
                // Only the most recently created holder is kept, and it is the only one that
                // removeTag and clear reach.
                viewHolder = TagViewHolder.create(parent, callback)
                viewHolder
            }
            else -> null
        }
    }

    class TagState {
        var tags: MutableList<Tag>? = null
        var avid: Long = 0

        /**
         * A null list counts as empty.
         */
        fun isEmpty() = tags?.isEmpty() ?: true
    }

    class TagViewHolder(itemView: View, private val callback: VideoDetailView?) : ViewHolderBase(itemView), TagExpressDialogController.TagExpressCallback, ExpandableTagFlowLayout.OnTagSelectedListener {

        private val layout: ExpandableTagFlowLayout = itemView.findViewById(AppResources.AppId.tags)
        private val adapter: TagAdapter = TagAdapter(this)

        private var tags: List<Tag>? = null
        private var selectedView: View? = null
        private var avid: Long = 0
        private var tagHelper: TagExpressDialogController? = null

        /**
         * Holds the adapter count from the previous bind, so the next bind can tell whether the
         * number of tags changed.
         */
        private var tagCount: Int = 0

        init {
            layout.setOnTagSelectedListener(this)
            this.layout.setTagSelectable(false)
            layout.setWeightDefault(0f)
            layout.setCollapseLines(1)
            layout.configure(true, true)
        }

        override fun bindData(data: Any?) {
            if (data is TagState) {
                // For example, going from 3 stored tags to a 2-tag list sets this to true, and
                // that flag is passed on to setAdapter.
                val countChanged = this.tagCount != (data.tags?.size ?: 0)
                this.tags = data.tags
                this.avid = data.avid

                adapter.setItems(tags)
                tagCount = adapter.count
                layout.setAdapter(adapter, countChanged)
            }
        }

        override fun onTagSelected(parent: ExpandableTagFlowLayout, view: View, position: Int) {
            // 标签点击跳转事件
            tags?.apply {
                // The position indexes the same list that was given to the adapter in bindData.
                callback?.onTagClick(this[position])
            }
        }

        override fun onTagSelectedAgain(parent: ExpandableTagFlowLayout, view: View, position: Int) {
            selectedView = view
            // For a user who is not logged in, only selectedView is recorded, and the tag is
            // neither selected nor shown in a dialog.
            if (LoginNavigator.isLoggedIn(itemView.context)) {
                view.isSelected = true
                // The dialog controller is created on first use and then reused for every later
                // tag.
                tagHelper ?: let {
                    tagHelper = TagExpressDialogController(itemView.context, this@TagViewHolder)
                }

                tags?.apply {
                    val tag = this[position]
                    tagHelper?.apply {
                        showTagDialog(tag, avid)
                    }
                }
            }
        }

        override fun onTagDeleted(tag: Tag) {
            callback?.onTagLongClick(tag)
        }

        /**
         * Undoes the selection made in onTagSelectedAgain once the dialog closes.
         */
        override fun onDismissed() {
            selectedView?.apply {
                isSelected = false
            }
        }

        fun release() {
            tagHelper?.dismissDialog()
        }

        companion object {
            fun create(parent: ViewGroup, callback: VideoDetailView): TagViewHolder {
                val context = parent.context
                val view = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_fragment_video_page_list_tags, parent, false)
                return TagViewHolder(view, callback)
            }
        }
    }

    class TagAdapter(private val holder: TagViewHolder) : TagsView.TagsAdapter<Tag>() {

        override fun toText(item: Tag): CharSequence {
            return item.name.orEmpty()
        }

        override fun createView(position: Int, parent: ViewGroup): TextView {
            val context: Context = parent.context
            val resources: Resources = parent.resources
            val textView = TintTextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(AppResources.DimenRes.text_size_body_secondary))
            textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
            // A null tag text becomes an empty string.
            var text: CharSequence = getTagText(position) ?: ""
            val tag: Tag? = getItemAt(position)
            textView.setBackgroundResource(AppResources.AppDrawable.selector_tag)
            // The activity icon and colours apply only to a tag at position 0 whose isActivity is
            // non-zero.
            if (tag != null && tag.isActivity != 0 && position == 0) {
                // 活动tag,位置0  需要显示icon
                val noraml: VectorDrawableCompat? = VectorDrawableCompat.create(resources, AppResources.AppDrawable.ic_activity_tag_normal, null)
                val selected: VectorDrawableCompat? = VectorDrawableCompat.create(resources, AppResources.AppDrawable.ic_activity_tag_selected, null)
                val drawable: StateListDrawable = StateListDrawable()
                // StateListDrawable uses the first state that matches, so the selected icon comes
                // first and the empty state set acts as the fallback.
                drawable.addState(intArrayOf(android.R.attr.state_selected), selected)
                drawable.addState(IntArray(0), noraml)
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                textView.setTextColor(resources.getColorStateList(AppResources.ColorRes2.selector_activity_tag))
                // Tags with the icon are cut to 18 characters and plain tags to 20. A 25-character
                // activity tag, for example, shows its first 18 characters followed by "...".
                text = if (text.length > 18) String.format("%s...", text.subSequence(0, 18)) else text
                textView.text = text
            } else {
                textView.setTextColor(resources.getColorStateList(AppResources.ColorRes2.selector_tag))
                text = if (text.length > 20) String.format("%s...", text.subSequence(0, 20)) else text
                textView.text = text
            }
            return textView
        }

    }

    companion object Factory {
        @JvmStatic
        fun create(callback: VideoDetailView): TagSection {
            return TagSection(callback)
        }
    }

}
