/*
 * Bundles a page tab value with one card's recommend and more settings. copy calls each setting's
 * own copy, so the result never holds the shared companion presets.
 */
package com.bilibili.bplus.followingcard.card.baseCard.listener

class CardActionListener(
    val pageTabValue: String,
    recommendSetting: ListenerGroup,
    moreSetting: ActionListeners
) {

    var recommendSetting: ListenerGroup = recommendSetting
        private set

    var moreSetting: ActionListeners = moreSetting
        private set

    /**
     * Copies this listener together with its recommend and more settings.
     */
    fun copy(): CardActionListener {
        return CardActionListener(pageTabValue, recommendSetting.copy(), moreSetting.copy())
    }
}
