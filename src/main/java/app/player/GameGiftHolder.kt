/*
 * Renders a game card variant that can show a gift pack block, a notice, a badge and a tag, and
 * sends taps on the button, the gift block or the card to different links. The factory inflates
 * the layout, and each view field is looked up once at construction. Each field is nullable, so a
 * layout missing one of them is handled through safe calls. bindData2 runs after the base binding
 * has filled detail, and onClick reads detail again. Every tap ends in reportClick with the kind
 * button, gift or card.
 */
package app.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.section.RelatedVideoSection

class GameGiftHolder(itemView: View, private val section: Section2, private val callback: VideoActionListener?) :
    VideoDetailViewHolder(itemView), View.OnClickListener {

    companion object {
        @JvmField
        val factory = GameGiftFactory()
    }

    private val giftLayout: TableLayout? = itemView.findViewById(R.id.gift_layout)
    private val noticeLayout: LinearLayout? = itemView.findViewById(R.id.notice_layout)
    private val giftTitle: TintTextView? = itemView.findViewById(R.id.gift_title)
    private val noticeTitle: TintTextView? = itemView.findViewById(R.id.notice_title)
    private val noticeText: TintTextView? = itemView.findViewById(R.id.notice_text)
    private val tagLayout: LinearLayout? = itemView.findViewById(R.id.tag_layout)
    private val tags: TintTextView? = itemView.findViewById(R.id.tags)
    private val badge: TintTextView? = itemView.findViewById(R.id.badge)

    class GameGiftFactory {
        fun create(parent: ViewGroup, section: Section2, callback: VideoActionListener): GameGiftHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_app_list_item_video_detail_operation_game_v2, parent, false)
            return GameGiftHolder(root, section, callback)
        }
    }

    override fun bindListeners() {
        itemView.setOnClickListener(this)
        button?.setOnClickListener(this)
        giftLayout?.setOnClickListener(this)
    }

    override fun bindData2(data: Any?) {
        super.bindData2(data)
        // A notice needs both its title and desc to be non-blank. A gift needs a non-blank title
        // and a non-blank uri, because that uri is what a tap on the gift block opens.
        val hasNotice = detail?.mNotice?.title?.isNotBlank() == true &&
            detail?.mNotice?.desc?.isNotBlank() == true
        val hasGift = detail?.mPackInfo?.title?.isNotBlank() == true &&
            detail?.mPackInfo?.uri?.isNotBlank() == true
        if (hasGift) {
            giftTitle?.text = detail?.mPackInfo?.title
            giftLayout?.visibility = View.VISIBLE
        } else {
            giftLayout?.visibility = View.GONE
        }
        // The notice branch comes after the gift branch, so when both are present its GONE
        // overrides the VISIBLE set for the gift block just above.
        if (hasNotice) {
            noticeTitle?.text = detail?.mNotice?.title
            noticeText?.text = detail?.mNotice?.desc
            noticeLayout?.visibility = View.VISIBLE
            // A notice takes the place of the gift block
            giftLayout?.visibility = View.GONE
        } else {
            noticeLayout?.visibility = View.GONE
        }
        // When either block is shown, the tag row is right-aligned to the title, and otherwise to
        // the button. The rule is skipped if the row's layout params are not RelativeLayout
        // params.
        tagLayout?.let { tl ->
            (tl.layoutParams as? RelativeLayout.LayoutParams)?.addRule(
                RelativeLayout.ALIGN_RIGHT,
                if (hasNotice || hasGift) R.id.title else R.id.button
            )
        }

        if (detail?.mBadge.isNullOrBlank()) {
            badge?.visibility = View.GONE
        } else {
            badge?.text = detail!!.mBadge
            badge?.visibility = View.VISIBLE
        }

        if (detail?.tagName.isNullOrBlank()) {
            tagLayout?.visibility = View.GONE
            tags?.visibility = View.GONE
        } else {
            tags?.text = detail!!.tagName
            tagLayout?.visibility = View.VISIBLE
            tags?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // The view id decides the target. Any view other than the button and the gift block, such
        // as the item itself, opens the card's own uri.
        when (v.id) {
            R.id.button -> {
                openUrl(v.context, detail!!.mButton?.uri)
                reportClick("button")
            }
            R.id.gift_layout -> {
                openUrl(v.context, detail!!.mPackInfo?.uri)
                reportClick("gift")
            }
            else -> {
                openUrl(v.context, detail!!.mUri)
                reportClick("card")
            }
        }
    }

    /**
     * The index is resolved the same way as in the card holder. A failed cast or lookup is logged
     * and 0 is sent in its place.
     */
    private fun reportClick(type: String) {
        callback?.onVideoClick(
            detail!!, try {
                (section as RelatedVideoSection).toDetailIndex(position)
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                0
            }, "game", type
        )
    }
}
