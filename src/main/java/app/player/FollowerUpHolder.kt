/*
 * Shows a row inviting the user to follow a season's uploader, kept in step with a
 * SeasonDetailViewModel and able to remove itself. The ViewGroup constructor wires the close
 * button and subscribes to the view model's upInfo and season data; the primary constructor alone
 * does neither. Season updates fill avatar, badge, name and layer text through bindSeason, and
 * both data streams hand the uploader info to updateUpInfo, which configures the follow button.
 * The row asks for removal through RemoveSelfCallback when closed, two seconds after the uploader
 * is seen as followed, or two seconds after a follow while the host activity is still alive.
 */
package app.player

import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason.VerifyType
import com.bilibili.bangumi.logic.page.detail.SeasonDetailViewModel
import com.bilibili.relation.widget.FollowButton
import com.facebook.drawee.view.SimpleDraweeView
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer

class FollowerUpHolder(itemView: View, removeSelfCallback: RemoveSelfCallback, mViewModel: SeasonDetailViewModel) : RecyclerView.ViewHolder(itemView) {

    private val hintText = itemView.findViewById<TextView>(AppResources6.ViewIds.hint_TV)
    private val upperHeadImage = itemView.findViewById<SimpleDraweeView>(AppResources6.ViewIds.upper_head_IV)
    private val officialBadge = itemView.findViewById<ImageView>(AppResources6.ViewIds.official_badge_IV)
    private val upperNameText = itemView.findViewById<TextView>(AppResources6.ViewIds.upper_name_TV)
    private val infoText = itemView.findViewById<TextView>(AppResources6.ViewIds.info_TV)
    private val followButton = itemView.findViewById<FollowButton>(AppResources6.ViewIds.follow_BTN)

    private val removeSelfCallback = removeSelfCallback

    private val closeButton = itemView.findViewById<ImageView>(AppResources6.ViewIds.close_TV)
    private val viewModel = mViewModel
    /**
     * The view's context must implement LifecycleOwner, otherwise this cast throws
     * ClassCastException during construction.
     */
    private val lifecycleOwner = itemView.context as LifecycleOwner


    constructor(viewGroup: ViewGroup,
                removeSelfCallback: RemoveSelfCallback,
                viewModel: SeasonDetailViewModel)
            : this(LayoutInflater.from(viewGroup.context).inflate(AppResources6.LayoutIds.bangumi_item_follower_up_holder, viewGroup, false), removeSelfCallback,viewModel) {

        setupCloseButton()

        observeViewModel()
    }

    private fun observeViewModel() {
        // Observers are tied to lifecycleOwner, so LiveData stops delivering updates once that
        // owner is destroyed.
        viewModel.upInfo.observe(lifecycleOwner, Observer {
            updateUpInfo(it)
        })
        // A season update rebinds all views and also reruns the follow setup with the season's own
        // upInfo.
        viewModel.season.observe(lifecycleOwner, Observer {
            bindSeason(it)
            updateUpInfo(it?.upInfo)
        })
    }

    private fun setupCloseButton() {
        closeButton.setOnClickListener {
            // Reports the close with the season type and uploader id as strings, using an empty id
            // when uperMid is null; the row is removed even when no season is loaded.
            viewModel.season.value?.let {
                val upId = if (it.upInfo?.uperMid != null) {
                    "${it.upInfo?.uperMid}"
                } else {
                    ""
                }
                FollowUpReporter.reportFollowUpClose("${it.seasonType}", it.seasonId, upId)
            }
            removeSelfCallback.removeSelf()
        }
    }

    /**
     * Skips null info and a zero uploader id; an already-followed uploader schedules the row's
     * removal after 2000 ms, yet the button is still configured below.
     */
    private fun updateUpInfo(upInfo: BangumiUniformSeason.UpInfo?) {
        if (upInfo == null || upInfo.uperMid == 0L){
            return
        }

        if (upInfo.isFollow){
            // 已经关注，两秒后移除
            this.itemView.postDelayed({
                removeSelfCallback.removeSelf()
            }, 2000L)
        }

        followButton.follow(upInfo.uperMid, upInfo.isFollow, 140, object : FollowHelper.RelationActionAdapter() {
            override fun isActionEnabled(): Boolean {
                // A logged-out user is sent to login and the action is refused by returning false.
                val loggedIn = viewModel.isLoggedIn()
                if (!loggedIn) {
                    BangumiRouter.openLogin(itemView.context)
                }
                return loggedIn
            }

            override fun isHostGone(): Boolean {
                val activity = itemView.context as? FragmentActivity
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // check isFinishing alone; a context that is not a FragmentActivity also counts as
                // gone.
                val hostGone = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity == null || activity.isFinishing || activity.isDestroyed
                } else {
                    activity == null || activity.isFinishing
                }
                return hostGone
            }

            override fun onFollowStart() {
                viewModel.season.value?.let {
                    // A missing upInfo reports an empty uploader id.
                    FollowUpReporter.reportFollowUpFollow("${it.seasonType}", it.seasonId, "${it.upInfo?.uperMid ?: ""}")
                }
            }

            // When called, it schedules removal after 2000 ms unless the host is gone by then,
            // flips the view model's follow state and returns false.
            override fun isFollowToastSuppressed(): Boolean {
                itemView.postDelayed({
                    if (!isHostGone()) {
                        removeSelfCallback.removeSelf()
                    }
                }, 2000L)
                viewModel.toggleFollow()
                return false
            }

            // Both error handlers return false and do no handling of their own.
            override fun handleFollowError(e: Throwable?): Boolean {
                return false
            }

            override fun onUnfollowStart() {
            }

            override fun isUnfollowToastSuppressed(): Boolean {
                // Unlike the follow path, unfollowing only flips the view model's state and
                // schedules no removal.
                viewModel.toggleFollow()
                return false
            }

            override fun handleUnfollowError(e: Throwable?): Boolean {
                return false
            }
        })
    }

    private fun bindSeason(season: BangumiUniformSeason?) {
        // Both upInfo and upLayer are required; if either is missing nothing is bound, leaving
        // earlier content in place.
        if (season?.upInfo == null || season?.upLayer == null) {
            return
        }

        season.upInfo?.apply {
            // An empty avatar leaves the previous image in place.
            if (avatar.isNotEmpty()) {
                BangumiHelper.loadSmallIcon(itemView.context, upperHeadImage, season.upInfo?.avatar)
            }

            // Personal verification types show the personal badge, the four organization types
            // show the organization badge, and NONE or any other value hides it.
            when (verifyType) {
                VerifyType.NONE -> {
                    officialBadge.visibility = View.GONE
                }
                VerifyType.PERSONAL,VerifyType.PERSONAL_ADVANCED ->{
                    officialBadge.visibility = View.VISIBLE
                    officialBadge.setImageResource(AppResources6.drawable.ic_authentication_personal_size_10)
                }
                VerifyType.ORGANIZATION_ENTERPRISE, VerifyType.ORGANIZATION_MEDIA,
                VerifyType.ORGANIZATION_GOVERNMENT, VerifyType.ORGANIZATION_OTHER -> {
                    officialBadge.visibility = View.VISIBLE
                    officialBadge.setImageResource(AppResources6.drawable.ic_authentication_organization_size_10)
                }
                else -> {
                    officialBadge.visibility = View.GONE
                }
            }

            val upName = upperName
            // A VIP uploader with a non-empty name gets highlighted text; otherwise the plain name
            // is shown, or an empty string when it is null.
            if (BangumiHelper.isVipStatus(vipType, vipStatus) && upName != null && upName.isNotEmpty()) {
                upperNameText.text = BangumiHelper.highlightText(itemView.context, upperName)
            } else {
                upperNameText.text = upperName?:""
            }

        }
        season.upLayer?.apply {
            infoText.text = info
            hintText.text = title
        }
    }


    /**
     * Lets the holder ask its owner to remove the row; invoked from the close button, the
     * already-followed path and after a follow.
     */
    interface RemoveSelfCallback {
        fun removeSelf()
    }
}
