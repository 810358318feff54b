/*
 * Shows a single list row with a card of up to three recommended uppers for a video detail page,
 * and keeps it in step with follow actions. The host calls setVideoDetail, the row's view holder
 * is created, and then loadUppers requests recommendations for the video owner. A response with at
 * least three items fills the pool allUppers, picks the visible set shownUppers, and animates the
 * row open. The change button rotates the visible set, while following a card swaps in an
 * unfollowed upper from the pool with an animation. Follow changes for uppers not on screen are
 * kept in dirtyFollows and applied when those uppers are next picked.
 */
package tv.danmaku.bili.ui.video.section

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.player.ScreenUtils2
import app.player.FollowHelper
import app.player.LongSparseArray2
import app.player.RecyclerAdapterBase
import app.player.RenderableSection
import app.player.ToastUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.model.OfficialVerify
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory
import com.bilibili.relation.widget.FollowButton
import kotlin.jvm.JvmStatic
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.BiliRouter
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoDetailFragment
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.RecommendUpperInfo
import tv.danmaku.bili.ui.video.api.RecommendUpperInfo.Item
import tv.danmaku.bili.ui.video.api.VideoApiService
import tv.danmaku.bili.ui.video.helper.LoginNavigator as LoginChecker
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.utils.AccountUtils
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout

/**
 * Built only through create. It occupies exactly one adapter row of view type 10 and carries no
 * item data of its own.
 */
class UpperRecommendSection private constructor(private val fragment: VideoDetailFragment) :
    RenderableSection() {
    private var upperViewHolder: UpperViewHolder? = null
    /**
     * Set after a successful load and cleared by closeSection. It stops repeated requests and
     * gates changeUppers and updateFollowState.
     */
    private var loaded = false
    private var videoDetail: BiliVideoDetail? = null

    /**
     * The pool of uppers not on screen. fillShownUppers and pickReplacement move items between
     * this list and shownUppers, so an item picked for display is removed from the pool.
     */
    private var allUppers: MutableList<Item>? = null
    private var shownUppers: MutableList<Item>? = null

    private var apiService: VideoApiService? = null
    private var recommendParam: String? = null
    /**
     * Keyed by uid. Holds follow states reported by updateFollowState for uppers that were not
     * visible at the time; fillShownUppers applies each entry once and then deletes it.
     */
    private val dirtyFollows = LongSparseArray2<Boolean>()

    /**
     * Results are dropped when the host is gone, and errors are ignored. A reply with fewer than
     * three items leaves the section unloaded and the row at height 0.
     */
    private val uppersCallback = object : ApiCallback<RecommendUpperInfo>() {
        public override fun shouldIgnore(): Boolean {
            return isHostGone
        }

        public override fun onSuccess(info: RecommendUpperInfo?) {
            val items = info?.mItems
            if (info != null && items != null && items.size >= 3 && !isHostGone && !loaded) {
                recommendParam = info.mParam
                allUppers = items
                // Cleared so that fillShownUppers does not push a stale visible set back into the
                // new pool.
                shownUppers = null
                val shown = ArrayList<Item>(3)
                fillShownUppers(shown)
                upperViewHolder?.showUppers(shown)
                upperViewHolder?.expand()
                upperViewHolder?.setTitle(info.mTitle)
                loaded = true
                VideoReporter.reportRecommendShow(recommendParam, userId, videoAid, shownParams)
            }
        }

        public override fun onError(t: Throwable) {
        }
    }

    /**
     * True when the fragment has no activity, the activity is finishing, or the fragment manager
     * is missing or destroyed. Loading, closing, reporting and follow callbacks all check it.
     */
    private val isHostGone: Boolean
        get() {
            val activity = fragment.activity
            val fragmentManager = fragment.fragmentManager
            return activity == null || activity.isFinishing || fragmentManager == null || fragmentManager.isDestroyed
        }

    override fun getCount5(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 10
    }

    /**
     * The holder's bindData ignores its argument, so null is enough.
     */
    override fun getItem2(position: Int): Any? {
        return null
    }

    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerAdapterBase.ViewHolderBase? {
        // Only view type 10 is handled; any other type yields null.
        if (viewType != 10) {
            return null
        }
        // Kept because loadUppers refuses to run until the holder exists, and the callbacks draw
        // through it.
        upperViewHolder = UpperViewHolder.Creator.createHolder(parent, this)
        return upperViewHolder
    }

    fun setVideoDetail(video: BiliVideoDetail) {
        videoDetail = video
    }

    /**
     * Does nothing once loaded, before the holder or the video detail exist, or after the host is
     * gone. The request sends the account access key (an empty string when it is null) and the
     * owner mid as vmid.
     */
    fun loadUppers() {
        val detail = videoDetail
        if (!loaded && upperViewHolder != null && !isHostGone && detail != null) {
            // Created lazily on the first load and reused afterwards.
            if (apiService == null) {
                apiService = ServiceFactory.create(VideoApiService::class.java)
            }
            val params = HashMap<String, String>(2)
            params.put("access_key", BiliAccount.get(fragment.context).accessKey ?: "")
            params.put("vmid", VideoDetailUtils.getOwnerMid(detail).toString())
            apiService!!.getRecommendUppers(params).enqueue(uppersCallback)
        }
    }

    /**
     * Collapses the row with an animation and clears loaded so a later loadUppers can fetch again.
     * The lists stay as they are until the next successful response replaces them.
     */
    fun closeSection() {
        if (loaded && upperViewHolder != null && !isHostGone) {
            upperViewHolder?.collapse()
            loaded = false
            VideoReporter.reportRecommendClose(recommendParam, userId, videoAid, shownParams)
        }
    }

    /**
     * Matches an item by comparing mParam with the decimal uid; for example, uid 42 matches mParam
     * "42". A visible match is updated in place and redrawn only if its state actually changed.
     * Otherwise the state is remembered in dirtyFollows for when that upper is next picked from
     * the pool.
     */
    fun updateFollowState(uid: Long, isFollowed: Boolean) {
        if (loaded) {
            var found = false
            var changed = false
            for (item in shownUppers!!) {
                if (TextUtils.equals(item.mParam, uid.toString())) {
                    changed = item.isFollowed != isFollowed
                    item.isFollowed = isFollowed
                    found = true
                    break
                }
            }
            if (!found) {
                dirtyFollows.put(uid, isFollowed)
            }
            if (changed) {
                upperViewHolder?.showUppers(shownUppers)
            }
        }
    }

    /**
     * Handler for the change button. With a non-empty pool the visible set is rotated. If no
     * unfollowed upper was found the toast appears, but the rotated set is still shown. An empty
     * pool only produces the toast and a report with no shown params.
     */
    private fun changeUppers() {
        if (loaded) {
            if (allUppers != null && !allUppers!!.isEmpty()) {
                val shown = ArrayList<Item>(3)
                val noMore = fillShownUppers(shown)
                if (noMore) {
                    ToastUtils.showShort(fragment.context, R.string.no_more_recommend_uppers)
                }
                VideoReporter.reportRecommendChange(recommendParam, userId, videoAid, shownParams)
                upperViewHolder?.showUppers(shown)
            } else {
                ToastUtils.showShort(fragment.context, R.string.no_more_recommend_uppers)
                VideoReporter.reportRecommendChange(recommendParam, userId, videoAid, "")
            }
        }
    }

    /**
     * "0" when the host is gone, so no account lookup runs without a context.
     */
    private val userId: String
        get() = if (isHostGone) "0" else BiliAccount.get(fragment.context).mid.toString()

    /**
     * Built from getOwnerMid of the current detail, the same value that loadUppers sends as vmid.
     */
    private val videoAid: String
        get() = VideoDetailUtils.getOwnerMid(videoDetail).toString()

    /**
     * Comma-joined mParam values of the visible uppers, skipping null params; for example,
     * "1","2","3" gives "1,2,3". It is empty when nothing is shown.
     */
    private val shownParams: String
        get() {
            val shown = shownUppers
            if (shown != null) {
                var shownParams = ""
                var size = shown.size
                for (i in 0 until size) {
                    val upper = shown[i]
                    if (upper.mParam != null) {
                        shownParams += if (i > 0) "," + upper.mParam else upper.mParam
                    }
                }
                return shownParams
            }
            return ""
        }

    /**
     * Called after a card's upper was followed, with that card's slot index. When the pool has no
     * unfollowed upper, a toast is posted on the row view instead of changing the card.
     */
    private fun replaceUpper(index: Int, item: Item) {
        VideoReporter.reportUpperFollow(recommendParam, userId, videoAid, item.mParam)
        val replacement = pickReplacement(item)
        if (replacement == null) {
            upperViewHolder!!.itemView.post {
                ToastUtils.showShort(
                    fragment.context,
                    R.string.no_more_recommend_uppers
                )
            }
        } else {
            upperViewHolder?.insertUpper(index, replacement)
        }
    }

    /**
     * Takes the first unfollowed upper in pool order. The followed upper goes to the end of the
     * pool, and the newcomer is appended to shownUppers.
     */
    private fun pickReplacement(toReplace: Item): Item? {
        var selected: Item? = null
        for (up in allUppers!!) {
            if (!up.isFollowed) {
                selected = up
                break
            }
        }
        if (selected != null) {
            // toReplace属于焦点移出的位置已经关注了，所以作为备胎；selected属于焦点上
            shownUppers?.remove(toReplace)
            shownUppers?.add(selected)
            allUppers?.remove(selected)
            allUppers?.add(toReplace)
        }
        return selected//替换者不存在说明无可替换
    }

    /**
     * Needs a non-null allUppers. It fills shown with up to three uppers and returns true when no
     * unfollowed upper could be picked. For example, with pool [A,B,C,D] where B and D are
     * followed, the first pass picks A and C and the second pass adds B, giving [A,C,B] and false.
     */
    private fun fillShownUppers(shown: MutableList<Item>): Boolean {
        var noMore = true
        val size = allUppers!!.size
        // 往空出来的位置填充没关注的up主
        var i = 0
        // Runs two passes over the pool. The first takes unfollowed uppers and the second takes
        // followed ones. Because each pass takes only one kind, no upper is added twice.
        while (shown.size < 3 && i < size * 2) {
            if (i < size) {
                // 顺次将没有关注的取出来试试
                val extra = allUppers!![i]
                // An unparsable mParam leaves the key at 0 for the dirtyFollows lookup.
                var param: Long = 0
                try {
                    param = java.lang.Long.parseLong(extra.mParam)
                } catch (e: NumberFormatException) {
                }

                // The pending state overrides the item's own flag and is consumed, so a later scan
                // does not apply it again.
                val index = dirtyFollows.indexOfKey(param)
                if (index >= 0) {
                    extra.isFollowed = dirtyFollows.valueAt(index)
                    dirtyFollows.removeAt(index)
                }
                if (!extra.isFollowed) {
                    shown.add(extra)
                    noMore = false
                }
            } else {
                // 第一轮没找到时，就不管是或不是关注的，只要有就填上
                val extra = allUppers!![i - size]
                if (extra.isFollowed) {
                    shown.add(extra)
                }
            }
            i++
        }
        // 展示不足3个时，从上次展示的up主里补齐
        val shownSize = shown.size
        // Runs when the pool supplied only one or two uppers. For example, with pool [D,E] and
        // previous set [A,B,C] all unfollowed, the result is [D,E,A]; the pool then becomes [B,C].
        if (shownSize in 1..2) {
            val shownLen = shownUppers!!.size
            var j = 0
            while (shown.size < 3 && j < shownLen * 2) {
                if (j < shownLen) {
                    val extra = shownUppers!![j]
                    if (!extra.isFollowed) {
                        shown.add(extra)
                        noMore = false
                    }
                } else {
                    val extra = shownUppers!![j - shownLen]
                    if (extra.isFollowed) {
                        shown.add(extra)
                    }
                }
                j++
            }
            // Reused uppers are taken out of the old set so that they are not returned to the pool
            // below.
            shownUppers!!.removeAll(shown)
        }
        if (shownUppers != null) {
            // Old visible uppers that were not reused go back into the pool before the new set is
            // removed from it.
            allUppers!!.addAll(shownUppers!!)
        }
        shownUppers = shown
        allUppers!!.removeAll(shownUppers!!)
        return noMore
    }

    /**
     * Owns the row view: a title, close and change buttons, and a horizontal container of up to
     * three upper cards.
     */
    class UpperViewHolder(private val section: UpperRecommendSection, itemView: View) :
        RecyclerAdapterBase.ViewHolderBase(itemView) {
        private val titleView: TextView
        private val upperContainer: LinearLayout
        /**
         * Follows the card slots; each card's tag is its index here, which the follow callback
         * uses as the slot to replace.
         */
        private val upperViews = ArrayList<View>(3)
        /**
         * Equal card width: the screen width minus the row's horizontal padding and two gaps,
         * divided by three. For example, (1080 - 32 - 24) / 3 = 341 px.
         */
        private val upperWidth: Int
        /**
         * Together with clicking, this ignores further card taps for 500 ms after a tap.
         */
        private val resetClickRunnable = Runnable { clicking = false }
        /**
         * Measured on the first expand and reused by every later expand and collapse.
         */
        private var expandedHeight: Int = 0
        private var clicking = false

        init {
            upperContainer = itemView.findViewById(R.id.ll_ups_container) as LinearLayout
            titleView = itemView.findViewById(R.id.tv_title) as TextView
            itemView.findViewById<View>(R.id.iv_recommend_close).setOnClickListener {
                section.closeSection()
            }
            itemView.findViewById<View>(R.id.tv_recommend_change).setOnClickListener {
                section.changeUppers()
            }
            val spacing = itemSpacing
            val paddingH = itemView.paddingRight + itemView.paddingLeft
            upperWidth = (ScreenUtils2.getScreenWidth(itemView.context) - paddingH - spacing * 2) / 3
            // The row starts at height 0 so it stays hidden until expand animates it open.
            itemView.layoutParams.height = 0
        }

        fun setTitle(title: CharSequence) {
            titleView.text = title
        }

        public override fun bindData(obj: Any?) {}

        /**
         * Rebuilds every card from scratch. A null or empty list keeps the old cards, and at most
         * three are drawn, each tagged with its slot index.
         */
        fun showUppers(shown: List<Item>?) {
            if (shown != null && !shown.isEmpty()) {
                upperContainer.removeAllViews()
                upperViews.clear()
                val showSize = if (shown.size > 3) 3 else shown.size
                for (i in 0 until showSize) {
                    val upper = LayoutInflater.from(upperContainer.context).inflate(
                        R.layout.bili_app_fragment_video_page_list_recommend_item,
                        upperContainer,
                        false
                    )
                    val layoutParams =
                        upper.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = upperWidth
                    if (i > 0) {
                        layoutParams.leftMargin = UpperViewHolder.itemSpacing
                    }
                    upper.setTag(i)
                    upperContainer.addView(upper)
                    upperViews.add(upper)
                    bindUpperView(shown[i], upper)
                }
            }
        }

        /**
         * Ignores indexes outside 0..2. An existing card fades out over 300 ms, is rebound to the
         * new upper, and then scales back from 0 to 1 over another 300 ms. Otherwise a new card is
         * inflated at that index and scaled in.
         */
        fun insertUpper(index: Int, item: Item?) {
            if (index < 3 && index >= 0 && item != null) {
                val prev = upperViews[index]
                if (prev != null) {
                    val fadeout = ValueAnimator.ofFloat(1.0f, 0f)
                    fadeout.addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        prev.alpha = value
                        prev.invalidate(prev.left, prev.top, prev.right, prev.bottom)
                    }
                    fadeout.addListener(object : AnimatorListenerAdapter() {
                        public override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            bindUpperView(item, prev)
                            // Alpha is restored before the scale-in because the fade-out left the
                            // card transparent.
                            prev.alpha = 1.0f
                            prev.scaleX = 0f
                            val fadein = ValueAnimator.ofFloat(0f, 1f)
                            fadein.addUpdateListener { animation ->
                                val value = animation.animatedValue as Float
                                prev.scaleX = value
                                prev.scaleY = value
                                prev.invalidate(prev.left, prev.top, prev.right, prev.bottom)
                            }
                            fadein.duration = 300
                            fadein.start()
                        }
                    })
                    fadeout.duration = 300
                    fadeout.start()
                } else {
                    val container = upperContainer
                    val upper = LayoutInflater.from(container.context).inflate(
                        R.layout.bili_app_fragment_video_page_list_recommend_item,
                        container,
                        false
                    )
                    val layoutParams =
                        upper.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = upperWidth
                    if (upperViews.size > 0) {
                        layoutParams.leftMargin = UpperViewHolder.itemSpacing
                    }
                    container.addView(upper)
                    upperViews.add(index, upper)
                    bindUpperView(item, upper)
                    val fadein = ValueAnimator.ofFloat(0f, 1f)
                    fadein.addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        upper.scaleX = value
                        upper.scaleY = value
                        upper.invalidate(upper.left, upper.top, upper.right, upper.bottom)
                    }
                    fadein.duration = 300
                    fadein.start()
                }
            }
        }

        /**
         * An mOfficialIcon of 19 gives a pink name and, when logged out, a fixed badge image.
         * Otherwise the badge comes from OfficialVerify, whose type is 0 for icon 16, 1 for icon
         * 17 and -1 for anything else.
         */
        private fun bindUpperView(upperInfo: Item, upperView: View) {
            val nameView = upperView.findViewById(R.id.tv_nick_name) as TextView
            val desView = upperView.findViewById(R.id.tv_reason) as TextView
            val avatarWidget =
                upperView.findViewById(R.id.vfl_avatar) as VerifyAvatarFrameLayout
            val followButton = upperView.findViewById(R.id.follow) as FollowButton
            nameView.text = upperInfo.mTitle
            val colorId =
                if (upperInfo.mOfficialIcon == 19) R.color.pink else R.color.theme_color_text_primary
            nameView.setTextColor(ContextCompat.getColor(upperView.context, colorId))
            desView.text = upperInfo.mDesc
            avatarWidget.displayAvatar(
                upperInfo.mCover,
                R.drawable.ic_recommend_avatar,
                R.drawable.ic_recommend_avatar
            )
            val verify = OfficialVerify()
            if (upperInfo.mOfficialIcon.toInt() == 16) {
                verify.type = 0
            } else if (upperInfo.mOfficialIcon.toInt() == 17) {
                verify.type = 1
            } else {
                verify.type = -1
            }
            if (upperInfo.mOfficialIcon.toInt() == 19 && !LoginChecker.isLoggedIn(upperView.context)) {
                avatarWidget.setVerifyImg(R.drawable.ic_vip_v_16)
                avatarWidget.setVerifyImgSize(VerifyAvatarFrameLayout.VSize.LARGE)
            } else {
                avatarWidget.setVerify(verify, VerifyAvatarFrameLayout.VSize.LARGE)
            }
            // A tap opens the upper with request code 10, with the fragment as the result target.
            // The id falls back to 0 when mParam is not a number, and the fragment's spm id falls
            // back to 6. The tap is then reported.
            upperView.setOnClickListener { v ->
                if (!clicking) {
                    clicking = true
                    v.postDelayed(resetClickRunnable, 500)
                    var param: Long = 0
                    try {
                        param = java.lang.Long.parseLong(upperInfo.mParam)
                    } catch (e: NumberFormatException) {
                    }

                    BiliRouter.startForResult(
                        v.context,
                        section.fragment,
                        10,
                        param,
                        upperInfo.mTitle,
                        AccountUtils.parseIntOrDefault(
                            section.fragment.spmIdValue,
                            6
                        )
                    )
                    VideoReporter.reportUpperClick(
                        section.recommendParam,
                        BiliAccount.get(v.context).mid.toString(),
                        VideoDetailUtils.getOwnerMid(section.videoDetail).toString(),
                        upperInfo.mParam
                    )
                }
            }
            bindFollowButton(followButton, upperView, upperInfo)
        }

        /**
         * The button starts from the item's isFollowed flag; 104 is passed through unchanged.
         * Following is enabled only when logged in. A login-required error opens the login screen
         * and counts as handled; any other error is left to the helper.
         */
        private fun bindFollowButton(
            followAction: FollowButton,
            upperView: View,
            upperInfo: Item
        ) {
            var param: Long = 0
            try {
                param = java.lang.Long.parseLong(upperInfo.mParam)
            } catch (e: NumberFormatException) {
            }

            followAction.follow(
                param,
                upperInfo.isFollowed,
                104,
                object : FollowHelper.RelationActionAdapter() {
                    override fun isActionEnabled(): Boolean {
                        return LoginNavigator.isLoggedIn(upperContainer.context)
                    }

                    override fun isHostGone(): Boolean {
                        return section.isHostGone
                    }

                    override fun onFollowStart() {
                        if (section.videoDetail == null) {
                            // Only shows a toast; the follow action itself is not stopped here.
                            ToastUtils.showShort(
                                upperContainer.context,
                                R.string.br_pls_try_later
                            )
                        }
                    }

                    override fun handleFollowError(e: Throwable): Boolean {
                        var isErrorHandled = false
                        if (AccountUtils.isLoginRequiredError(e)) {
                            LoginNavigator.openLogin(upperContainer.context)
                            isErrorHandled = true
                        }
                        return isErrorHandled
                    }

                    // Besides answering the helper, this marks the upper followed, replaces its
                    // card through replaceUpper at the card's tag index, and sets the button to
                    // followed. All of this is skipped when the host is gone.
                    override fun isFollowToastSuppressed(): Boolean {
                        if (!section.isHostGone) {
                            upperInfo.isFollowed = true
                            val index = upperView.tag as Int
                            section.replaceUpper(index, upperInfo)
                            followAction.updateState(true)
                        }
                        return super.isFollowToastSuppressed()
                    }

                    // Keeps the button and the item flag unfollowed so the upper counts as
                    // unfollowed for later picks.
                    override fun isUnfollowToastSuppressed(): Boolean {
                        followAction.updateState(false)
                        upperInfo.isFollowed = false
                        return super.isUnfollowToastSuppressed()
                    }
                })
        }

        /**
         * Animates the height from expandedHeight to 0 over 300 ms. The adapter row is notified on
         * every frame so the list lays out again.
         */
        fun collapse() {
            val animator = ValueAnimator.ofInt(expandedHeight, 0)
            animator.duration = 300
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                itemView.layoutParams.height = value
                val adapter = section.fragment.adapter
                adapter.notifyItemChanged(section.firstPosition)
            }
            animator.start()
        }

        /**
         * The first call measures the row at exactly the screen width and at most the screen
         * height, then caches the result. Later calls reuse that height.
         */
        fun expand() {
            if (expandedHeight == 0) {
                val dm = ScreenUtils2.getDisplayMetrics(section.fragment.context)
                val w = View.MeasureSpec
                    .makeMeasureSpec(dm!!.heightPixels, View.MeasureSpec.AT_MOST)
                val h = View.MeasureSpec
                    .makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY)
                itemView.measure(h, w)
                expandedHeight = itemView.measuredHeight
            }
            val animator = ValueAnimator.ofInt(0, expandedHeight)
            animator.duration = 300
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                itemView.layoutParams.height = value
                val adapter = section.fragment.adapter
                adapter.notifyItemChanged(section.firstPosition)
            }
            animator.start()
        }

        object Creator {
            /**
             * Inflates the row layout without attaching it to the parent, then wraps it in a
             * holder.
             */
            fun createHolder(parent: ViewGroup, section: UpperRecommendSection): UpperViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.bili_app_fragment_video_page_list_recommend_upper, parent, false
                )
                return UpperViewHolder(section, itemView)
            }
        }

        companion object {
            /**
             * A 4 dp gap in pixels, used both in the width calculation and as each card's left
             * margin after the first.
             */
            private val itemSpacing = ViewUtils.dpToPx(4)
        }
    }

    companion object {
        @JvmStatic
        fun create(fragment: VideoDetailFragment): UpperRecommendSection {
            return UpperRecommendSection(fragment)
        }
    }
}
