/*
 * Fills a comic search result row with the cover image, badge, keyword-highlighted author and
 * title, and style text, and sets up two click targets. The read button prefers the item's
 * comicUrl and falls back to its uri. A click anywhere else on the row uses only uri. Both
 * handlers add the same spm id to the link before routing it and pass any exception to
 * ErrorReporter2. Each handler sends its card click report in a finally block, so the click is
 * reported even when no link opens or opening throws.
 */
package app.player

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.SearchUiUtils.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.search.SearchReporter
import com.bilibili.search.SearchRouter
import com.bilibili.search.SpmUri
import com.bilibili.search.api.SearchComicItem
import com.bilibili.search.result.holder.base.BaseFeedHolder

class ComicResultHolder(itemView: View) : BaseFeedHolder<SearchComicItem>(itemView) {
	companion object {
		fun create(parent: ViewGroup): ComicResultHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_item_search_result_comic, parent, false)
			return ComicResultHolder(view)
		}
	}

	private val cover: StaticImageView = itemView.findViewById(R.id.cover)

	private val author: TintTextView = itemView.findViewById(R.id.author)

	private val badge: TagView = itemView.findViewById(R.id.cover_badge)

	private val title: TintTextView = itemView.findViewById(R.id.title)

	private val readButton: TintTextView = itemView.findViewById(R.id.read_button)

	private val style: TintTextView = itemView.findViewById(R.id.style)

	init {
		readButton.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				try {
					var uri: Uri? = null
					// comicUrl wins whenever it has non-blank text. If comicUrl and uri are both
					// blank, uri stays null: nothing opens, but the click is still reported.
					if (data.comicUrl.isNullOrBlank()) {
						if (!data.uri.isNullOrBlank()) {
							uri = Uri.parse(data.uri)
						}
					} else {
						uri = Uri.parse(data.comicUrl)
					}
					uri?.let {
						val openUri = SpmUri.appendSpmid(it, "search.search-result.0.0")
						SearchRouter.openUri(readButton.context, openUri)
					}
				} catch (e: Exception) {
					ErrorReporter2.report(e)
				} finally {
					// This report passes "info" where the row click passes an empty string, so the
					// two kinds of click carry different values in that slot.
					SearchReporter.reportCardClick(
							data.keyword,
							data.trackId,
							data.linkType,
							data.param,
							"info",
							"",
							"",
							data.position.toString()
					)
				}
			}


		})
		itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				try {
					// A blank uri skips navigation silently, but the finally block below still
					// reports the click.
					if (!data.uri.isNullOrBlank()) {
						val openUri = SpmUri.appendSpmid(Uri.parse(data.uri), "search.search-result.0.0")
						SearchRouter.openUri(itemView.context, openUri)
					}
				} catch (e: Exception) {
					ErrorReporter2.report(e)
				} finally {
					SearchReporter.reportCardClick(
							data.keyword,
							data.trackId,
							data.linkType,
							data.param,
							"",
							"",
							"",
							data.position.toString()
					)
				}
			}

		})
	}

	override fun bind() {
		ImageLoader.getInstance().loadImage(data.cover, cover)
		badge.createTagParams().setText(data.badge).display(true)
		author.setTextOrHide(SearchTextUtils.applyKeywordHighlight(itemView.context, data.name))
		// Author and title go through keyword highlighting. Either view is hidden when its text is
		// null or blank.
		title.setTextOrHide(SearchTextUtils.applyKeywordHighlight(itemView.context, data.title))
		// Style is shown as is, without keyword highlighting.
		style.setTextOrHide(data.style)

	}
}
