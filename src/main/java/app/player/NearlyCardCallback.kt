/*
 * Implemented by a host fragment to receive taps on the nearby-users card.
 */
package app.player

interface NearlyCardCallback {

    fun onNearlyCardClick()
}
