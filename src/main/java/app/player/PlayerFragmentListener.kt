/*
 * Combines the fragment and player lifecycle callbacks into one interface that a single object can
 * implement.
 */
package app.player

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks

interface PlayerFragmentListener : FragmentLifecycle, PlayerLifecycleCallbacks
