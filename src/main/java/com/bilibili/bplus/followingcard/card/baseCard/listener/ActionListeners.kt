/*
 * Describes how a card's "more" entry is set up: a MoreType paired with a follow flag. The
 * companion holds three shared presets, and each getter returns the same object on every call.
 * copy gives a new instance with the same two values. The setters are private and nothing here
 * reassigns them, so an instance keeps its constructor values.
 */
package com.bilibili.bplus.followingcard.card.baseCard.listener

/**
 *  Setting of the card's "more" entry.
 */

class ActionListeners(type: MoreType, hasFollow: Boolean) {

    var moreType: MoreType = type
        private set

    var hasFollow: Boolean = hasFollow
        private set

    fun copy(): ActionListeners {
        return ActionListeners(moreType, hasFollow)
    }

    companion object {

        private val hideSetting = ActionListeners(MoreType.HIDE, false)

        private val showFollowSetting = ActionListeners(MoreType.SHOW, true)

        private val showUnfollowSetting = ActionListeners(MoreType.SHOW, false)

        fun getHideSetting(): ActionListeners {
            return hideSetting
        }

        fun getShowFollowSetting(): ActionListeners {
            return showFollowSetting
        }

        fun getShowUnfollowSetting(): ActionListeners {
            return showUnfollowSetting
        }
    }

}
