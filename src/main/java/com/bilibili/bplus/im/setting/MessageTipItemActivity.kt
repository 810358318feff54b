/*
 * Shows one message-notification settings page, chosen by the integer "type" intent extra.
 * onCreate looks up the MessageSettingItem class for that type, creates an instance and only then
 * calls the superclass. createFragment and getTitleText read that item. createIntent builds an
 * intent that launches this page.
 */
package com.bilibili.bplus.im.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.SparseArray
import common.R
import com.bilibili.lib.ui.BasePreferenceFragment
import com.bilibili.bplus.im.setting.fragment.AtMessageItemFragment
import com.bilibili.bplus.im.setting.fragment.CommentMessageItemFragment
import com.bilibili.bplus.im.setting.fragment.LikeMessageItemFragment

/**
 * @type 0->评论，1->@，2->收到的赞
 */
open class MessageTipItemActivity : NewsNotifyActivity() {

    private var currentItem: MessageSettingItem? = null
    /**
     * Keys are the type values 0, 1 and 2. The classes are created by reflection, so each one
     * needs a public no-argument constructor.
     */
    private val itemPreference by lazy {
        val itemMap = SparseArray<Class<out MessageSettingItem>>()
        itemMap.put(0, CommentSetting::class.java)
        itemMap.put(1, AtSetting::class.java)
        itemMap.put(2, LikeSetting::class.java)
        itemMap
    }

    /**
     * Falls back to the comment settings page when no item has been set.
     */
    override fun createFragment(): Fragment = currentItem?.createFragment()
            ?: CommentSetting().createFragment()

    /**
     * Gives an empty title when no item has been set.
     */
    override fun getTitleText(): String = currentItem?.getTitle(applicationContext) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        val type = intent.getIntExtra("type", 0)
        // Only the upper bound is checked. With three entries, a type of 3 or more throws here. A
        // negative type finds no entry, so the newInstance call below fails.
        if (type >= itemPreference.size()) {
            throw Exception("undefinded setting type")
        }
        // The item is set before super.onCreate, so it is already in place if the superclass calls
        // createFragment or getTitleText while it runs.
        currentItem = itemPreference[type].newInstance()
        super.onCreate(savedInstanceState)
    }

    class CommentSetting : MessageSettingItem {
        override fun getTitle(context: Context): String {
            return context.getString(R.string.pref_title_group_reply)
        }

        override fun createFragment(): BasePreferenceFragment = CommentMessageItemFragment()
    }

    class AtSetting : MessageSettingItem {
        override fun getTitle(context: Context): String = context.getString(R.string.pref_title_group_at)

        override fun createFragment(): BasePreferenceFragment = AtMessageItemFragment()
    }

    class LikeSetting : MessageSettingItem {
        override fun getTitle(context: Context): String = context.getString(R.string.pref_title_group_like)

        override fun createFragment(): BasePreferenceFragment = LikeMessageItemFragment()
    }

    companion object {
        /**
         * The type should be one of the keys in itemPreference; other values make onCreate fail.
         */
        @JvmStatic
        fun createIntent(context: Context, type: Int): Intent =
                Intent().setClass(context, MessageTipItemActivity::class.java)
                        .putExtra("type", type)
    }
}
