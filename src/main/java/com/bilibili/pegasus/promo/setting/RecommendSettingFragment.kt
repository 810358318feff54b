/*
 * Lets the user pick the home feed recommendation mode from a radio group whose titles and
 * summaries come from RecommendSettings, where 1 is normal and 2 is follow only. The choice is
 * kept in recommendSetting and written back to RecommendSettings only in onDestroy, and only when
 * it differs from the stored mode. Picking 2 while logged out reverts the selection to 1 and opens
 * login. The SIGN_IN subscription made in onCreatePreferences then applies 2 once sign-in arrives.
 */
package com.bilibili.pegasus.promo.setting

import android.os.Bundle
import base.R
import app.player.RecommendSettings
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.pegasus.router.PegasusRouter
import tv.danmaku.bili.widget.preference.RadioButtonPreference
import tv.danmaku.bili.widget.preference.RadioGroupPreference

class RecommendSettingFragment : com.bilibili.pegasus.promo.setting.BasePreferenceFragment(), AccountListener {

    /**
     * Overwritten with the stored mode in onCreatePreferences before any selection is handled.
     */
    private var recommendSetting: Int = 1
    /**
     * Set when the user picked mode 2 while logged out and was sent to login, and read by
     * onChange.
     */
    private var awaitingSignIn = false
    private var radioGroupPreference: RadioGroupPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.recommend_setting_preference)

        BiliAccount.get(context).subscribe(this, Topic.SIGN_IN)

        recommendSetting = RecommendSettings.getMode()
        val recommendSettingPref = findPreference(getString(R.string.pegasus_pref_key_recommend_setting))
        radioGroupPreference = recommendSettingPref as? RadioGroupPreference

        // 设置描述文字
        val texts = RecommendSettings.getDisplayTexts()
        radioGroupPreference?.findByIndex(1)?.run {
            title = texts["recommend_pegasus_settint_key_title_normal"]
            summary = texts["recommend_pegasus_settint_key_desc_normal"]
        }

        radioGroupPreference?.findByIndex(2)?.run {
            title = texts["recommend_pegasus_settint_key_title_follow"]
            summary = texts["recommend_pegasus_settint_key_desc_follow"]
        }



        radioGroupPreference?.selectValue(recommendSetting.toString())
        radioGroupPreference?.setRadioChangeListener(object : RadioGroupPreference.RadioChangeInterceptor {
            override fun interceptSelection(preference: RadioGroupPreference,
                                            radioButtonPreference: RadioButtonPreference): Boolean {

                // A button with no group value is ignored, while a non-numeric one would throw in
                // toInt.
                val newSetting = radioButtonPreference.groupValue?.toInt() ?: return false
                if (newSetting != recommendSetting) {
                    val account = BiliAccount.get(context)
                    // Mode 1, or any mode for a logged-in user, is accepted directly and clears
                    // any pending sign-in wait.
                    if (account.isLoggedIn || newSetting != 2) {
                        awaitingSignIn = false
                        recommendSetting = newSetting
                    } else {
                        // 如果没有登录,那肯定无法设置为仅关注
                        preference.selectValue(1.toString())
                        awaitingSignIn = true
                        PegasusRouter.openLogin(activity)

                    }
                }
                return false
            }
        })
    }

    override fun onChange(topic: Topic?) {
        // 没登录的时候用户选择仅关注, 将选择项回退到正常, 但是此时点击了登录,
        // 如果成功, 那么选择仅关注
        if (topic === Topic.SIGN_IN && awaitingSignIn) {
            // Only a sign-in that follows a blocked choice of mode 2 switches the selection, so
            // other sign-ins leave the mode untouched.
            radioGroupPreference?.selectValue(2.toString())
            recommendSetting = 2
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the subscribe call in onCreatePreferences, so this fragment stops receiving
        // SIGN_IN events.
        BiliAccount.get(context).unsubscribe(this, Topic.SIGN_IN)
        if (recommendSetting != RecommendSettings.getMode()) {
            RecommendSettings.setMode(recommendSetting)
        }
    }
}
