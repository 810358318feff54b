/*
 * Handles a location tap. With location permission, it waits for the panel to hide and then opens
 * the location picker; without it, it asks the fragment to request permission. Both branches
 * report a "publish_lbs" event, whose message tells whether a location is already set or
 * permission was missing.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.view.View
import app.player.AppResources8
import com.bilibili.bplus.following.help.FollowingPermissionHelper
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.bplus.followingcard.api.entity.PoiInfo
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter

class LocationSelectLambda(
        private val fragment: PublishFragment,
        private val view: View?
) : (PoiInfo?) -> Unit {
    /**
     * The passed PoiInfo is never read; the current location comes from the LocationView in the
     * fragment's view cache.
     */
    override fun invoke(poiInfo: PoiInfo?) {
        if (FollowingPermissionHelper.hasLocationPermission(fragment.application)) {
            fragment.runAfterPanelHideEntry(view, false) { LocationPermissionLambda(fragment, view).invoke() }
            // The message is read from the LocationView at tap time: a non-null locationInfo gives
            // the "on" message, and null gives "location_off".
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("publish_lbs")
                    .msg(if ((fragment.findViewCache(AppResources8.ViewIds.locationView) as LocationView).locationInfo != null) "lcoation_on" else "location_off")
                    .build())
        } else {
            // No picker opens on this path; the event only records that permission was missing.
            fragment.requestLocationPermissionInternal()
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("publish_lbs").msg("lbs_off").build())
        }
    }
}
