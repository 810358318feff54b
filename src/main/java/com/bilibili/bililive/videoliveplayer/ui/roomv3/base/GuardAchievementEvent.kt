/*
 * Wraps a non-null NorraRiaGuardAchievement in a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement

class GuardAchievementEvent(val guardAchievement: NorraRiaGuardAchievement)
