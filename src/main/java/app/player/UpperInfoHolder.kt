/*
 * Shows the uploader card of a season detail page and keeps it in sync with the shared
 * SeasonDetailViewModel. The parent-based constructor wires click listeners and LiveData
 * observers; each season update rebinds the avatar, verification icon, name, fan count and follow
 * button, while the separate upInfo stream refreshes only the follow button. Taps on the card
 * report a click and open the uploader's space, and the follow button's adapter gates actions on
 * login and toggles the view model's follow state.
 */
package app.player

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.logic.page.detail.PgcPlayEventReporter
import com.bilibili.bangumi.logic.page.detail.SeasonDetailViewModel
import com.bilibili.relation.widget.FollowButton
import com.facebook.drawee.view.SimpleDraweeView

class UpperInfoHolder(itemView: View, private val mViewModel: SeasonDetailViewModel) : RecyclerView.ViewHolder(itemView) {


    companion object

    private val avatarView: SimpleDraweeView = itemView.findViewById(R.id.upper_head_IV)
    private val verifiedIcon: ImageView = itemView.findViewById(R.id.official_badge_IV)
    private val nameView: TextView = itemView.findViewById(R.id.upper_name_TV)
    private val fanCountView: TextView = itemView.findViewById(R.id.fan_count_TV)
    private val followButton: FollowButton = itemView.findViewById(R.id.follow_BTN)

    private val lifecycleOwner: LifecycleOwner

    init {
        // The context must itself be a LifecycleOwner or this cast throws; observers registered
        // later live as long as that owner, not as long as this holder.
        lifecycleOwner = itemView.context as LifecycleOwner
    }

    /**
     * Only this constructor registers listeners and observers, so a holder built through the
     * primary constructor stays static; each holder built here adds two observers to the view
     * model's LiveData.
     */
    constructor(parent: ViewGroup, viewModel: SeasonDetailViewModel) : this(LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_upper_info, parent, false), viewModel) {
        bindClickListeners()
        observeData()
    }

    fun bindClickListeners() {
        // All four header views share one handler, so a tap on any of them opens the same space.
        avatarView.setOnClickListener { openUpperSpace(it) }
        verifiedIcon.setOnClickListener { openUpperSpace(it) }
        fanCountView.setOnClickListener { openUpperSpace(it) }
        nameView.setOnClickListener { openUpperSpace(it) }
    }

    fun openUpperSpace(view: View) {
        mViewModel.season.value?.let {
            val upInfo = it.upInfo
            // Nothing happens until a season is loaded with an uploader whose id is nonzero; the
            // click is reported before navigating, and a null name is passed as an empty string.
            if (upInfo != null && upInfo.uperMid != 0L) {
                reportUpperClick()
                BangumiRouter.openAuthorSpace(view.context, upInfo.uperMid, upInfo.upperName ?: "")
            }
        }
    }

    fun observeData() {
        // Runs on each season emission while the owner is active; a null season reaches both
        // binders as null, and they return without changing anything.
        mViewModel.season.observe(lifecycleOwner, Observer { t ->
            bindUpInfo(t?.upInfo)
            bindFollowButton(t?.upInfo)
        })

        mViewModel.upInfo.observe(lifecycleOwner, Observer {
            bindFollowButton(it)
        })
    }

    fun bindUpInfo(upInfo: BangumiUniformSeason.UpInfo?) {

        upInfo?.let {
            it.avatar?.let {
                BangumiHelper.loadSmallIcon(itemView.context, avatarView, it)
            }

            // INVISIBLE rather than GONE keeps the button's space in the layout when
            // isCurrentSeason is true for this uploader id.
            if (mViewModel.isCurrentSeason(upInfo.uperMid)) {
                followButton.visibility = View.INVISIBLE
            } else {
                followButton.visibility = View.VISIBLE
            }
            // Both personal types get the personal icon, the four organization types the
            // organization icon, and NONE or any other value hides the icon.
            when (upInfo.verifyType) {
                BangumiUniformSeason.VerifyType.NONE -> verifiedIcon.visibility = View.GONE
                BangumiUniformSeason.VerifyType.PERSONAL, BangumiUniformSeason.VerifyType.PERSONAL_ADVANCED -> {
                    verifiedIcon.visibility = View.VISIBLE
                    verifiedIcon.setImageResource(R.drawable.ic_authentication_personal_size_10)
                }
                BangumiUniformSeason.VerifyType.ORGANIZATION_ENTERPRISE, BangumiUniformSeason.VerifyType.ORGANIZATION_MEDIA,
                BangumiUniformSeason.VerifyType.ORGANIZATION_GOVERNMENT, BangumiUniformSeason.VerifyType.ORGANIZATION_OTHER -> {
                    verifiedIcon.visibility = View.VISIBLE
                    verifiedIcon.setImageResource(R.drawable.ic_authentication_organization_size_10)
                }
                else -> verifiedIcon.visibility = View.GONE
            }

            val upName = upInfo.upperName
            // Highlighting applies only to a VIP with a nonempty name; otherwise the plain name,
            // or an empty string for null, is shown.
            if (BangumiHelper.isVipStatus(upInfo.vipType, upInfo.vipStatus) && upName != null && upName.isNotEmpty()) {
                nameView.text = BangumiHelper.highlightText(itemView.context, upName)
            } else {
                nameView.text = upName ?: ""
            }

            // Passes "0" to formatCountOr as its fallback text.
            fanCountView.text = itemView.context.getString(R.string.bangumi_detail_upper_fan, CountFormatter2.formatCountOr(upInfo.followeCount, "0"))
        }
    }

    private fun reportUpperClick() {
        mViewModel.season.value?.let {
            PgcPlayEventReporter.reportUpClick(it.seasonId, it.title, it.upInfo.uperMid.toString())
        }
    }

    private fun reportFollowClick() {
        mViewModel.season.value?.let {
            PgcPlayEventReporter.reportFollowUp(it.upInfo?.isFollow ?: false, it.seasonId, it.title, it.upInfo.uperMid.toString())
        }
    }


    fun bindFollowButton(upInfo: BangumiUniformSeason.UpInfo?) {
        // An id of 0 is treated like a missing uploader, so the button keeps whatever it was last
        // bound to.
        if (upInfo == null || upInfo.uperMid == 0L) {
            return
        }

        // Rebinds the button to the uploader id and current follow flag whenever either LiveData
        // emits.
        followButton.follow(upInfo.uperMid, upInfo.isFollow, 140, object : FollowHelper.RelationActionAdapter() {
            override fun isActionEnabled(): Boolean {
                // A logged-out user is sent to login and the action is refused by returning false.
                return if (!mViewModel.isLoggedIn()) {
                    BangumiRouter.openLogin(itemView.context)
                    false
                } else {
                    true
                }
            }

            override fun isHostGone(): Boolean {
                val activity = itemView.context as? FragmentActivity
                // Activity.isDestroyed exists only from API 17, so older devices check finishing
                // alone; a context that is not a FragmentActivity counts as gone.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity?.isFinishing ?: true || activity?.isDestroyed ?: true
                } else {
                    activity?.isFinishing ?: true
                }
            }

            override fun onFollowStart() {
                reportFollowClick()
            }

            override fun isFollowToastSuppressed(): Boolean {
                // Toggles the view model's follow flag as a side effect and never suppresses the
                // toast; the unfollow hook below does the same.
                mViewModel.toggleFollow()
                return false
            }

            // Both error hooks return false without using the error.
            override fun handleFollowError(e: Throwable?): Boolean {
                return false
            }

            override fun onUnfollowStart() {
                reportFollowClick()
            }

            override fun isUnfollowToastSuppressed(): Boolean {
                mViewModel.toggleFollow()
                return false
            }

            override fun handleUnfollowError(e: Throwable?): Boolean {
                return false
            }

        })

    }
}
