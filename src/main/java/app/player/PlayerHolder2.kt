/*
 * Wraps a single MultiTypePlayer, built from the given activity and bundle builder, and exposes it
 * as a read-only property.
 */
package app.player

import android.support.v4.app.FragmentActivity

import com.bilibili.multitypeplayer.player.MultiTypePlayer
import com.bilibili.multitypeplayer.player.IMultiTypePlayer.BundleBuilder

class PlayerHolder2(context : FragmentActivity, bundleBuilder : BundleBuilder) {

    val player : MultiTypePlayer = MultiTypePlayer(context, bundleBuilder)

}
