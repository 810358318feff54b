/*
 * Base presenter for a publish screen. It holds a context and a view, and when a CheckResult
 * reports failure it disables publishing and then shows a bind-phone tip or an error toast. It
 * also maps an integer code to a TypeNameInfo through a static table, which instance getTypeInfo
 * calls too. The lifecycle hooks are empty.
 */
package app.player

import android.content.Context
import com.bilibili.bplus.following.help.BindPhoneHelper
import com.bilibili.bplus.followingcard.net.entity.CheckResult
import com.bilibili.bplus.followingcard.net.entity.TypeNameInfo

/**
 * Both context and view are nullable vars kept for the presenter's lifetime. handleCheckResult
 * reads each one before use and skips any step that needs a missing one.
 */
abstract class BasePublishPresenter(private var context: Context?, view: PublishContract.PublishView) : PublishContract.PublishPresenterApi {
    private var view: PublishContract.PublishView? = view

    fun getContext(): Context? {
        return context
    }

    /**
     * A null result or an mResult of 0 does nothing. Otherwise publishing is turned off first. The error
     * toast appears only when showToast is true, a context exists, and no bind-phone tip was
     * shown. A missing view skips the tip attempt.
     */
    override fun handleCheckResult(checkResult: CheckResult?, showToast: Boolean) {
        if (checkResult != null && checkResult.mResult != 0) {
            if (view != null) {
                view!!.setCanPublish(false)
            }
            // Copied into a local val so the null checks below can smart-cast, which a mutable
            // property cannot do.
            val context = context
            // Short-circuiting means showBindTip only runs when both view and context are present.
            // Example: a nonzero mResult, view and context present, showBindTip returns false and
            // showToast is true, so mErrMsg is toasted; had showBindTip returned true, no toast
            // appears.
            if ((view == null || context == null || !BindPhoneHelper.showBindTip(
                    context,
                    checkResult.mResult,
                    checkResult.mErrMsg
                )) && showToast && context != null
            ) {
                ToastHelper.showShort(context, checkResult.mErrMsg)
            }
        }
    }

    override fun getTypeInfo(i: Int): TypeNameInfo = typeInfoOf(i)

    companion object {
    // Builds a fresh TypeNameInfo on each call and sets type and name from a fixed table keyed by
    // i. 1 and 2 through 8 are matched first; 12 and 14 through 19 are matched in the nested when.
    @JvmStatic
    fun typeInfoOf(i: Int): TypeNameInfo {
        val typeNameInfo = TypeNameInfo()
        if (i == 1) {
            typeNameInfo.type = 16
            typeNameInfo.name = "vc"
        } else {
            when (i) {
                2 -> {
                    typeNameInfo.type = 2
                    typeNameInfo.name = "ywh"
                }
                3 -> {
                    typeNameInfo.type = 4
                    typeNameInfo.name = "text"
                }
                4 -> {
                    typeNameInfo.type = 4200
                    typeNameInfo.name = "live"
                }
                // Two inputs share one entry: typeInfoOf(5) and typeInfoOf(13) both yield type 8
                // named video.
                5, 13 -> {
                    typeNameInfo.type = 8
                    typeNameInfo.name = "video"
                }
                6 -> {
                    typeNameInfo.type = 64
                    typeNameInfo.name = "article"
                }
                7 -> {
                    typeNameInfo.type = 512
                    typeNameInfo.name = "bangumi"
                }
                8 -> {
                    typeNameInfo.type = 256
                    typeNameInfo.name = "music"
                }
                else -> when (i) {
                    12 -> {
                        typeNameInfo.type = 2048
                        typeNameInfo.name = "origin_share"
                    }
                    // Inputs 14 to 17 all carry the name bangumi, as 7 does, and differ only in
                    // type: 4098, 4099, 4101 and 4100.
                    14 -> {
                        typeNameInfo.type = 4098
                        typeNameInfo.name = "bangumi"
                    }
                    15 -> {
                        typeNameInfo.type = 4099
                        typeNameInfo.name = "bangumi"
                    }
                    16 -> {
                        typeNameInfo.type = 4101
                        typeNameInfo.name = "bangumi"
                    }
                    17 -> {
                        typeNameInfo.type = 4100
                        typeNameInfo.name = "bangumi"
                    }
                    18 -> {
                        typeNameInfo.type = 2049
                        typeNameInfo.name = "comic_section"
                    }
                    19 -> {
                        typeNameInfo.type = 4300
                        typeNameInfo.name = "playlist"
                    }
                }
            }
        }
        // Inputs with no case, such as 0, 9, 10, 11 or 20, fall through both whens and return the
        // object with type and name left at TypeNameInfo's defaults.
        return typeNameInfo
    }
    }

    /**
     * The lifecycle hooks do nothing in this class.
     */
    override fun onStart() {}

    override fun onStop() {}

    override fun onDestroy() {}
}
