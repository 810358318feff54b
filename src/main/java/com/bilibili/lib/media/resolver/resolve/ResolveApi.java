/*
 * Holds the process-wide resolve settings and both halves of the round trip through
 * MediaResolveProvider. The public resolveMediaResource2 and resolveSegment2 turn parameters into
 * JSON strings, send them through callResolver, and return the resolver's output as a JSON string.
 * The *Remote methods run where the provider handles the call: they rebuild parameter objects from
 * those strings, pick an IMediaResolver from ResolverFactory, and return its result. init must
 * have run, usually via MediaResolveProvider.initLua, before getSettings works.
 */
package com.bilibili.lib.media.resolver.resolve;

import android.content.Context;
import android.text.TextUtils;

import app.player.CodecSupport;
import app.player.ErrorReporter2;
import app.player.LogHelper;

import com.bilibili.commons.Validate;
import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.ResolveConfig;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

import org.json.JSONObject;

public class ResolveApi {

    /**
     * Validate fails when init has not run yet; MediaResolveProvider.initLua relies on the
     * resulting NullPointerException to detect that.
     */
    public static ResolveSettings getSettings() {
        Validate.notNull(settings, "Initialize MediaResolveProvider at first!");
        return settings;
    }

    private static ResolveSettings settings;

    /**
     * synchronized together with the null check means only the first config ever applies. Later
     * calls, even with a different config, change neither the settings nor the delegates.
     */
    static synchronized void init(ResolveConfig config) {
        if (settings == null) {
            // The label field receives the config's HTTP user agent.
            settings = new ResolveSettings(config.debug, config.httpUserAgent);
            LogHelper.setListener(config.createReportImpl());
            DeviceInfo2.setDelegate(config.createDeviceInfo());
            CodecSupport.setDelegate(config.createEventImpl());
            if (settings.debug) {
                MediaLog.debug("ResolveApi", "ensured sConfig-> " + config.toString());
            }
        }
    }

    public static boolean isLuaResource(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("lua.");
    }

    /**
     * A missing token or extra is sent as "{}", so the provider always receives three strings and
     * fromJson always gets a parseable object. ResolveException passes through. Any other failure
     * is reported and null is returned.
     */
    public static String resolveMediaResource2(Context context, ResolveMediaResourceParams resolveParams, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException {
        if (resolveParams == null) {
            throw new NullPointerException("try resolve media resource, but resolveParams is null");
        }

        String result = null;
        try {
            result = MediaResolveProvider.callResolver(context, "resolveMediaResource", resolveParams.toJson(), accessToken == null ? "{}" : accessToken.toJson(), extra == null ? "{}" : extra.toJson());
        } catch (ResolveException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorReporter2.report(ex);
        }
        return result;
    }

    /**
     * perfInfo is sent as-is. The provider side uses it both to choose the resolver and as the
     * resolver's argument.
     */
    public static String resolveSegment2(Context context, SegmentInfo playIndex, String perfInfo) throws ResolveException {
        if (playIndex == null) {
            throw new NullPointerException("try resolve segment, but playIndex is null");
        }

        String result = null;
        try {
            result = MediaResolveProvider.callResolver(context, "resolveSegment", playIndex.toJson(), perfInfo);
        } catch (ResolveException ex) {
            throw ex;
        } catch (Exception ex) {
            // The error is swallowed after reporting, so the caller gets null instead of an
            // exception.
            ErrorReporter2.report(ex);
        } return result;
    }

    //use bundle
    static MediaResource resolveMediaResourceRemote(Context context, Object... args) throws ResolveException {
        // The count comes from ResolverFactory, while the body reads indices 0 to 3 in the order
        // built by MediaResolveProvider. A smaller count would surface as a wrapped index error.
        if (args == null || args.length != ResolverFactory.mediaResourceArgCount()) {
            throw new ResolveException("invalid resolve media resource params");
        }
        MediaResource result = null;
        ResolveMediaResourceParams resolveParams = new ResolveMediaResourceParams();
        try {
            JSONObject resolveParamsJson = new JSONObject((String)args[0]);
            resolveParams.fromJson(resolveParamsJson);
            DeviceInfo2 deviceInfo = new DeviceInfo2();
            // Index 1 holds the device info JSON that MediaResolveProvider inserted; the client
            // itself never sends it.
            JSONObject deviceInfoJson = new JSONObject((String)args[1]);
            deviceInfo.fromJson(deviceInfoJson);
            AccessToken accessToken = new AccessToken();
            JSONObject accessTokenJson = new JSONObject((String)args[2]);
            accessToken.fromJson(accessTokenJson);
            ResolveResourceExtra extra = new ResolveResourceExtra();
            JSONObject extraJson = new JSONObject((String)args[3]);
            extra.fromJson(extraJson);
            // The resolver is chosen by the params' type, after every argument has been parsed.
            // Any parse error is wrapped in a ResolveException first.
            IMediaResolver resolver = ResolverFactory.getResolver(resolveParams.getType());
            result = resolver.resolveMediaResource(context, resolveParams, deviceInfo, accessToken, extra);
        } catch (ResolveException ex) {
            throw ex;
        } catch (Exception e) {
            throw new ResolveException(e);
        }
        return result;
    }

    static Segment resolveSegmentRemote(Context context, Object... args) throws ResolveException {
        if (args == null || args.length != ResolverFactory.segmentArgCount()) {
            throw new ResolveException("invalid resolve segment params");
        }
        Segment result = null;
        try {
            SegmentInfo playIndex = new SegmentInfo();
            JSONObject json = new JSONObject((String)args[0]);
            playIndex.fromJson(json);
            String perfInfo = (String)args[1];
            // The resolver is chosen by the perfInfo string rather than by a type from playIndex.
            IMediaResolver resolver = ResolverFactory.getResolver(perfInfo);
            result = resolver.resolveSegment(context, playIndex, perfInfo);
        } catch (Exception ex) {
            throw new ResolveException(ex);
        }
        return result;
    }

    /**
     * Setups for {@link ResolveApi}.
     **/
    public static class ResolveSettings {

        /**
         * Controls extra debug logging, such as the config dump in init.
         */
        public final boolean debug;
        public final String label;

        public ResolveSettings(boolean debug, String label) {
            this.debug = debug;
            this.label = label;
        }
    }
}
