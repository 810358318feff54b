/*
 * Implemented by a host fragment to receive taps on the settings card.
 */
package app.player

interface LbsSettingCallback {

    fun onSettingClick()
}
