/*
 * Bundles a bound button view with its bean, a mutable type and an id.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

data class GameButtonInfo(val gameButtonView: GameButtonView, val bean: GameButtonBean, var type: String, val id: String)
