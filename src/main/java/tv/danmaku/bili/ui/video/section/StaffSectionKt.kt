/*
 * Helpers for a video detail section that lists a video's staff, letting users follow them,
 * message them and open a popup listing all of them. showStaffOverlay creates or reuses a
 * StaffDetailPopup, places it under the video view and slides it up, and slideStaffGroup slides it
 * back down and hides it. The two animations share the popup's showAnimator and hideAnimator
 * fields, and each cancels the other if it is still running. bindFollowButton ties a follow button
 * to one staff entry, updating that entry's attention flag and refreshing the list after each
 * change. isRelease guards the actions that need a live activity and fragment manager.
 */
package tv.danmaku.bili.ui.video.section

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.player.FollowHelper
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.lib.account.BiliAccount
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.BiliRouter
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoDetailFragment
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.LoginNavigator.checkLogin
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils.isStaffMember
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils.setFollowed
import tv.danmaku.bili.ui.video.helper.LoginNavigator.openLogin as showLoginPage
import tv.danmaku.bili.utils.AccountUtils

/**
 * Returns the first equals-based match's index, or -1 when either argument is null or nothing
 * matches; e.g. staff equal to the third entry gives 2.
 */
internal fun indexOfStaff(
    staffList: List<BiliVideoDetail.Staff>?,
    staff: BiliVideoDetail.Staff?
): Int {
    if (staffList == null || staff == null) {
        return -1
    }

    var index = 0
    for (other in staffList) {
        if (staff == other) {
            return index
        }
        index++
    }

    return -1
}

/**
 * Gives "2" only when the experiment is hit and its variable's value is "2"; a miss or any other
 * value keeps "1".
 */
internal fun getCooperStyle(): String {
    var cooperStyle = "1"
    val experiment = AbTestManager.getExperiment("playpage_cooper_style")
    if (experiment.isHit()) {
        // A hit experiment is assumed to carry a variable; a null one throws here.
        val variable = experiment.variable!!
        if (TextUtils.equals(variable.value, "2")) {
            cooperStyle = "2"
        }
    }

    return cooperStyle
}

/** True once the section's fragment has left its activity: nothing is shown or changed then. */
internal val StaffSection2.isSectionDetached: Boolean
    get() = fragment.activity == null || fragment.isDetached

internal fun StaffSection2.createStaffGroup(parent: ViewGroup?, viewType: Int): StaffGroupHolder {
    val inflater = LayoutInflater.from(fragment.context)
    // attachToRoot is false so the holder's view can be added to the parent later.
    val inflatedView = inflater.inflate(R.layout.bili_app_fragment_video_page_list_staff_group, parent, false)
    return StaffGroupHolder(inflatedView, this, viewType, delegate)
}

internal fun selectStyleStrategy(resourceId: String): StaffSectionContract {
    return when {
        TextUtils.equals("-1", "1") -> {
            StaffSection()
        }
        TextUtils.equals("-1", "2") -> {
            BTestDelegate()
        }
        // Only resourceId "1" picks StaffSection; every other id, null-free, picks BTestDelegate.
        TextUtils.equals("1", resourceId) -> {
            StaffSection()
        }
        else -> {
            BTestDelegate()
        }
    }
}

internal fun slideStaffGroup(window: StaffDetailPopup) {

    // A running show animation is cancelled first so the two animations don't scroll the content
    // at once.
    if (window.showAnimator != null) {
        val shouldCancel = window.showAnimator!!.isRunning
        if (shouldCancel) {
            window.showAnimator!!.cancel()
        }
    }
    // The extra 100 px moves the content fully past its own height; e.g. height 500 gives 600.
    val pxUp = window.contentView.height + 100

    // 下落动画
    window.hideAnimator = ValueAnimator.ofInt(0, pxUp).apply {

        duration = 360

        // 记录当前滚动位置
        val start = window.contentView.scrollY

        addUpdateListener {
            var value = it.animatedValue as Int // 确保类型安全
            // 更新滚动
            window.contentView.scrollTo(0, -value + start)
            window.contentView.invalidate()
        }

        addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                // The window hides only when the slide-down has finished.
                window.hide()
            }
        })

        // 启动动画
        start()
    }
}

internal fun StaffSection2.bindFollowButton(
        view: FollowButton,
        staff: BiliVideoDetail.Staff,
        pid: Int
) {

    // A missing or non-numeric mid falls back to 0 rather than throwing.
    var mid = 0L
    try {
        mid = staff.mid?.toLong() ?: 0
    } catch (e: Exception) {
    }

    val attention = staff.attention == 1
    view.follow(mid, attention, 174, object : FollowHelper.RelationActionAdapter() {

        // Follow actions stop once the activity is finishing or the fragment manager is gone.
        override fun isHostGone(): Boolean = isRelease

        override fun isActionEnabled(): Boolean = checkLogin(view.context)

        override fun handleFollowError(t: Throwable?): Boolean {

            if (AccountUtils.isLoginRequiredError(t)) {
                showLoginPage(view.context)
                return true
            }

            return false
        }

        // Runs after an unfollow: updates the button and the staff entry, refreshes whichever list
        // is in use, and syncs the video's followed flag when this staff counts as a member per
        // isStaffMember.
        override fun isUnfollowToastSuppressed(): Boolean {
            view.updateState(false)
            staff.attention = 0
            if (isStaffWindowShowing) {
                staffGroupHolder.recycle()
            } else {
                // setStaffs receives the updated list, so the popup shows the new attention value.
                staffWindow?.setStaffs(video.staffs)
            }
            if (isStaffMember(staff, video)) {
                setFollowed(video, false)
                fragment.updateFollowState(mid, false)
            }
            return super.isUnfollowToastSuppressed()
        }

        // Mirror of the unfollow case with the followed state set to true.
        override fun isFollowToastSuppressed(): Boolean {
            view.updateState(true)
            staff.attention = 1
            if (isStaffWindowShowing) {
                staffGroupHolder.recycle()
            } else {
                staffWindow?.setStaffs(video.staffs)
            }
            if (isStaffMember(staff, video)) {
                setFollowed(video, true)
                fragment.updateFollowState(mid, true)
            }
            return super.isFollowToastSuppressed()
        }

        override fun onFollowStart() {

            // Reports use a 1-based position; staff not found in video.staffs are not reported.
            val position = indexOfStaff(video.staffs, staff)
            // pid 1 sends the window variant of each report, any other pid the plain one.
            if (pid == 1) {
                if (position != -1) {
                    VideoReporter.reportFollowStartWindow(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            } else {
                if (position != -1) {
                    VideoReporter.reportFollowStart(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            }
        }

        // Same position rule as onFollowStart, for unfollow reports.
        override fun onUnfollowStart() {

            val position = indexOfStaff(video.staffs, staff)
            if (pid == 1) {
                if (position != -1) {
                    VideoReporter.reportUnfollowStartWindow(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            } else {
                if (position != -1) {
                    VideoReporter.reportUnfollowStart(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            }
        }

        // Same position rule again, for group change reports.
        override fun onGroupChanged() {

            val position = indexOfStaff(video.staffs, staff)
            if (pid == 1) {
                if (position != -1) {
                    VideoReporter.reportGroupChangeWindow(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            } else {
                if (position != -1) {
                    VideoReporter.reportGroupChange(
                        (position + 1).toString(),
                        video.mAvid.toString(),
                        fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
            }
        }
    })
}

internal fun StaffSection2.sendMessage(staff: BiliVideoDetail.Staff) {

    // No chat is opened once the activity is finishing or the fragment manager is destroyed.
    if (!isRelease) {

        var mid = 0L
        try {
            mid = staff.mid?.toLong() ?: 0
        } catch (e: Exception) {
        }
        BiliRouter.startPrivateChat(
            fragment.context,
            fragment,
            10,
            mid,
            staff.name,
            AccountUtils.parseIntOrDefault(fragment.spmIdValue, 6)
        )
    }
}

internal fun Context?.isOwnAccount(mid: Long): Boolean {
    // A null context always yields false; otherwise the stored account mid must equal mid.
    return this != null && BiliAccount.getInstance(this).mid == mid
}

/**
 * Stricter than isSectionDetached: also true while the activity is finishing or the fragment
 * manager is destroyed.
 */
internal val StaffSection2.isRelease: Boolean
    get() {
        val activity = fragment.activity
        val fm = fragment.fragmentManager
        return activity == null || activity.isFinishing || fm == null || fm.isDestroyed
    }

internal fun StaffSection2.showStaffOverlay() {
    if (isRelease) return
    // Without an app bar view there is nothing to place the popup under, so nothing is shown.
    val videoView = fragment.getAppBarView() ?: return

    if (null == staffWindow) {
        staffWindow = StaffDetailPopup(this)
    }
    // An attached popup is already visible, so a second call does not restart the animation.
    if (staffWindow!!.isAttached) return
    staffWindow!!.show()
    var lp = staffWindow!!.contentView.layoutParams
    var margin = 0
    // A view taller than wide sets the margin to the player container height minus 400 dp;
    // otherwise it is the view's height, e.g. 608 for a 1080 by 608 view.
    if (videoView.height > videoView.width) {
        margin = fragment.getPlayerContainerHeight() - ViewUtils.dpToPx(400)
    } else {
        margin = videoView.height
    }
    if (lp is ViewGroup.MarginLayoutParams) {
        lp.topMargin = margin
    } else {
        // Other layout params are swapped for margin params that keep the same width and height.
        lp = ViewGroup.MarginLayoutParams(lp.width, lp.height)
        lp.topMargin = margin
        staffWindow!!.contentView.layoutParams = lp
    }
    staffWindow!!.contentView.layoutParams = lp
    // 在ViewTree准备好后计算高度并以动画的方式显示出来
    val observer = staffWindow!!.contentView.viewTreeObserver
    // The content height is only known after layout, so sizing and the animation wait for the
    // first global layout.
    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener is what keeps later layouts from restarting the animation;
            // below Jelly Bean it stays registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                staffWindow!!.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Starts the content one height plus 100 px below view, e.g. scrollY -600 for height
            // 500, before the first frame.
            staffWindow!!.contentView.scrollTo(0, -staffWindow!!.contentView.height - 100)
            val animator = ValueAnimator.ofInt(
                staffWindow!!.contentView.height + 100,
                0
            )
            staffWindow!!.showAnimator = animator
            animator.apply {

                duration = 360
                addUpdateListener {
                    val value = it.animatedValue as Int // 确保类型安全
                    // 更新滚动
                    staffWindow!!.contentView.scrollTo(0, -value)
                    staffWindow!!.contentView.invalidate()
                }
            }

            // A running slide-down is cancelled so it can't fight the slide-up.
            if (staffWindow!!.hideAnimator != null && staffWindow!!.hideAnimator!!.isRunning) {
                staffWindow!!.hideAnimator!!.cancel()
            }
            // 启动动画
            handler.post(Runnable {
                animator.start()
            })
        }
    })
}

fun createSection(fragment: VideoDetailFragment): StaffSection2 {
    return StaffSection2(fragment)
}
