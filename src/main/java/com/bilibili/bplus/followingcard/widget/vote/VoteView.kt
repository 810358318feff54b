/*
 * Renders the poll attached to a feed card in one of three forms: a compact row with a thumbnail
 * and button, a two-option text or picture layout with share/anonymous toggles and a vote button,
 * or a placeholder for deleted or unverified polls. bindCard picks which VoteExtend to show (the
 * repost's or the origin card's) and passes it to bindTwoVote, which chooses the layout and sets
 * currentState to the text or picture state object; bindVoteState then pushes an ItemState to that
 * object. Option taps edit voteExtend.mySelectedVotes and run showAnimator or hideAnimator, which
 * share showVoteProgress to slide between the pre-vote and post-vote bars. bindVoteExtend later
 * rebinds updated vote data and runs stateAnimator over the items. bindCard must run before
 * bindVoteExtend and before any tap, because card, fragment and voteExtend are lateinit.
 */
package com.bilibili.bplus.followingcard.widget.vote

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.DensityUtils
import app.player.DimensionUtils2
import app.player.FollowingCardFragment
import app.player.CardRouter as FollowingRouter
import app.player.GradientMaskDrawable
import app.player.PicVoteBinder
import app.player.ThemeUtils
import app.player.TimeFormatter3 as TimeFormatter
import app.player.VoteItemRenderer
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FlagChecker
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.VoteExtend
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard
import com.bilibili.bplus.followingcard.helper.CountFormatter
import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.ClipViewGroup
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.magicasakura.widgets.TintRelativeLayout
import com.bilibili.magicasakura.widgets.Tintable
import java.util.Random
import java.util.concurrent.TimeUnit

class VoteView : LinearLayout, Tintable {

    /**
     * Progress shared by all three animators and read back when showAnimator or hideAnimator
     * restarts, so a reversed animation continues from where the other one stopped instead of
     * jumping. stateAnimator also writes it, with values down to -1.
     */
    internal var showVoteProgress: Float = 0f

    /**
     * Runs when the first option becomes selected. Its range is reset to showVoteProgress..1
     * before every start, so the float values given here apply only until the first tap.
     */
    private val showAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addListener(ShowAnimationListener())
        addUpdateListener {
            updateAnimationProgress(it)
        }
    }

    /**
     * Mirror of showAnimator: its range is reset to showVoteProgress..0 each time the last
     * selection is removed.
     */
    private val hideAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addListener(HideAnimationListener())
        addUpdateListener {
            updateAnimationProgress(it)
        }
    }

    /**
     * Maps one progress value onto both bars. For progress 0..0.5 the post-vote bar moves from 0
     * down to its own height. For 0.5..1 the pre-vote bar moves from minus its height to 0 and
     * fades from 0 to 1. For example, 0.75 puts the pre-vote bar at half its height above rest and
     * at alpha 0.5.
     */
    private fun updateAnimationProgress(animator: ValueAnimator) {
        showVoteProgress = animator.animatedValue as Float
        rl_two_vote_has_vote.translationY = MathUtils.interpolate(showVoteProgress, 0.0f, 0.5f, 0.0f, rl_two_vote_has_vote.height * 1.0f, MathUtils.Linear.OverMax).toFloat()
        rl_two_vote_voteing.translationY = MathUtils.interpolate(showVoteProgress, 0.5f, 1.0f, rl_two_vote_voteing.height * -1.0f, 0.0f, MathUtils.Linear.OverMax).toFloat()
        rl_two_vote_voteing.alpha = MathUtils.interpolate(showVoteProgress, 0.5f, 1.0f, 0.0f, 1.0f, MathUtils.Linear.OverMax).toFloat()
    }

    /**
     * Null until bindTwoVote or bindCommonVote runs; tint() skips all work while it is null. True
     * means the shown poll belongs to the reposted card, which inverts the background colours.
     */
    private var innerBgFlag: Boolean? = null
    internal lateinit var voteExtend: VoteExtend
    /**
     * Kept so bindVoteExtend can call bindCard again with the same arguments.
     */
    private var repostFlag: Boolean = false
    internal lateinit var card: FollowingCard<Any>
    private lateinit var fragment: FollowingCardFragment

    internal fun getFragment(): FollowingCardFragment = fragment
    /**
     * These initializers run before the init block, so the renderers receive this view before any
     * child view is looked up; their constructors must not touch the lateinit view fields.
     */
    var textVoteItemCallback: VoteItemCallback = VoteItemRenderer(this)
    var picVoteItemCallback: VoteItemCallback = PicVoteBinder(this)

    /**
     * Builds the args value for click tracking. With the two-option layout visible, an overdue
     * poll gives "indirect", a verifying or OK poll gives "direct", and any other status gives an
     * empty string. Any other layout gives "indirect".
     */
    private fun getArgs(): String {
        return if (ll_root_vote_two.visibility == View.VISIBLE) {
            when (voteExtend.status) {
                VoteExtend.STATE_OVERDUE -> "indirect"
                VoteExtend.STATE_VERTIFY -> "direct"
                VoteExtend.STATE_OK -> "direct"
                else -> ""
            }
        } else "indirect"
    }

    /*these parameter just use for animation*/
    internal var picMaxTranslationX = DimensionUtils2.dpToPx(context, 28.0f).toFloat()

    /**
     * The expression evaluates to 41 dp. setVoteAnimationState pushes the hidden bar down by this
     * amount.
     */
    internal var twoVoteMaxTranslationY = DimensionUtils2.dpToPx(context, (41 - 17).toFloat() + 17).toFloat()

    /**
     * Every view field below is assigned in init from R.layout.layout_vote, so they are all set
     * before any public method can run.
     */
    internal lateinit var ll_root_vote_two: ViewGroup
    internal lateinit var rl_root_vote_common: ViewGroup
    internal lateinit var fl_vote_container: ClipViewGroup
    internal lateinit var ll_pic_vote: ViewGroup
    internal lateinit var ll_text_vote: ViewGroup
    internal lateinit var ll_vote_lost: ViewGroup

    //common vote
    internal lateinit var tv_vote_common_vote: TextView
    internal lateinit var tv_vote_common_vote_name: TextView
    internal lateinit var tv_vote_common_vote_desc: TextView
    internal lateinit var siv_vote_common_following: AllDayImageView

    //two vote
    internal lateinit var tv_two_vote_title: TextView
    internal lateinit var tv_two_vote_vote: TextView
    internal lateinit var tv_two_vote_desc: TextView
    internal lateinit var tv_two_vote_has_vote: TextView
    internal lateinit var rl_two_vote_has_vote: RelativeLayout//投票后 展开状态
    internal lateinit var rl_two_vote_voteing: RelativeLayout//投票前 合并状态
    internal lateinit var iv_two_vote_share: ImageView
    internal lateinit var iv_two_vote_share_desc: TextView
    internal lateinit var iv_two_vote_anonymous: ImageView
    internal lateinit var iv_two_vote_anonymous_desc: TextView

    /**
     * Stored as the tag of ll_pic_vote and of ll_text_vote. init always fills it with exactly two
     * items, positions 0 and 1, and stateAnimator and setInnerOuterBg index them on that basis.
     */
    class VoteItemList {
        val items: ArrayList<VoteItem> = arrayListOf()
    }

    /**
     * Writes the position into itemView.tag. onVoteItemClick reads the tag back as an Int, so
     * nothing else may overwrite that tag.
     */
    class VoteItem(val viewHolder: CardViewHolder, val position: Int) {
        init {
            viewHolder.itemView.tag = position
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both the icon and its label flip voteExtend.isShare and then mirror it into the icon's
     * selected state. A tap before any poll is bound would reach the uninitialised voteExtend.
     */
    private fun bindShareClick(vararg views: View) {
        for (view in views) {
            view.setOnClickListener {
                voteExtend.isShare = !voteExtend.isShare
                iv_two_vote_share.isSelected = voteExtend.isShare
            }
        }
    }

    /**
     * Same toggle pattern as bindShareClick, applied to voteExtend.isAnonyous.
     */
    private fun bindAnonymousClick(vararg views: View) {
        for (view in views) {
            view.setOnClickListener {
                voteExtend.isAnonyous = !voteExtend.isAnonyous
                iv_two_vote_anonymous.isSelected = voteExtend.isAnonyous
            }
        }
    }

    init {
        // Passing this as the root attaches the inflated children directly to this view, so
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_vote, this)
        ll_root_vote_two = findViewById(R.id.ll_root_vote_two)
        rl_root_vote_common = findViewById(R.id.rl_root_vote_common)
        ll_vote_lost = findViewById(R.id.ll_vote_lost)
        fl_vote_container = findViewById(R.id.fl_vote_container)
        ll_pic_vote = findViewById(R.id.ll_pic_vote)
        // Only children 0 and 2 become option items; child 1 is skipped.
        ll_pic_vote.tag = VoteItemList().apply {
            items.add(VoteItem(CardViewHolder.create(context, ll_pic_vote.getChildAt(0)), 0))
            items.add(VoteItem(CardViewHolder.create(context, ll_pic_vote.getChildAt(2)), 1))
        }
        ll_text_vote = findViewById(R.id.ll_text_vote)
        ll_text_vote.tag = VoteItemList().apply {
            items.add(VoteItem(CardViewHolder.create(context, ll_text_vote.getChildAt(0)), 0))
            items.add(VoteItem(CardViewHolder.create(context, ll_text_vote.getChildAt(2)), 1))
        }
        //common vote
        tv_vote_common_vote_name = findViewById(R.id.tv_vote_common_vote_name)
        tv_vote_common_vote_desc = findViewById(R.id.tv_vote_common_vote_desc)
        tv_vote_common_vote = findViewById(R.id.tv_vote_common_vote)
        siv_vote_common_following = findViewById(R.id.siv_vote_common_following)
        tv_two_vote_title = findViewById(R.id.tv_two_vote_title)
        tv_two_vote_desc = findViewById(R.id.tv_two_vote_desc)
        tv_two_vote_has_vote = findViewById(R.id.tv_two_vote_has_vote)
        rl_two_vote_has_vote = findViewById(R.id.rl_two_vote_has_vote)
        rl_two_vote_voteing = findViewById(R.id.rl_two_vote_voteing)
        iv_two_vote_share = findViewById(R.id.iv_two_vote_share)
        iv_two_vote_share_desc = findViewById(R.id.iv_two_vote_share_desc)
        bindShareClick(iv_two_vote_share, iv_two_vote_share_desc)
        iv_two_vote_anonymous = findViewById(R.id.iv_two_vote_anonymous)
        iv_two_vote_anonymous_desc = findViewById(R.id.iv_two_vote_anonymous_desc)
        bindAnonymousClick(iv_two_vote_anonymous, iv_two_vote_anonymous_desc)
        // The vote button's behaviour lives entirely in VoteButtonClickListener, which receives
        // this view.
        tv_two_vote_vote = findViewById<TextView>(R.id.tv_two_vote_vote).apply {
            setOnClickListener(VoteButtonClickListener(this@VoteView))
        }
    }

    /**
     * currentState is compared by identity against these three instances, so each one must remain
     * a single shared object.
     */
    private val idleState = IdleState()

    private val textVoteState = TextVoteState(this)

    private val picVoteState = PicVoteState(this)

    private var currentState: VoteStateListener = idleState

    /**
     * Android calls this only when VoteView itself is inflated from XML, after init has found the
     * children. It rounds the container corners and lets each renderer re-apply its own layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        fl_vote_container.rounder = DensityUtils.scaleByDensity(context, 4f)
        picVoteItemCallback.updateLayout(picVoteItemCallback.getLayout())
        textVoteItemCallback.updateLayout(textVoteItemCallback.getLayout())
    }

    /**
     * Rebinds fresh poll data. Resetting isVoteing unblocks onVoteItemClick. A deleted or
     * unverified poll goes back through bindCard, which derives the poll from the stored card
     * again. A two-option poll instead refreshes the label and description, then animates the
     * items.
     */
    fun bindVoteExtend(vote: VoteExtend?) {
        if (vote == null) return
        vote.isVoteing = false
        voteExtend = vote
        when {
            vote.status == VoteExtend.STATE_DELETE || vote.status == VoteExtend.STATE_NO_VERIFY -> bindCard(card, repostFlag, fragment)
            vote.options?.size == 2 -> {
                tv_two_vote_has_vote.visibility = if (vote.myVotes == null) View.INVISIBLE else View.VISIBLE
                val endTime = vote.endtime
                val currentTime = TimeFormatter.currentTimeSeconds()
                val timeDiff = endTime - currentTime
                tv_two_vote_desc.text = formatVoteDesc(vote, timeDiff)
                // Text items animate from 1 to -1 over 500 ms and picture items from 1 to 0 over
                // 300 ms. While currentState is still idleState, start() below reuses whatever
                // range and duration the animator last had.
                when (currentState) {
                    textVoteState -> {
                        stateAnimator.run {
                            setFloatValues(1.0f, -1.0f)
                            duration = 500
                        }
                        textVoteItemCallback.refreshItems()
                    }
                    picVoteState -> {
                        stateAnimator.run {
                            setFloatValues(1.0f, 0.0f)
                            duration = 300
                        }
                        picVoteItemCallback.refreshItems()
                    }
                }
                stateAnimator.start()
            }
        }
    }

    /**
     * Hides this view for reposts and for cards flagged as secondary. For a repost wrapper it
     * shows the repost's poll as inner when only the repost has one, or when both have a poll with
     * the same voteId. It shows the origin card's poll as outer when only the origin has one.
     * Otherwise the view is GONE. Ordinary cards are shown only when they carry a poll.
     */
    fun bindCard(card: FollowingCard<Any>, repostFlag: Boolean, fragment: FollowingCardFragment) {
        this.card = card
        this.repostFlag = repostFlag
        this.fragment = fragment
        if (repostFlag || FlagChecker.isSecondaryFlag(card.type)) {
            this.visibility = RelativeLayout.GONE
        } else {
            if (card.isRepostCard()) {
                //1.转发区和源卡区都有投票卡片
                //2.转发区有投票卡片 源卡区无投票卡片
                //3.源卡区有投票卡片 转发区无投票卡片
                val repostCard = card.cardInfo as RepostFollowingCard<*>?
                val isRepostCardHasVote = repostCard?.extension?.vote != null
                // The wrapper's own extension holds the origin poll, and cardInfo holds the
                // reposted card.
                val isOriginCardHasVote = card.extension?.vote != null
                if (isRepostCardHasVote == isOriginCardHasVote) {// 1，或两处都没有投票
                    if (isRepostCardHasVote && isOriginCardHasVote) {//1
                        // Two polls with different ids hide the view instead of picking one.
                        if (card.extension!!.vote!!.voteId == repostCard!!.extension!!.vote!!.voteId) {
                            voteExtend = repostCard.extension!!.vote!!
                            this.visibility = RelativeLayout.VISIBLE
                            bindTwoVote(true, voteExtend, card)
                        } else {
                            this.visibility = RelativeLayout.GONE
                        }
                    } else {
                        this.visibility = RelativeLayout.GONE
                    }
                } else {//2/3
                    this.visibility = RelativeLayout.VISIBLE
                    // In this branch exactly one of the two flags is true, so only one bindTwoVote
                    // call runs.
                    if (isRepostCardHasVote) {
                        voteExtend = repostCard!!.extension!!.vote!!
                        bindTwoVote(true, voteExtend, card)
                    }
                    if (isOriginCardHasVote) {
                        voteExtend = card.extension!!.vote!!
                        bindTwoVote(false, voteExtend, card)
                    }
                }
            } else {
                this.visibility = if (card.extension?.vote == null) RelativeLayout.GONE else RelativeLayout.VISIBLE
                if (this.visibility == RelativeLayout.VISIBLE) {
                    voteExtend = card.extension!!.vote!!
                    bindTwoVote(false, voteExtend, card)
                }
            }
        }
        // The listener is installed even when the view ends up GONE. A tap reports the card click
        // and then opens the detail, so openVoteDetail adds a second event.
        setOnClickListener {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_pollcard_click")
                    .followingCard(card)
                    .args(getArgs())
                    .build())
            openVoteDetail()
        }
    }

    /**
     * Reports the detail click and then routes to the URL that voteExtend builds from the card's
     * dynamicId, so voteExtend must already be bound.
     */
    fun openVoteDetail() {
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_poll_click")
                .followingCard(card)
                .msg("")
                .build())
        FollowingRouter.openUriBiliOnly(context, voteExtend.getJumpUrl2(card.dynamicId), 0)
    }

    /**
     * Chooses the layout. A card that fails the isSquareCard test always gets the compact row. On
     * a square card, two text options give the text layout and two picture options give the
     * picture layout. Anything else, such as a picture poll with three options, falls back to the
     * compact row.
     */
    private fun bindTwoVote(innerFlag: Boolean, vote: VoteExtend, card: FollowingCard<Any>) {
        innerBgFlag = innerFlag
        setInnerOuterBg(innerFlag)
        // Deleted or unverified polls show only the placeholder; title and description are left
        // untouched.
        if (vote.status == VoteExtend.STATE_DELETE || vote.status == VoteExtend.STATE_NO_VERIFY) {
            hideVoteLayouts()
        } else {
            ll_vote_lost.visibility = View.GONE

            tv_two_vote_title.text = vote.desc
            val endTime = vote.endtime
            val currentTime = TimeFormatter.currentTimeSeconds()
            val timeDiff = endTime - currentTime
            tv_two_vote_desc.text = formatVoteDesc(vote, timeDiff)

            // Card types 4 and -4 are the only ones treated as square here.
            val isSquareCard = card.type == 4 || card.type == -4
            val isTwoVote = vote.type == VoteExtend.TYPE_PIC && vote.options?.size == 2
            val isTwoTextVote = vote.type == VoteExtend.TYPE_TEXT && vote.options?.size == 2
            if (!isSquareCard) {
                bindCommonVote(innerFlag, vote)
            } else {
                if (isTwoTextVote) {
                    showTextLayouts()
                    ll_text_vote.visibility = VISIBLE
                    ll_pic_vote.visibility = GONE
                    // currentState must be set before bindVoteState, because bindVoteState sends
                    // its ItemState to whatever currentState is at that moment.
                    currentState = textVoteState
                    bindVoteState(vote)
                } else if (isTwoVote) {
                    showTextLayouts()
                    ll_text_vote.visibility = View.GONE
                    ll_pic_vote.visibility = View.VISIBLE
                    currentState = picVoteState
                    bindVoteState(vote)
                } else {
                    bindCommonVote(innerFlag, vote)
                }
            }
        }
    }

    private fun hideVoteLayouts() {
        ll_root_vote_two.visibility = View.GONE
        rl_root_vote_common.visibility = View.GONE
        ll_vote_lost.visibility = View.VISIBLE
    }

    /**
     * Tintable callback on theme change. It re-resolves every colour through ThemeUtils and
     * applies both the two-option and the compact backgrounds, whichever layout is showing.
     */
    override fun tint() {
        if (innerBgFlag != null) {
            setInnerOuterBg(innerBgFlag!!)
            setInnerOuterBgCommon(innerBgFlag!!)
        }
    }

    /**
     * Inner and outer polls swap their two colours. An inner poll gets a card_background rounded
     * frame with gray items, an outer poll a gray frame with card_background items, so the items
     * always contrast with the frame. mutate() keeps setColor from changing other users of the
     * same drawable resource.
     */
    private fun setInnerOuterBg(isInner: Boolean) {
        val drawable = context.resources.getDrawable(R.drawable.following_bg_round4_solid_maincolor).mutate() as GradientDrawable
        val bgRes: Int
        if (isInner) {
            drawable.setColor(ThemeUtils.getColor(context, R.color.card_background))
            bgRes = R.color.card_repost_gray_normal
        } else {
            drawable.setColor(ThemeUtils.getColor(context, R.color.card_repost_gray_normal))
            bgRes = R.color.card_background
        }
        (ll_text_vote.tag as VoteItemList).items.forEach {
            it.viewHolder.itemView.setBackgroundResource(bgRes)
        }
        (ll_pic_vote.tag as VoteItemList).items.forEach {
            (it.viewHolder.itemView as TintRelativeLayout).setBackgroundResource(bgRes)
        }
        setBackgroundDrawable(drawable)
    }


    /**
     * Syncs the toggles, then picks an ItemState. Overdue polls show the post-vote bar and split
     * on whether the user voted. Open polls that were voted show HAS_VOTE. Unvoted open polls that
     * still hold local picks in mySelectedVotes, kept on the VoteExtend across rebinds, show the
     * pre-vote bar with HAS_SELECTED_VOTE; without local picks they show NO_SELECTED_VOTE. Any
     * other status hides the whole view.
     */
    private fun bindVoteState(vote: VoteExtend) {
        iv_two_vote_share.isSelected = vote.isShare
        iv_two_vote_anonymous.isSelected = vote.isAnonyous
        when (vote.status) {
            VoteExtend.STATE_OVERDUE -> {
                setVoteAnimationState(false)
                // Counts as voted only when myVotes is non-null, non-empty and its first entry is
                // non-null.
                if (vote.myVotes?.firstOrNull() != null) {
                    //overdue has vote
                    currentState.onStateChanged(ItemState.OVERDUE_HAS_VOTE)
                    tv_two_vote_has_vote.visibility = View.VISIBLE
                } else {
                    //overdue no vote
                    currentState.onStateChanged(ItemState.OVERDUE_NO_VOTE)
                    tv_two_vote_has_vote.visibility = View.GONE
                }
            }
            VoteExtend.STATE_VERTIFY, VoteExtend.STATE_OK -> {
                if (vote.myVotes?.firstOrNull() != null) {
                    setVoteAnimationState(false)
                    //vertify has vote
                    currentState.onStateChanged(ItemState.HAS_VOTE)
                    tv_two_vote_has_vote.visibility = View.VISIBLE
                } else {
                    tv_two_vote_has_vote.visibility = View.GONE
                    if (vote.mySelectedVotes.isNotEmpty()) {
                        setVoteAnimationState(true)
                        //vertify has selected
                        currentState.onStateChanged(ItemState.HAS_SELECTED_VOTE)
                    } else {
                        setVoteAnimationState(false)
                        //vertify no selected
                        currentState.onStateChanged(ItemState.NO_SELECTED_VOTE)
                    }
                }
            }
            else -> {
                this.visibility = View.GONE
            }
        }
    }

    private fun showTextLayouts() {
        rl_root_vote_common.visibility = View.GONE
        ll_root_vote_two.visibility = View.VISIBLE
    }

    /**
     * Snaps the bars into place without animation. true shows the pre-vote bar and pushes the
     * post-vote bar 41 dp down; false does the reverse. Alpha is reset because a cancelled
     * animation can leave the pre-vote bar partly faded.
     */
    private fun setVoteAnimationState(hasSelected: Boolean) {
        if (hasSelected) {
            rl_two_vote_voteing.translationY = 0f
            rl_two_vote_has_vote.translationY = twoVoteMaxTranslationY
        } else {
            rl_two_vote_voteing.translationY = twoVoteMaxTranslationY
            rl_two_vote_has_vote.translationY = 0f
        }
        rl_two_vote_voteing.alpha = 1.0f
    }

    /**
     * The thumbnail takes the opposite colour of the frame that setInnerOuterBg paints for the
     * same flag.
     */
    private fun setInnerOuterBgCommon(isInner: Boolean) {
        if (isInner) {
            siv_vote_common_following.setBackgroundColor(ThemeUtils.getColor(context, R.color.card_repost_gray_normal))
        } else {
            siv_vote_common_following.setBackgroundColor(ThemeUtils.getColor(context, R.color.card_background))
        }
    }

    private fun bindCommonVote(innerFlag: Boolean, vote: VoteExtend) {
        innerBgFlag = innerFlag
        rl_root_vote_common.visibility = View.VISIBLE
        ll_root_vote_two.visibility = View.GONE
        setInnerOuterBgCommon(innerFlag)
        val sivLayoutParam = siv_vote_common_following.layoutParams
        if (vote.type == VoteExtend.TYPE_TEXT) {
            sivLayoutParam.width = DimensionUtils2.dpToPx(context, 53f)
            val resUri = Uri.parse("res://" + context.packageName + "/" + R.drawable.shape_vote_common)
            siv_vote_common_following.loadImage(resUri.toString(), R.drawable.shape_vote_common, true)
        }
        if (vote.type == VoteExtend.TYPE_PIC) {
            if ((vote.options?.size ?: 0) != 0) {
                val random = Random()
                // nextInt(size) yields 0..size-1, and the chosen option must be non-null because
                // of the !! assertion.
                val vNow = vote.options!![random.nextInt(vote.options!!.size)]!!
                val imageUrl = vNow.imgUrl
                // A null image URL becomes an empty string, so only the placeholder drawable is
                // shown.
                siv_vote_common_following.loadImage(imageUrl ?: "", R.drawable.place_holder_tv, true)
                sivLayoutParam.width = DimensionUtils2.dpToPx(context, 63f)
            }
        }
        tv_vote_common_vote_name.text = vote.desc
        tv_vote_common_vote_desc.text = formatVoteDesc(vote, vote.endtime - TimeFormatter.currentTimeSeconds())
        // A status other than overdue, verifying or OK hides the whole view, not just this row.
        when (vote.status) {
            VoteExtend.STATE_OVERDUE -> tv_vote_common_vote.text = resources.getString(R.string.following_vote_look)
            VoteExtend.STATE_VERTIFY, VoteExtend.STATE_OK -> tv_vote_common_vote.text = resources.getString(R.string.following_vote)
            else -> visibility = GONE
        }
        rl_root_vote_common.setOnClickListener {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_pollcard_click")
                    .followingCard(card)
                    .args(getArgs())
                    .build())
            openVoteDetail()
        }
    }

    /**
     * An endtime of -1 and the overdue status each get a fixed string. Otherwise the remaining
     * time is split into days, hours mod 24 and minutes mod 60. For example, 90061 s gives 1 day,
     * 25 h rem 24 = 1 h and 1501 min rem 60 = 1 min. A past deadline of -90 s gives -1 minute,
     * which is clamped to 0.
     */
    private fun formatVoteDesc(vote: VoteExtend, timeDiff: Long): String {
        val countStr = CountFormatter.formatCount(vote.joinNum, "0")
        return when {
            vote.endtime == -1L -> String.format(context.getString(R.string.following_two_vote_desc_fake), countStr)
            vote.status == VoteExtend.STATE_OVERDUE -> String.format(context.getString(R.string.following_two_vote_desc_over_due), countStr)
            else -> {
                val day = TimeUnit.SECONDS.toDays(timeDiff).clampNonNegative()
                val hour = TimeUnit.SECONDS.toHours(timeDiff).rem(24).clampNonNegative()
                val minute = TimeUnit.SECONDS.toMinutes(timeDiff).rem(60).clampNonNegative()
                String.format(context.getString(R.string.following_two_vote_desc), countStr, day, hour, minute)
            }
        }
    }

    /**
     * Negative time parts are clamped so an expired but not yet overdue poll shows zeros.
     */
    private fun Long.clampNonNegative(): Long = if (this < 0) 0 else this

    /**
     * Option 0's share is cnt0 / (cnt0 + cnt1); index 0 returns it and every other index returns
     * the complement. For counts 30 and 10 that gives 0.75 and 0.25. Only joinNum is checked for
     * zero. With both counts 0 and a non-zero joinNum, the division gives NaN. options needs at
     * least two entries.
     */
    fun getVoteRatio(index: Int): Float {
        var ratio = 0.0f
        val count1 = voteExtend.options!![0].cnt
        val count2 = voteExtend.options!![1].cnt
        val countSum = count1 + count2
        if (voteExtend.joinNum == 0L) {
            ratio = 0.0f
        } else {
            ratio = voteExtend.options!![0].cnt * 1.0f / countSum
            when (index) {
                0 -> {
                    //NOP
                }
                else -> {
                    ratio = 1 - ratio
                }
            }
        }
        return ratio
    }

    /**
     * Math.round rounds half up, so 0.255 gives 26 and 0.25 gives 25. A NaN ratio rounds to 0.
     */
    fun toPercent(ratio: Float): Int {
        return Math.round(ratio * 100)
    }

    /**
     * Vote lists store option numbers starting at 1, so position 0 matches entry 1.
     */
    fun isVoted(myVotes: List<Int>, position: Int) = myVotes.contains(position + 1)

    /**
     * Wires both the item container and its selector to the same handler, but only while the
     * selector is visible. When it is hidden, any listeners set earlier stay in place.
     */
    fun bindVoteItemClick(voteSelectView: View, otherVoteSelectView: View, viewGroup: View, listener: VoteItemClickListener?) {
        if (voteSelectView.visibility == View.VISIBLE) {
            viewGroup.setOnClickListener {
                onVoteItemClick(viewGroup, voteSelectView, otherVoteSelectView, listener)
            }
            voteSelectView.setOnClickListener {
                onVoteItemClick(viewGroup, voteSelectView, otherVoteSelectView, listener)
            }
        }
    }

    /**
     * Taps are ignored while voteExtend.isVoteing is true; bindVoteExtend clears it. Selected
     * options are stored 1-based in mySelectedVotes, and the position comes from the container's
     * Int tag.
     */
    private fun onVoteItemClick(viewGroup: View, voteSelectView: View, otherVoteSelectView: View, listener: VoteItemClickListener?) {
        if (voteExtend.isVoteing) {
            return
        }
        val position = viewGroup.tag as Int
        // Single choice: tapping the selected option clears it and hides the bar. The first pick
        // shows the bar. Picking the other option swaps the selection in place without animating,
        // because the bar is already shown.
        if (voteExtend.choiceCnt == 1) {
            if (isVoted(voteExtend.mySelectedVotes, position)) {
                // Read before removal: true means this tap empties the selection, so the pre-vote
                // bar must hide.
                val remainZero = voteExtend.mySelectedVotes.size == 1
                voteExtend.mySelectedVotes.remove(position + 1)
                voteSelectView.isSelected = false
                listener?.onItemUnselected(position)
                if (remainZero) {
                    if (showAnimator.isRunning) {
                        showAnimator.cancel()
                    }
                    hideAnimator.run {
                        setFloatValues(showVoteProgress, 0.0f)
                        start()
                    }
                }
            } else {
                val diffZero = voteExtend.mySelectedVotes.size == 0
                if (diffZero) {
                    voteExtend.mySelectedVotes.add(position + 1)
                    voteSelectView.isSelected = true
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_poll_focus")
                            .followingCard(card)
                            .build())
                    listener?.onItemSelected(position)

                    (voteSelectView as? AllDayImageView)?.apply {
                        (overDrawable!! as GradientMaskDrawable).topAlpha = 0.5f
                    }
                    if (diffZero) {
                        if (hideAnimator.isRunning) {
                            hideAnimator.cancel()
                        }
                        showAnimator.run {
                            setFloatValues(showVoteProgress, 1.0f)
                            start()
                        }
                    }
                } else {
                    // Swap path: 1 - position names the other option, which assumes exactly two
                    // positions, 0 and 1.
                    voteExtend.mySelectedVotes.clear()
                    voteExtend.mySelectedVotes.add(position + 1)
                    voteSelectView.isSelected = true
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_poll_focus")
                            .followingCard(card)
                            .build())
                    otherVoteSelectView.isSelected = false
                    listener?.onItemSelected(position)
                    listener?.onItemUnselected(1 - position)
                }
            }
        }
        // Multiple choice: each tap toggles its own option. The bar shows on the first pick and
        // hides when the last one is removed. A choiceCnt of 0 or less matches neither branch, so
        // the tap does nothing.
        if (voteExtend.choiceCnt >= 2) {
            if (isVoted(voteExtend.mySelectedVotes, position)) {
                val remainZero = voteExtend.mySelectedVotes.size == 1
                voteExtend.mySelectedVotes.remove(position + 1)
                voteSelectView.isSelected = false
                listener?.onItemUnselected(position)
                (voteSelectView as? AllDayImageView)?.apply {
                    (overDrawable!! as GradientMaskDrawable).topAlpha = 0.0f
                }
                if (remainZero) {
                    if (showAnimator.isRunning) {
                        showAnimator.cancel()
                    }
                    hideAnimator.run {
                        setFloatValues(showVoteProgress, 0.0f)
                        start()
                    }
                }
            } else {
                // Read before the add: true means this is the first pick, which triggers the show
                // animation.
                val diffZero = voteExtend.mySelectedVotes.size == 0
                voteExtend.mySelectedVotes.add(position + 1)
                voteSelectView.isSelected = true
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_poll_focus")
                        .followingCard(card)
                        .build())
                listener?.onItemSelected(position)
                (voteSelectView as? AllDayImageView)?.apply {
                    (overDrawable!! as GradientMaskDrawable).topAlpha = 0.5f
                }
                if (diffZero) {
                    if (hideAnimator.isRunning) {
                        hideAnimator.cancel()
                    }
                    showAnimator.run {
                        setFloatValues(showVoteProgress, 1.0f)
                        start()
                    }
                }
            }
        }
    }

    /**
     * Told of each selection change with the 0-based position, so renderers can restyle the
     * matching item.
     */
    interface VoteItemClickListener {
        fun onItemSelected(position: Int)
        fun onItemUnselected(position: Int)
    }

    /**
     * Declared after init, so it is built once the child views exist. Each frame moves the bars
     * through updateAnimationProgress, which can drive the progress below 0 with the text range.
     * It also passes the frame with HAS_VOTE to both items of whichever layout currentState
     * selects at that moment.
     */
    private val stateAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, -1.0f).apply {
        addListener(StateAnimationListener())
        addUpdateListener {
            updateAnimationProgress(it)
            if (currentState == textVoteState) {
                (ll_text_vote.tag as VoteItemList).apply {
                    textVoteItemCallback.updateItem(items[0], ItemState.HAS_VOTE, it)
                    textVoteItemCallback.updateItem(items[1], ItemState.HAS_VOTE, it)
                }
            } else if (currentState == picVoteState) {
                (ll_pic_vote.tag as VoteItemList).apply {
                    picVoteItemCallback.updateItem(items[0], ItemState.HAS_VOTE, it)
                    picVoteItemCallback.updateItem(items[1], ItemState.HAS_VOTE, it)
                }
            }
        }
    }

    /**
     * Receives the ItemState picked by bindVoteState for the layout currently shown.
     */
    interface VoteStateListener {
        fun onStateChanged(state: ItemState): Unit
    }
}
