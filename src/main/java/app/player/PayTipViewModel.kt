/*
 * Builds the bindable state of a season's pay-tip panel from a nullable season and its operation
 * activities. All the work is done once, in init. It first reads the status flags and the user and
 * payment fields, then creates the observables with default values. The VIP badge, the primary nav
 * type and the season status then change icons, colours and visibility in that order, and later
 * steps override earlier ones. Both click handlers only forward to the navigator.
 */
package app.player

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.bilibili.bangumi.data.common.LoginChecker
import com.bilibili.bangumi.data.page.detail.LinkNavType
import com.bilibili.bangumi.data.page.detail.PrimaryNavType
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.commons.StringUtils

/**
 * 付费提示模块的ViewModel
 */
class PayTipViewModel(private val season: BangumiUniformSeason?, private val navigator: Navigator
                      , private val mOperationActivities: BangumiOperationActivities?, private val passPortDataSource: LoginChecker) {
    /**
     * Supplied by the caller; both click handlers leave this class through openPayPage and nothing
     * else.
     */
    interface Navigator {
        fun openPayPage()
    }

    /**
     * Set to true only for status 6, 7 or 13 when the user is VIP; otherwise it stays false.
     */
    private var mIsVipWatchShown: Boolean = false
    /**
     * True only when the season has a non-empty vipPromotionBadge and its status is 6 or 7.
     */
    private val mIsVipBadgeShown: Boolean
    /**
     * Holds the first four characters of the badge at most, or "" when no badge is shown.
     */
    val vipBadgeText: String
    /**
     * Each status flag is true only when the season is non-null and its status equals that number;
     * a null season makes every flag false.
     */
    private val isStatus2: Boolean
    private val isStatus6: Boolean
    private val isStatus7: Boolean
    private val isStatus13: Boolean
    private val isStatus8: Boolean
    private val isStatus9: Boolean
    private val isStatus12: Boolean
    /**
     * A missing season, userStatus or payment turns isPaid, isVipSwitchOpen and isVip into false.
     */
    private val isPaid: Boolean
    private val isVipSwitchOpen: Boolean
    private val isVip: Boolean

    /**
     * Falls back to NULL when any link in the payTip chain is missing, which selects the disabled
     * styling below.
     */
    private val primaryNavType: PrimaryNavType
    private val linkNavType: LinkNavType

    val payTipVisible: ObservableBoolean
    val payTipIcon: ObservableInt
    val watchTipIcon: ObservableInt
    val pendantVisible: ObservableBoolean
    val pendantImage: ObservableField<String>
    val primaryTipEnabled: ObservableBoolean
    val primaryTitle: ObservableField<String>
    private val primarySubtitle: ObservableField<String>
    val vipBadge: ObservableField<String>
    val vipBadgeVisible: ObservableBoolean
    private val secondaryVisible: ObservableBoolean

    val linkVisible: ObservableBoolean
    val linkTitle: ObservableField<String>
    private val subtitleVisible: ObservableBoolean
    val primaryTextColor: ObservableInt
    val secondaryColor: ObservableInt
    val tipsVisible: ObservableBoolean

    val isVipWatchShown: Boolean
        get() = mIsVipWatchShown

    val isVipBadgeShown: Boolean
        get() = mIsVipBadgeShown

    init {
        isStatus2 = season?.status == 2
        isStatus6 = season?.status == 6
        isStatus7 = season?.status == 7
        isStatus13 = season?.status == 13
        isStatus8 = season?.status == 8
        isStatus9 = season?.status == 9
        isStatus12 = season?.status == 12
        isPaid = season?.userStatus?.isPaid ?: false
        isVipSwitchOpen = season?.payment?.vipSwitchOpen ?: false
        isVip = season?.userStatus?.isVip ?: false
        primaryNavType = season?.payment?.payTip?.primary?.type ?: PrimaryNavType.NULL
        linkNavType = season?.payment?.payTip?.link?.type ?: LinkNavType.NULL
        // Starts visible only for status 2; the final else of the status when also sets it to true
        // for unmatched statuses, including a null season.
        payTipVisible = ObservableBoolean(isStatus2)
        payTipIcon = ObservableInt(R.drawable.shape_roundrect_bangumi_detail_pay_item_tips)
        watchTipIcon = ObservableInt()
        pendantVisible = ObservableBoolean(false)
        pendantImage = ObservableField()
        primaryTipEnabled = ObservableBoolean(true)
        // Keeps only the first line of the title, for example "A\nB" gives "A"; split always
        // returns at least one element, so get(0) finds one.
        primaryTitle = ObservableField<String>(season?.payment?.payTip?.primary?.title?.split("\n")?.get(0) ?: "")
        primarySubtitle = ObservableField<String>(season?.payment?.payTip?.primary?.subtitle ?: "")
        vipBadge = ObservableField()
        vipBadgeVisible = ObservableBoolean(false)
        secondaryVisible = ObservableBoolean(false)
        linkVisible = ObservableBoolean(true)
        linkTitle = ObservableField<String>(season?.payment?.payTip?.link?.title ?: "")
        // Hidden when the subtitle is null or empty; the NULL nav type hides it as well.
        subtitleVisible = ObservableBoolean(!StringUtils.isEmpty(season?.payment?.payTip?.primary?.subtitle))
        primaryTextColor = ObservableInt(R.color.daynight_color_text_button_white)
        secondaryColor = ObservableInt(R.color.theme_color_secondary)
        tipsVisible = ObservableBoolean(true)

        val badge = season?.payment?.vipPromotionBadge
        if (!StringUtils.isEmpty(badge) && (isStatus6 || isStatus7)) {
            // IntRange is inclusive, so "ABCDEF" gives 0..3 and "ABCD", while "AB" gives 0..1 and
            // "AB"; the non-empty check keeps length - 1 at zero or above.
            this.vipBadgeText = badge!!.substring(IntRange(0, Math.min(badge.length - 1, 3)))
            this.mIsVipBadgeShown = true
            this.vipBadgeVisible.set(true)
            this.vipBadge.set(this.vipBadgeText)
        } else {
            this.vipBadgeText = ""
            this.mIsVipBadgeShown = false
            this.vipBadgeVisible.set(false)
        }

        // Replaces the default icon set above; NULL also recolours the text and disables the
        // primary tip.
        when(primaryNavType) {
            PrimaryNavType.NULL -> {
                payTipIcon.set(R.drawable.bangumi_shape_roundrect_stroke)
                primaryTextColor.set(R.color.theme_color_secondary)
                primaryTipEnabled.set(false)
                subtitleVisible.set(false)
            }
            PrimaryNavType.VIP -> {
                payTipIcon.set(R.drawable.bangumi_shape_roundrect_pink3)
            }
            PrimaryNavType.PILI , PrimaryNavType.PAY -> {
                payTipIcon.set(R.drawable.shape_roundrect_bangumi_detail_pay_item_tips)
            }
        }
        when {
            // The first matching branch wins, and any status not listed falls to the else branch,
            // which makes the pay tip visible.
            isStatus6 || isStatus7 -> when {
                isVip -> {
                    watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_watch_tip_vip)
                    mIsVipWatchShown = true
                }
                else -> {
                    secondaryVisible.set(true)
                    when {
                        // For a non-VIP user, a pendant replaces the watch icon only for the
                        // PENDANT type with a non-null list; it becomes visible only if the first
                        // pendant has an image.
                        mOperationActivities != null && mOperationActivities.pendants != null && mOperationActivities.type == BangumiOperationActivities.Type.PENDANT -> {
                            pendantImage.set(mOperationActivities.pendants?.getOrNull(0)?.image)
                            pendantVisible.set(mOperationActivities.pendants?.getOrNull(0)?.image != null)
                        }
                        else -> watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_watch_tip_vip)
                    }
                }
            }
            isStatus13 -> when {
                isVip -> {
                    watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_watch_tip_vip)
                    mIsVipWatchShown = true
                }
                else -> {
                    watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_watch_tip_vip)
                }
            }
            isStatus12 -> {
                watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_pack_tip_v2)
            }
            isStatus8 || isStatus9 -> when {
                // A paid user with status 8 or 9 keeps all defaults.
                isPaid -> {

                }
                else -> when {
                    // Any non-null activities object is used here, whatever its type; if it has no
                    // first image, neither a pendant nor a watch icon is shown.
                    mOperationActivities != null -> {
                        pendantImage.set(mOperationActivities.pendants?.getOrNull(0)?.image)
                        pendantVisible.set(mOperationActivities.pendants?.getOrNull(0)?.image != null)
                    }
                    else -> watchTipIcon.set(R.drawable.ic_bangumi_detail_pay_watch_tip_vip)
                }
            }
            else -> payTipVisible.set(true)
        }
    }

    /**
     * onClick and onDetailClick have the same effect.
     */
    fun onClick() {
        navigator.openPayPage()
    }

    fun onDetailClick() {
        navigator.openPayPage()
    }
}
