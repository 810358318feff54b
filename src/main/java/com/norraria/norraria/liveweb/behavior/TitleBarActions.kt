/*
 * Events coming back from the title bar view: menu taps and badge visibility.
 */
package com.norraria.norraria.liveweb.behavior

interface TitleBarActions {

    fun onMenuClick(index: Int, tagName: String)

    fun onBadgeChanged(visible: Boolean)

}
