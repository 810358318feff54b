/*
 * Runs media resolving behind a ContentProvider, so callers reach it through ContentResolver.call
 * with a method name and a Bundle, and call() dispatches on that name. On the calling side,
 * callResolver packs arguments with IpcUtil under "bundle_run_args". The provider side decodes
 * them, adds device info, runs ResolveApi, and returns either a JSON string under
 * "bundle_result_parcel" or a ResolveException under "bundle_result_exception", which callResolver
 * rethrows. If the cross-process call itself throws, the same handlers run directly in the
 * caller's process. initLua has to run first, because both sides need ResolveApi settings before
 * resolving.
 */
package com.bilibili.lib.media.resolver.resolve;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.CodecSupport;
import app.player.IpcUtil;

import com.bilibili.lib.media.ResolveConfig;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

import org.json.JSONObject;

public class MediaResolveProvider extends ContentProvider {

    /**
     * The authority is the calling app's package name plus ".provider.resolver", so every static
     * helper here targets the provider under that package.
     */
    public static Uri getProviderUri(@NonNull Context context) {
        StringBuilder sb = new StringBuilder("content://");
        sb.append(context.getPackageName())
                .append(".provider.resolver");
        return Uri.parse(sb.toString());
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        Bundle result = null;
        Context context = getContext();
        // Unknown method names fall through and return null, and "initLua" also returns null. A
        // null reply reaches callResolver as an empty string, and reaches the quality getters as a
        // null array.
        switch (method) {
            case "initLua":
                // The extras Bundle must carry a ResolveConfig under "bundle_config";
                // initFromBundle reads it with no null check.
                initFromBundle(extras);
                break;
            case "resolveMediaResource":
                result = resolveMediaResourceBundle(context, extras);
                break;
            case "resolveSegment":
                result = resolveSegmentBundle(context, extras);
                break;
            case "enableNativeResolve":
                // A Bundle is returned even when CodecSupport throws; in that case it simply lacks
                // "bundle_result_boolean".
                result = isNativeResolveEnabled();
                break;
            case "getUgcVipQualities":
                result = getUgcVipQualityBundle();
                break;
            case "getPgcVipQualities":
                result = getPgcVipQualityBundle();
                break;
        }
        return result;
    }

    /**
     * Initializes twice. The provider-side call (failures ignored) sets up the handler's process.
     * Then getSettings serves as a probe: the NullPointerException it throws when settings are
     * unset triggers a local init. When both sides share one process, the settings from the first
     * init stay, because init ignores repeat calls.
     */
    public static void initLua(Context context, ResolveConfig config) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_config", config);
        try {
            context.getContentResolver().call(getProviderUri(context), "initLua", null, bundle);
        } catch (Exception e) {
            // ignored
        }
        try {
            ResolveApi.getSettings();
        } catch (NullPointerException e) {
            ResolveApi.init(config);
        }
    }

    /**
     * Returns null when the provider call throws, replies with no Bundle, or the reply lacks the
     * int array because CodecSupport.getLocalQualities failed.
     */
    public static int[] getUgcVipQualities(Context context) {
        int[] qualities = null;
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(getProviderUri(context), "getUgcVipQualities", null, null);
        } catch (Exception e) {
            // ignored
        }
        if (bundle != null) {
            qualities = bundle.getIntArray("bundle_result_int_array");
        }
        return qualities;
    }

    /**
     * Same as getUgcVipQualities, but the array comes from CodecSupport.getRemoteQualities on the
     * provider side.
     */
    public static int[] getPgcVipQualities(Context context) {
        int[] qualities = null;
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(getProviderUri(context), "getPgcVipQualities", null, null);
        } catch (Exception e) {
            // ignored
        }
        if (bundle != null) {
            qualities = bundle.getIntArray("bundle_result_int_array");
        }
        return qualities;
    }

    /**
     * Returns the resolver's JSON string. If the provider Bundle is null, it returns "". If the
     * Bundle has neither result nor exception, it returns null. A ResolveException created on the
     * provider side is rethrown here.
     */
    static String callResolver(Context context, String method, Object... args) throws ResolveException {
        String result = null;
        Bundle bundle = new Bundle();
        bundle.putByteArray("bundle_run_args", IpcUtil.encodeParams(args));
        Bundle resultBundle;
        try {
            resultBundle = context.getContentResolver().call(getProviderUri(context), method, null, bundle);
        } catch (Exception e) {
            // Fallback when the cross-process call fails: the handler runs in this process. Only
            // the two resolve methods have a handler; any other method yields null and thus "".
            resultBundle = dispatchCall(context, method, bundle);
        }
        if (resultBundle == null) {
            result = "";
        } else {
            // Without the class loader set, rebuilding the serialized ResolveException from the
            // Bundle could fail to find the app's class.
            resultBundle.setClassLoader(ResolveException.class.getClassLoader());
            ResolveException exception = (ResolveException) resultBundle.getSerializable("bundle_result_exception");
            if (exception != null) {
                throw exception;
            }
            result = resultBundle.getString("bundle_result_parcel");
        }
        return result;
    }

    /**
     * The class loader must be set before getParcelable so the custom ResolveConfig can be
     * unparcelled.
     */
    private static void initFromBundle(Bundle bundle) {
        bundle.setClassLoader(ResolveConfig.class.getClassLoader());
        ResolveConfig config = bundle.getParcelable("bundle_config");
        ResolveApi.init(config);
    }

    private static Bundle resolveMediaResourceBundle(Context context, Bundle bundle) {
        Bundle resultBundle = new Bundle();
        try {
            byte[] params = bundle.getByteArray("bundle_run_args");
            Object[] objects = IpcUtil.decodeParams(params);
            DeviceInfo2 deviceInfo = DeviceInfo2.getInstance(context);
            // The client sends three strings: params, token and extra. Device info taken on this
            // side goes in at index 1. For example, [params, token, extra] becomes [params,
            // device, token, extra], which is exactly the order resolveMediaResourceRemote reads
            // from indices 0 to 3.
            objects = insertArgument(1, deviceInfo.toJson(), objects);
            MediaResource mediaResource = ResolveApi.resolveMediaResourceRemote(context, objects);
            JSONObject json = mediaResource.toJson();
            String resultJson = json.toString();
            resultBundle.putString("bundle_result_parcel", resultJson);
        } catch (ResolveException e) {
            resultBundle.putSerializable("bundle_result_exception", e);
        } catch (Exception e) {
            // Any other failure is wrapped, so the exception slot only ever holds a
            // ResolveException, which callResolver casts to directly.
            resultBundle.putSerializable("bundle_result_exception", new ResolveException(e));
        }
        return resultBundle;
    }

    private static Bundle resolveSegmentBundle(Context context, Bundle bundle) {
        Bundle resultBundle = new Bundle();
        try {
            byte[] params = bundle.getByteArray("bundle_run_args");
            Object[] objects = IpcUtil.decodeParams(params);
            // Segments get no inserted device info. The decoded args stay as [segment JSON,
            // perfInfo].
            Segment segment = ResolveApi.resolveSegmentRemote(context, objects);
            JSONObject json = segment.toJson();
            String resultJson = json.toString();
            resultBundle.putString("bundle_result_parcel", resultJson);
        } catch (ResolveException e) {
            resultBundle.putSerializable("bundle_result_exception", e);
        } catch (Exception e) {
            resultBundle.putSerializable("bundle_result_exception", new ResolveException(e));
        }
        return resultBundle;
    }

    /**
     * Local twin of call() for the two resolve methods only. It returns null for anything else.
     */
    private static Bundle dispatchCall(Context context, String method, Bundle bundle) {
        Bundle bundle1 = null;
        if ("resolveMediaResource".equals(method)) {
            bundle1 = resolveMediaResourceBundle(context, bundle);
        } else if ("resolveSegment".equals(method)) {
            bundle1 = resolveSegmentBundle(context, bundle);
        }
        return bundle1;
    }

    /**
     * Returns a new array one longer than args, with arg at location. For example, location 1 and
     * [a, b, c]: a is copied to 0, offset becomes 1 at i=1, b goes to 2 and c to 3, then x fills
     * 1, giving [a, x, b, c]. Any location at or past the end appends arg.
     */
    private static Object[] insertArgument(int location, Object arg, Object[] args) {
        Object[] target = new Object[args.length + 1];
        if (location >= args.length) {
            System.arraycopy(args, 0, target, 0, args.length);
            target[args.length] = arg;
        } else {
            int offset = 0;
            for (int i = 0; i < args.length; i++) {
                if (i == location) {
                    offset = 1;
                }
                target[i + offset] = args[i];
            }
            target[location] = arg;
        }
        return target;
    }

    private static Bundle isNativeResolveEnabled() {
        Bundle bundle = new Bundle();
        try {
            boolean enable = CodecSupport.isEnabled();
            bundle.putBoolean("bundle_result_boolean", enable);
        } catch (Exception e) {
        }
        return bundle;
    }

    /**
     * The int array is left out when CodecSupport throws, and getUgcVipQualities then returns
     * null.
     */
    private static Bundle getUgcVipQualityBundle() {
        Bundle bundle = new Bundle();
        try {
            int[] qualities = CodecSupport.getLocalQualities();
            bundle.putIntArray("bundle_result_int_array", qualities);
        } catch (Exception e) {
        }
        return bundle;
    }

    private static Bundle getPgcVipQualityBundle() {
        Bundle bundle = new Bundle();
        try {
            int[] qualities = CodecSupport.getRemoteQualities();
            bundle.putIntArray("bundle_result_int_array", qualities);
        } catch (Exception e) {
        }
        return bundle;
    }

    /**
     * No setup happens at creation. ResolveApi stays uninitialized until an "initLua" call
     * arrives.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The provider serves only call(). These data methods return null or zero rows.
     */
    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
