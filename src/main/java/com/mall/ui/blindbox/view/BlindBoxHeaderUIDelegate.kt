/*
 * Builds and runs the header of a blind-box page: it scales the background, digit counter, hand
 * and card SVGA views and three card views from a 1125x1392 design to the screen width, loads the
 * assets, and chains the hand and card animations into a loop. loadResources parses on a
 * background handler and posts every view change to mUIHandler; the background image, card SVGA
 * and hand SVGA each count toward a ready total, and the third success calls Callback.onReady.
 * When the hand animation nears its end it starts the card SVGA, whose frame steps show, flip and
 * hide the cards, replay the hand backward, then rebind the next three cards and replay the hand
 * forward. The boolean flags shared by both SVGA callbacks make each step fire once per cycle, and
 * reset clears them. setBannerData must supply at least three items before reset, or the cards are
 * never bound.
 */
package com.mall.ui.blindbox.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.player.HandlerFactory
import app.R
import app.ScreenHelper
import com.bilibili.lib.image.drawee.StaticImageView
import com.mall.base.ImageLoadTracker
import com.mall.base.ImageLoader
import com.mall.domain.blindbox.bean.BannerPicVOListBean
import com.mall.domain.blindbox.bean.BlindBoxBannerBean
import com.mall.domain.blindbox.bean.BlindBoxFileTypeMap
import com.mall.ui.base.MallBaseFragment
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGARange
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

/**
 * 盲盒页面header层
 */
class BlindBoxHeaderUIDelegate(
        private val mFragment: MallBaseFragment,
        private val mContext: Context,
        private val mView: View
) {

    /**
     * Receives onReady and onError; until setCallback is called it is null and those calls are
     * skipped.
     */
    private var mCallback: Callback? = null

    /**
     * Counts successful loads of the background image, card SVGA and hand SVGA; reaching exactly 3
     * fires onReady.
     */
    private var mReadyCount = 0
    /**
     * Frame count of the hand SVGA, set once it is parsed; used as the end of the range whenever
     * the hand is replayed, and 0 before that.
     */
    private var mAnimFrame = 0
    /**
     * Taken from hasWishedCount in setBannerData and shown by the digit group on reset.
     */
    private var mWishedCount = 0L

    /**
     * alertRes from the banner data, passed to every card bind and from a clicked card on to the
     * dialog as lightRes.
     */
    private var mAlertRes: String? = null

    /**
     * Set when the hand nears its end so the card SVGA is started only once per cycle; cleared on
     * the card animation's last frame.
     */
    private var mEndTriggered = false
    private var mCardAnimDone = false
    /**
     * Guards the backward hand replay after card frame 27 so it runs once per card run.
     */
    private var mBackAnimDone = false
    /**
     * Guards pausing the card SVGA and flipping the cards so this happens once per card run.
     */
    private var mCardAnimStarted = false
    /**
     * True while the hand plays backward, so the hand's own onStep does not start the card SVGA
     * again.
     */
    private var mHandAnimDone = false
    private var mFirstRun = true
    /**
     * While true, animations that callbacks would start are skipped; resume only clears it and
     * restarts nothing.
     */
    private var mPaused = false

    /**
     * The three card views in layout order, filled by setupCardClicks during init; index i gets
     * position i + 1.
     */
    private val mCards = ArrayList<MagicCardView>()
    private val mCardDataList = ArrayList<BannerPicVOListBean>()
    /**
     * Index of the last bound data item; -1 makes the next refresh start at item 0.
     */
    private var mCardDataIndex = -1

    /**
     * Runs the body of loadResources, off the looper that handles view work.
     */
    private val mBackHandler: Handler by lazy { Handler(HandlerFactory.getLooper(2)) }
    /**
     * Every view change made from loadResources is posted here.
     */
    private val mUIHandler: Handler by lazy { Handler(HandlerFactory.getLooper(0)) }


    /**
     * One parser per asset, so the loading, hand, card and light parses can run side by side.
     */
    private val mLoadingParser: SVGAParser by lazy { SVGAParser(mContext) }
    private val mHandParser: SVGAParser by lazy { SVGAParser(mContext) }
    private val mCardParser: SVGAParser by lazy { SVGAParser(mContext) }
    private val mLightParser: SVGAParser by lazy { SVGAParser(mContext) }

    /**
     * Views are looked up lazily in mView; applyLayoutSizes touches them first, during init.
     */
    private val mBackground: StaticImageView by lazy { mView.findViewById<StaticImageView>(R.id.iv_bg) }
    private val mTopLight: ImageView by lazy { mView.findViewById<ImageView>(R.id.iv_top_light) }
    private val mLoadingSVGA: SVGAImageView by lazy { mView.findViewById<SVGAImageView>(R.id.svg_loading) }
    private val mHandSVGA: SVGAImageView by lazy { mView.findViewById<SVGAImageView>(R.id.svg_hand) }
    private val mCardSVGA: SVGAImageView by lazy { mView.findViewById<SVGAImageView>(R.id.svg_card) }
    private val mDigitGroup: DigitViewGroup by lazy { mView.findViewById<DigitViewGroup>(R.id.digit_group) }
    private val mCard1: MagicCardView by lazy { mView.findViewById<MagicCardView>(R.id.card_1) }
    private val mCard2: MagicCardView by lazy { mView.findViewById<MagicCardView>(R.id.card_2) }
    private val mCard3: MagicCardView by lazy { mView.findViewById<MagicCardView>(R.id.card_3) }

    /**
     * Layout and card registration happen at construction, so mCards holds all three cards before
     * any public method runs.
     */
    init {
        applyLayoutSizes()
    }


    /**
     * 重置到清醒状态
     */
    fun reset() {
        // A forced refresh rebinds from the first data item; with fewer than 3 items the cards
        // keep whatever they had.
        refreshCards(true)

        mFirstRun = true

        mEndTriggered = false
        mCardAnimStarted = false
        mBackAnimDone = false
        mCardAnimDone = false
        mHandAnimDone = false

        mDigitGroup.setNumber(mWishedCount)

        // The loading animation started by loadResources is stopped and hidden once the header is
        // reset.
        mLoadingSVGA.stopAnimation(true)
        mLoadingSVGA.setVisibility(View.GONE)

        // Forward fill holds the hand on its last frame; the hand's onStep near the end starts the
        // card sequence.
        mHandSVGA.fillMode = SVGAImageView.FillMode.Forward
        mHandSVGA.startAnimation()
    }

    /**
     * 取消暂停
     */
    fun resume() {
        mPaused = false
    }

    /**
     * 暂停动画
     */
    fun pause() {
        mPaused = true

        // Clears each card's state so nothing is left half-shown while paused.
        mCards.forEach { card ->
            card.clearState()
        }
    }

    /**
     * 重置到初始状态
     */
    fun stop() {
        // Unlike reset, this stops all three SVGAs and clears their frames, with no new animation
        // started.
        mCards.forEach { card ->
            card.reset()
        }

        mLoadingSVGA.stopAnimation(true)
        mCardSVGA.stopAnimation(true)
        mHandSVGA.stopAnimation(true)
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * 重置ready数量
     */
    fun resetReadyCount() {
        mReadyCount = 0
    }

    /**
     * 显示loading
     */
    fun showLoading() {
        mLoadingSVGA.visibility = View.VISIBLE
    }

    /**
     * False for null or empty input; anything starting with "http", including "https", passes.
     */
    private fun isHttpUrl(url: String?): Boolean {
        return !TextUtils.isEmpty(url) && url?.startsWith("http") ?: false
    }

    /**
     * Each size keeps the design ratio: width values scale by screenWidth/1125 and height values
     * by backgroundHeight/1392, which give the same factor. Example: on a 1080 px screen the
     * factor is 0.96 and the background is 1080 x 1336.
     */
    private fun applyLayoutSizes() {
        // Cards are registered here so mCards is filled before any layout or animation code reads
        // it.
        setupCardClicks()

        //背景
        val designWidth = 1125F
        val designHeight = 1392F

        val screenWidth = ScreenHelper.getScreenWidth(mContext)

        val backgroundHeight = screenWidth * designHeight / designWidth
        val bgLp = mBackground.layoutParams
        bgLp.width = screenWidth
        bgLp.height = backgroundHeight.toInt()
        mBackground.layoutParams = bgLp

        //flag数字
        val digitGroupLp = mDigitGroup.layoutParams as ConstraintLayout.LayoutParams
        // The 240 design px top margin becomes 230 px at factor 0.96.
        val digitGroupMarginTop = 240F * backgroundHeight / designHeight
        digitGroupLp.topMargin = digitGroupMarginTop.toInt()
        // A 72 x 101 design digit becomes 69 x 96 px at factor 0.96.
        mDigitGroup.setDigitSize(
                (screenWidth * 72F / designWidth).toInt(),
                (101F * backgroundHeight / designHeight).toInt()
        )

        //左下角小手
        val handSvgaWidth = screenWidth * 440F / designWidth
        // Height keeps the hand asset's 334:279 ratio; at 1080 px the width is 422 px and the
        // height 352 px.
        val handSvgaHeight = 279F * handSvgaWidth / 334F
        val handSvgaMarginLeft = screenWidth * 270F / designWidth
        val handSvgaMarginBottom = 135F * backgroundHeight / designHeight
        val handSvgaLp = mHandSVGA.layoutParams as ConstraintLayout.LayoutParams
        handSvgaLp.width = handSvgaWidth.toInt()
        handSvgaLp.height = handSvgaHeight.toInt()
        handSvgaLp.leftMargin = handSvgaMarginLeft.toInt()
        handSvgaLp.bottomMargin = handSvgaMarginBottom.toInt()
        mHandSVGA.layoutParams = handSvgaLp

        //翻牌动画
        val cardSvgaScale = 0.60560346F
        val cardSvgaLp = mCardSVGA.layoutParams
        val cardSvgaWidth = screenWidth
        // The card SVGA spans the full screen width, and its height is a fixed fraction of the
        // background height, about 809 px on a 1080 px screen.
        val cardSvgaHeight = cardSvgaScale * backgroundHeight
        cardSvgaLp.width = cardSvgaWidth
        cardSvgaLp.height = cardSvgaHeight.toInt()
        mCardSVGA.layoutParams = cardSvgaLp

        //翻开的牌
        val cardWidth = screenWidth * 238F / designWidth
        // Cards are 238 x 313 design px, which is 228 x 300 px at factor 0.96.
        val cardHeight = 313F * backgroundHeight / designHeight

        // Left card sits at x 88 and right card at x 798, both at bottom 136; the middle card, at
        // x 446 and bottom 50, sits lower.
        val card1MarginLeft = screenWidth * 88F / designWidth
        val card1MarginBottom = backgroundHeight * 136F / designHeight
        val card1Lp = mCard1.layoutParams as ConstraintLayout.LayoutParams
        card1Lp.width = cardWidth.toInt()
        card1Lp.height = cardHeight.toInt()
        card1Lp.leftMargin = card1MarginLeft.toInt()
        card1Lp.bottomMargin = card1MarginBottom.toInt()
        mCard1.layoutParams = card1Lp

        val card2MarginLeft = screenWidth * 446F / designWidth
        val card2MarginBottom = 50F * backgroundHeight / designHeight
        val card2Lp = mCard2.layoutParams as ConstraintLayout.LayoutParams
        card2Lp.width = cardWidth.toInt()
        card2Lp.height = cardHeight.toInt()
        card2Lp.leftMargin = card2MarginLeft.toInt()
        card2Lp.bottomMargin = card2MarginBottom.toInt()
        mCard2.layoutParams = card2Lp

        val card3MarginLeft = screenWidth * 798F / designWidth
        val card3MarginBottom = backgroundHeight * 136F / designHeight
        val card3Lp = mCard3.layoutParams as ConstraintLayout.LayoutParams
        card3Lp.width = cardWidth.toInt()
        card3Lp.height = cardHeight.toInt()
        card3Lp.leftMargin = card3MarginLeft.toInt()
        card3Lp.bottomMargin = card3MarginBottom.toInt()
        mCard3.layoutParams = card3Lp
    }

    private fun setupCardClicks() {
        // One shared listener opens a BlindBoxDialog with the tapped card's data and light
        // resource.
        val clickListener = object : MagicCardView.CardClickListener {
            override fun onClick(data: BannerPicVOListBean, lightRes: String?) {
                val dlg = BlindBoxDialog(mFragment, mContext)
                dlg.bind(data, lightRes)
                dlg.show()
            }
        }

        mCards.add(mCard1)
        mCards.add(mCard2)
        mCards.add(mCard3)

        mCards.forEachIndexed { index, card ->
            card.position = index + 1
            card.cardClickListener = clickListener
        }
    }

    fun loadResources(fileTypeMap: BlindBoxFileTypeMap?) {
        // Zeroed here so a reload needs three new successes before onReady fires again.
        mReadyCount = 0

        mBackHandler.post {
            // The bundled loading asset is parsed before the URLs are checked, so the loading
            // animation can run even when validation fails; it loops until reset stops it.
            mLoadingParser.parse("loading.svga", object : SVGAParser.ParseCompletion {
                override fun onCacheExist() {
                    //do nothing
                }

                override fun onError() {
                    mCallback?.onError()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    if (mLoadingSVGA.context != null) {
                        mUIHandler.post {
                            val drawable = SVGADrawable(videoItem)

                            mLoadingSVGA.setImageDrawable(drawable)
                            mLoadingSVGA.loops = Integer.MAX_VALUE
                            mLoadingSVGA.startAnimation()
                        }
                    }
                }
            })

            // bgRes must be non-empty and the hand and card resources must be http URLs; otherwise
            // onError is posted and nothing else is loaded.
            if (TextUtils.isEmpty(fileTypeMap?.bgRes) || !isHttpUrl(fileTypeMap?.handRes) || !isHttpUrl(fileTypeMap?.cardRes)) {
                mUIHandler.post {
                    mCallback?.onError()
                }
                // Leaves only the posted block; loadResources itself has already returned.
                return@post
            }

            mUIHandler.post {
                ImageLoader.loadImageWithListener(fileTypeMap?.bgRes, mBackground, object : ImageLoadTracker() {
                    override fun onImageStart(url: String?, target: View?) {
                        //do nothing
                    }

                    override fun onImageError(url: String?, target: View?, reason: String?) {
                        mCallback?.onError()
                    }

                    override fun onImageSuccess(url: String?, target: View?, result: Bitmap?) {
                        // First of the three ready signals.
                        advanceReadyCount()
                    }

                })
            }

            // After the check above, cardRes is a valid http string, so URL can be built.
            mCardParser.parse(URL(fileTypeMap?.cardRes), object : SVGAParser.ParseCompletion {
                override fun onCacheExist() {
                    //do nothing
                }

                override fun onError() {
                    mCallback?.onError()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    if (mCardSVGA.context != null) {
                        mUIHandler.post {
                            val drawable = SVGADrawable(videoItem)

                            mCardSVGA.setImageDrawable(drawable)
                            // Plays once per start; its onStep drives the whole card sequence.
                            mCardSVGA.loops = 1
                            mCardSVGA.setCallback(object : SVGACallback {
                                override fun onPause() {
                                    //do nothing
                                }

                                override fun onStep(frame: Int, percentage: Double) {
                                    // Cards appear one frame apart after frames 8, 9 and 10; show
                                    // is called again on every later step.
                                    if (frame > 8) {
                                        mCards[0].show()
                                    }
                                    if (frame > 9) {
                                        mCards[1].show()
                                    }
                                    if (frame > 10) {
                                        mCards[2].show()
                                    }

                                    // At frame 27 the SVGA pauses and all cards flip; only the
                                    // first card's flip end resumes it from frame 27 to the end,
                                    // and not while paused.
                                    if (frame > 26 && !mCardAnimStarted) {
                                        mCardAnimStarted = true
                                        mCardSVGA.pauseAnimation()

                                        mCards[0].animCallback = object : MagicCardView.AnimCallback {
                                            override fun onFlipEnd() {
                                                if (!mPaused) {
                                                    mCardSVGA.startAnimation(SVGARange(27, videoItem.frames))
                                                }
                                            }
                                        }

                                        mCards.forEach { it.flip() }
                                    }

                                    // Once per run the hand plays backward over all its frames;
                                    // mHandAnimDone stops the hand's onStep from restarting the
                                    // card SVGA.
                                    if (frame > 27 && !mBackAnimDone) {
                                        mBackAnimDone = true
                                        mCardAnimDone = false
                                        mHandAnimDone = true
                                        mHandSVGA.fillMode = SVGAImageView.FillMode.Backward
                                        mHandSVGA.setClearsAfterStop(false)
                                        if (!mPaused) {
                                            mHandSVGA.startAnimation(SVGARange(0, mAnimFrame), true)
                                        }
                                    }

                                    // Cards disappear one frame apart after frames 35, 36 and 37.
                                    if (frame > 35) {
                                        mCards[0].hide()
                                    }
                                    if (frame > 36) {
                                        mCards[1].hide()
                                    }
                                    if (frame > 37) {
                                        mCards[2].hide()
                                    }

                                    // Fires on the last frame: with 60 frames, frame 59. The next
                                    // three cards are bound, the flags are cleared and the hand
                                    // plays forward, and its end starts the card SVGA again,
                                    // closing the loop.
                                    if (frame > videoItem.frames - 2) {
                                        mCardSVGA.clearAnimation()

                                        refreshCards(false)

                                        mCardAnimStarted = false
                                        mEndTriggered = false
                                        mBackAnimDone = false
                                        mHandAnimDone = false
                                        mHandSVGA.fillMode = SVGAImageView.FillMode.Forward
                                        if (!mPaused) {
                                            mHandSVGA.startAnimation(SVGARange(0, mAnimFrame), false)
                                        }
                                    }
                                }

                                override fun onFinished() {
                                    //do nothing
                                }

                                override fun onRepeat() {
                                    //do nothing
                                }

                                override fun onStart() {
                                    //do nothing
                                }
                            })
                            // Counts once the card SVGA is set up.
                            advanceReadyCount()
                        }
                    }
                }
            })

            mHandParser.parse(URL(fileTypeMap?.handRes), object : SVGAParser.ParseCompletion {
                override fun onCacheExist() {
                    //do nothing
                }

                override fun onError() {
                    mCallback?.onError()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    if (mHandSVGA.context != null) {
                        mUIHandler.post {
                            // Stored so the card callback can replay the hand over its full
                            // length.
                            mAnimFrame = videoItem.frames

                            val drawable = SVGADrawable(videoItem)
                            mHandSVGA.setImageDrawable(drawable)
                            mHandSVGA.loops = 1
                            // The hand starts as soon as it is parsed, even before all three loads
                            // are ready.
                            mHandSVGA.startAnimation()
                            mHandSVGA.setClearsAfterStop(false)
                            mHandSVGA.setCallback(object : SVGACallback {
                                override fun onPause() {
                                    //do nothing
                                }

                                override fun onStep(frame: Int, percentage: Double) {
                                    // Within the last 9 frames: with 40 frames, the first step
                                    // after frame 30. It restarts the card SVGA from frame 0 once
                                    // per cycle.
                                    if (frame > videoItem.frames - 10 && !mHandAnimDone && !mEndTriggered) {
                                        mEndTriggered = true

                                        mCardSVGA.clearAnimation()

                                        if (!mPaused) {
                                            mCardSVGA.startAnimation()
                                        }
                                    }
                                }

                                override fun onFinished() {
                                    //do nothing
                                }

                                override fun onRepeat() {
                                    //do nothing
                                }

                                override fun onStart() {
                                    //do nothing
                                }
                            })
                            // Counts once the hand SVGA is set up.
                            advanceReadyCount()
                        }
                    }
                }
            })

            if (isHttpUrl(fileTypeMap?.alertRes)) {
                mLightParser.parse(URL(fileTypeMap?.alertRes), object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        //do nothing
                    }

                    override fun onError() {
                        //do nothing
                    }

                    override fun onCacheExist() {
                        //do nothing
                    }
                })
            }
        }
    }

    /**
     * Only the background, card and hand loads count, not the loading asset; the equality check
     * means onReady fires once per reload.
     */
    private fun advanceReadyCount() {
        mReadyCount++
        if (mReadyCount == 3) {
            mCallback?.onReady()
        }
    }

    /**
     * Replaces the card data; a null list leaves it empty, so refreshCards binds nothing.
     */
    fun setBannerData(data: BlindBoxBannerBean) {
        mCardDataList.clear()
        data.bannerPicVOList?.let { mCardDataList.addAll(it) }
        mWishedCount = data.hasWishedCount.toLong()

        val fileTypeMap: BlindBoxFileTypeMap = data.fileTypeMap
        mAlertRes = fileTypeMap.alertRes
    }

    /**
     * 刷新3张卡片
     * @param isForceRefresh 是否强制刷新，且刷新永远从第一张开始
     */
    private fun refreshCards(isForceRefresh: Boolean) {
        if (isForceRefresh) {
            mCardDataIndex = -1
        }

        if (mCardDataList.size < 3) {
            return
        }

        var isNeedTopLight = false

        for (i in 0 until 3) {
            mCardDataIndex++

            if (mCardDataIndex > mCardDataList.lastIndex) {
                mCardDataIndex = 0
            }

            // Any bound item with hideType 1 makes the top light play once for this refresh.
            if (mCardDataList[mCardDataIndex].hideType == 1) {
                isNeedTopLight = true
            }

            mCards[i].bind(mCardDataList[mCardDataIndex], mAlertRes)
        }

        if (isNeedTopLight) {
            playTopLightAnimation()
        }
    }

    private fun playTopLightAnimation() {
        // Keyframes are evenly spaced over 2000 ms: the light fades in for about 667 ms, holds,
        // then fades out.
        val animator = ObjectAnimator.ofFloat(mTopLight, "alpha", 0F, 1F, 1F, 0F)
        animator.duration = 2000

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                //do nothing
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The light is hidden after a normal end; a cancel leaves it as it is.
                mTopLight.alpha = 0F
                mTopLight.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
                //do nothing
            }

            override fun onAnimationStart(animation: Animator?) {
                mTopLight.alpha = 0F
                mTopLight.visibility = View.VISIBLE
            }
        })

        animator.start()
    }

    enum class AbTest(val value: Int) {
        OLD(0),
        NEW(1)
    }

    /**
     * onError can arrive more than once, since each load reports its own failure.
     */
    interface Callback {

        fun onReady()

        fun onError()
    }
}
