/*
 * Contract for a media resolver. Given resolve parameters, it produces a playable MediaResource.
 * Given segment parameters, it produces a Segment. ResolveApi picks an implementation through
 * ResolverFactory on the provider side and calls it with objects rebuilt from JSON.
 */
package com.bilibili.lib.media.resolver.resolve;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

public interface IMediaResolver {

    /**
     * Only this method declares ResolveException. ResolveApi rethrows it unchanged and wraps any
     * other exception into one.
     */
    MediaResource resolveMediaResource(Context context, ResolveMediaResourceParams resolveParams, DeviceInfo2 deviceInfo, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException;

    /**
     * No checked exception is declared here, so ResolveApi.resolveSegmentRemote wraps whatever
     * this throws into a ResolveException.
     */
    Segment resolveSegment(Context context, SegmentInfo playIndex, String perfInfo);

}
