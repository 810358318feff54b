/*
 * Binds a BiliVideoDetail into a list item: cover, title, rating, reserve text and an action
 * button whose text loads asynchronously. bindData runs bindData2 and then bindListeners, which
 * subclasses override to attach handlers. openUrl lets them open links, adding sourceFrom=2 to
 * game URLs. Each view is looked up as nullable, so a layout lacking one simply skips that part.
 * GameCardCallback checks that the holder still carries the same mParam before showing text,
 * because the holder may have been rebound meanwhile.
 */
package app.player

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.bilibili.biligame.helper.GameCardHelper
import com.bilibili.commons.StringUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.BiliRouter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.performance.PlayerTracerProvider
import tv.danmaku.bili.ui.video.section.RelatedVideoSection
import app.player.RecyclerAdapterBase.ViewHolderBase
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar

open class VideoDetailViewHolder(itemView: View) : ViewHolderBase(itemView) {

    private val cover = itemView.findViewById(R.id.cover) as ScalableImageView?

    private val title = itemView.findViewById(R.id.title) as TintTextView?

    private val ratingBar = itemView.findViewById(R.id.rating) as ReviewRatingBar?

    private val scoreText = itemView.findViewById(R.id.score) as TintTextView?

    private val reserveText = itemView.findViewById(R.id.reserve) as TintTextView?

    protected val button = itemView.findViewById(R.id.button) as TintTextView?

    private val ratingLayout = itemView.findViewById(R.id.rating_layout) as LinearLayout?

    protected var detail: BiliVideoDetail? = null
        private set

    override fun bindData(o: Any?) {
        bindData2(o)
        bindListeners()
    }

    protected open fun bindData2(o: Any?) {
        // Null or non-detail input returns at once, leaving the previous binding and detail in
        // place.
        val detail = o as? BiliVideoDetail ?: return
        this.detail = detail as BiliVideoDetail?

        cover?.run {
            // With no tracer, the image loads without a listener.
            val tracer = PlayerTracerProvider.getTracer(context)
            ImageLoader.getInstance().loadImageWithListener(
                    detail.mCover,
                    this,
                    tracer?.getImageLoadingListener())

            RelatedVideoSection.applyThemeAlpha(this)
        }
        title?.text = detail.mTitle

        // Hide the rating bar unless the score is positive
        ratingLayout?.run {
            // The whole block is skipped when there is no rating layout. A rating of 8.5 is passed
            // to the string resource as the text "8.5".
            if (detail.mRating > 0) {
                ratingBar?.visibility = View.VISIBLE
                scoreText?.visibility = View.VISIBLE
                ratingBar?.rating = detail.mRating
                scoreText?.text = itemView.context
                        .getString(R.string.video_detail_recommend_game_score, detail.mRating.toString() + "")
            } else {
                ratingBar?.visibility = View.GONE
                scoreText?.visibility = View.GONE
            }
        }

        reserveText?.run {
            // Null or empty reserve text hides the view.
            if (!TextUtils.isEmpty(detail.mReserve)) {
                visibility = View.VISIBLE
                text = detail.mReserve
            } else {
                visibility = View.GONE
            }
        }

        button?.run {
            // Hidden first, the button becomes visible only when the callback returns matching,
            // non-empty text. With an empty mParam it stays hidden.
            visibility = View.GONE
            if (!StringUtils.isEmpty(detail.mParam)) {
                GameCardHelper.getInstance(itemView.context)
                        .loadCardText(detail.mParam ?: "", GameCardCallback(this, this@VideoDetailViewHolder))
            }
        }
    }

    protected open fun bindListeners() {}

    protected fun openUrl(context: Context, uri: String?) {
        // Null or empty input opens nothing.
        if (!TextUtils.isEmpty(uri)) {
            val url = Uri.parse(uri)

            // 游戏相关 url 统一携带 "sourceFrom=2" 参数，其他跳转不携带参数
            if (isGameUrl(url)) {
                // The parameter is added to the query string, extending an existing one or
                // starting one, and stays ahead of any fragment.
                BiliRouter.open(context, url.buildUpon().appendQueryParameter("sourceFrom", "2").build())
            } else {
                BiliRouter.open(context, Uri.parse(uri))
            }
        }
    }

    private fun isGameUrl(uri: Uri): Boolean {
        var isGame = false
        if (uri.scheme == "http" || uri.scheme == "https") {
            if (uri.host != null && uri.host!!.endsWith("biligame.com")) {
                isGame = true
            }
        } else if (uri.scheme == "bilibili") {
            if (uri.host == "game_center") {
                isGame = true
            }
        }
        return isGame
    }

    /**
     * detail is set before loadCardText is called, so it is non-null here. If the holder has been
     * rebound to a detail with a different mParam, or the text is empty, the button is hidden.
     */
    internal class GameCardCallback(private val textView: TintTextView, private val holder: VideoDetailViewHolder) : GameCardHelper.ResultCallback {
        override fun onTextReady(url: String?, text: String) {
            if (holder.detail!!.mParam == url && !StringUtils.isEmpty(text)) {
                textView.visibility = View.VISIBLE
                textView.text = text
            } else {
                textView.visibility = View.GONE
            }
        }
    }
}
