/*
 * Lets callers in any process reach one ModResourceManager that lives with this ContentProvider.
 * Static client methods send ContentResolver.call requests to the provider's authority, and call()
 * dispatches each method name to a static handler that uses the manager created in onCreate.
 * Results come back as Parcelable ModResource or ModResourcePool objects under EXTRA_RESULT, while
 * the shared EMPTY Bundle signals that the manager was not ready. Handlers refuse work until the
 * static initialized flag is set by the "init" call. When a cross-process call throws, several
 * client methods retry the handler directly in the current process if isDebugMode() is true, and
 * outcomes go to ModReportTracker.
 */
package com.bilibili.lib.mod;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.ModNotifyEvent;
import app.player.ModResourceKey;
import app.player.ModUpdateInfo;
import app.player.ProcessUtils;

import com.bilibili.commons.Preconditions;
import com.bilibili.lib.mod.exception.ModException;

import java.io.File;

/**
 * ContentProvider, 进程分发
 * multi process
 */
public final class ModResourceProvider extends ContentProvider {
    /**
     * Set once by the first "init" call whose extras carry EXTRA_BOOLEAN true; the query and
     * update handlers read it, without the class lock, before touching providerManager.
     */
    private static volatile boolean initialized = false;
    /**
     * Created in onCreate, so it exists only in the process hosting this provider;
     * getProviderManager fails its Preconditions check if it is still null.
     */
    @Nullable private static ModResourceManager providerManager;
    /**
     * The ModConfig passed to init, stored only when init runs with isInMainProcess true.
     */
    @Nullable private static ModConfig manager;


    private static final String TAG = "ModResourceProvider";
    static final String METHOD_INIT = "init";
    static final String METHOD_IS_INIT_FINISH = "init_is_finish";
    static final String METHOD_QUERY_POOL = "query_pool";
    static final String METHOD_QUERY = "query";

    static final String METHOD_UPDATE = "update";
    static final String METHOD_UPDATE_ALL = "updateAll";

    static final String EXTRA_RESULT = "bundle_result_parcel";
    static final String EXTRA_URI = "bundle_uri";

    static final String EXTRA_BOOLEAN = "bundle_boolean";
    /**
     * Returned to mean "not ready" or "nothing found"; clients test b.isEmpty() to tell it apart
     * from a real result.
     */
    static final Bundle EMPTY = Bundle.EMPTY;

    private static void setManager(@NonNull ModConfig manager,boolean isInMainProcess) {
        // The unlocked null test skips the lock once a manager is set, and the locked re-test
        // keeps the first manager if two threads race, so later calls never replace it.
        if (ModResourceProvider.manager == null && isInMainProcess) {
            synchronized (ModConfig.class) {
                if (ModResourceProvider.manager == null) {
                    ModResourceProvider.manager = manager;
                }
            }
        }
    }

    static ModConfig getManager() {
        synchronized (ModConfig.class) {
            Preconditions.checkNotNull(manager, "Initialize ModResourceProvider at first!", new Object[0]);
            return manager;
        }
    }

    private static ModResourceManager getProviderManager() {
        Preconditions.checkNotNull(providerManager, "please call this function in provider.call", new Object[0]);
        return providerManager;
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Uri getAuthorityUri(@NonNull Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".provider.modresource");
    }

    static void notifyChange2(Context context, @NonNull ModNotifyEvent notification) {
        boolean notifyLocalSubscribers = false;
        try {
            // Observers registered for the event URI get the change; if this throws, the error is
            // reported and, when isDebugMode() is true, ModResourceClient is told directly so its
            // subscribers still hear of it.
            context.getContentResolver().notifyChange(notification.toUri(context), null);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            if (isDebugMode()) {
                try {
                    ModResourceClient.getInstance().onChange(false,notification.toUri(context));
                    notifyLocalSubscribers = true;
                } catch (Exception ignored) {}
            }
            ModLog.error(TAG, "notify change failed: " + notification.toString());
            ModReportTracker.trackNotifyChanged(e.getMessage(), notifyLocalSubscribers);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Creating the manager here means it exists before any call() is served.
        if (context == null) {
            throw new NullPointerException("Cannot create provider on null context");
        } else {
            providerManager = ModFactory.getInstance().createManager(context);
            return true;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Init and update methods return null, query methods return a Bundle that may be EMPTY or
        // null, and unknown method names fall through to null.
        switch (method) {
            case METHOD_INIT: {
                initInProcess(getContext(), extras);
                break;
            }
            case METHOD_IS_INIT_FINISH: {
                return buildInitResult();
            }
            case METHOD_QUERY: {
                return queryResourceBundle(extras);
            }
            case METHOD_QUERY_POOL: {
                return queryPoolBundle(arg);
            }
            case METHOD_UPDATE: {
                updateResourceBundle(extras);
                break;
            }
            case METHOD_UPDATE_ALL: {
                updateAllPoolBundle(arg);
                break;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Synchronized on the class so two concurrent init calls cannot both run postInit; a repeat
     * call or one with EXTRA_BOOLEAN false only logs an error, and a null bundle does nothing.
     */
    private static synchronized void initInProcess(Context context,@Nullable Bundle bundle) {
        if (bundle != null) {
            if (!initialized && bundle.getBoolean(EXTRA_BOOLEAN, false)) {
                Log.i(TAG, "mod manager can be used for the attached process has been inited");
                getProviderManager().postInit(context);
                initialized = true;
            } else {
                Log.e(TAG, "mod manager can't init in the attached process");
            }
        }
    }

    private static Bundle buildInitResult() {
        // The reply is sent only after waitForInit returns, and its boolean is passed back under
        // EXTRA_BOOLEAN.
        final boolean inited = getProviderManager().waitForInit();
        final Bundle b = new Bundle();
        b.putBoolean(EXTRA_BOOLEAN, inited);
        return b;
    }

    private static Bundle queryPoolBundle(String arg) {
        final Bundle result;
        // A null or empty pool name and an uninitialized manager both yield EMPTY, which queryPool
        // turns into an empty pool.
        if (arg != null && !arg.isEmpty()) {
            if (!initialized) {
                Log.e(TAG, "query: mod manager params is not attached process");
                result = EMPTY;
            } else {
                final ModResourcePool pool = getProviderManager().getResourcePool(arg);
                result = new Bundle(1);
                // The pool is put even if getResourcePool returns null, which gives a non-empty
                // Bundle whose EXTRA_RESULT is null; queryPool then also falls back to an empty
                // pool.
                result.putParcelable(EXTRA_RESULT, pool);
            }
            return result;
        }
        return EMPTY;
    }

    private static Bundle queryResourceBundle(Bundle extras) {
        Bundle result;
        if (extras == null || !initialized) {
            Log.w(TAG, "query: mod manager params is null or not been init in attach process");
            result = EMPTY;
        } else {
            Uri uri = extras.getParcelable(EXTRA_URI);
            //noinspection ConstantConditions
            if (uri != null) {
                try {
                    // ModUtils.instantiate turns the URI built by ModResourceKey.toUri on the
                    // client side back into a key.
                    ModResourceKey key = ModUtils.instantiate(uri, ModResourceKey.class);
                    ModResource resource = getProviderManager().loadResource(key);
                    //noinspection ConstantConditions
                    if (resource != null) {
                        result = new Bundle();
                        result.putParcelable(EXTRA_RESULT, resource);
                        return result;
                    }
                } catch (ModException me) {
                    // Code -2 returns EMPTY, which makes the client fall back to queryStandby; any
                    // other code is reported and the handler returns null, which the client turns
                    // into an unavailable ModResource.
                    if (me.getCode() == -2) {
                        return EMPTY;
                    }
                    ErrorReporter2.report(me);
                }
            }
            // Reached when the URI is missing, the resource is null, or the exception had another
            // code; null differs from EMPTY in what queryResource does next.
            result = null;
        }
        return result;
    }

    private static void updateResourceBundle(Bundle extras) {
        if (extras == null || !initialized) {
            Log.e(TAG, "update: mod manager params is null or not been init in attach process");
        } else {
            Uri uri = extras.getParcelable(EXTRA_URI);
            //noinspection ConstantConditions
            if (uri != null) {
                // Rebuilds the ModUpdateInfo from the URI that updateResource created with
                // updateInfo.toUri.
                ModUpdateInfo key = ModUtils.instantiate(uri, ModUpdateInfo.class);
                getProviderManager().updateResource(key);
            }
        }
    }

    private static void updateAllPoolBundle(@Nullable String arg) {
        if (!initialized) {
            Log.e(TAG, "updateAll: mod manager not init in attach process");
        } else {
            // A null arg is passed through unchanged; updateAll reaches here with null.
            getProviderManager().updateConfigList(arg);
        }
    }

    /**
     * 查询失败时，从本地已有的模块中查找可用模块
     */
    private static ModResource queryStandby(Context context, ModResourceKey key) {
        // Reads the version history for the pool and mod name, and if its current version is
        // available and the cache file for it is a directory, wraps that directory as a
        // ModResource; any exception leaves the result null. The path, or an empty string, is
        // reported to ModReportTracker whatever the outcome.
        ModResource result = null;
        try {
            ModEnvHelper moduleHelper = new ModEnvHelper(context);
            String name = key.getPoolName();
            String version = key.getModName();
            ModVersionHistory state = moduleHelper.readState(name, version);
            if (state != null && state.isCurrentAvailable()) {
                File file = moduleHelper.getCacheFile(name, version, state.getCurrentVersion());
                if (file.isDirectory()) {
                    result = new ModResource(file, name, version);
                }
            }
        } catch (Exception ignored) {
            Log.e(TAG, "queryStandby failed");
        }
        try {
            ModReportTracker.trackX86Ijk(key.getPoolName(), key.getModName(), 10, "path", result != null && result.getPath() != null ? result.getPath() : "");
        } catch (Exception ignored) {}
        return result;
    }

    private static boolean isDebugMode() {
        // Every in-process fallback in this class is gated on this value, which is whatever
        // ProcessUtils.isMainProcess reports.
        return ProcessUtils.isMainProcess();
    }

    public static void init(@NonNull Context context, @NonNull ModConfig manager, boolean isInMainProcess) {
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_BOOLEAN, isInMainProcess);
        try {
            // The manager is stored before the cross-process call, so getManager works in this
            // process even if the call fails.
            setManager(manager, isInMainProcess);
            context.getContentResolver()
                    .call(getAuthorityUri(context), METHOD_INIT, null, args);
            ModLog.info(TAG, "init success");
        } catch (Exception e) {
            ModLog.error(TAG, "init failed");
            boolean initialized = false;
            if (isDebugMode()) {
                try {
                    // Static fields are per process, so this fallback sets initialized here and
                    // needs providerManager to already exist in this process, or
                    // getProviderManager fails.
                    initInProcess(context, args);
                    initialized = true;
                } catch (Exception ignored) {}
            }
            ModReportTracker.trackInit(e.getMessage(), initialized);
        }
    }

    static boolean isInitFinished(Context context) {
        boolean initialized = false;
        boolean expThrown = false;
        try {
            final Bundle b = context.getContentResolver().call(
                    getAuthorityUri(context),
                    METHOD_IS_INIT_FINISH,
                    null,
                    null
            );
            // A null reply leaves initialized false; an exception sets expThrown, which is cleared
            // only if the in-process buildInitResult fallback succeeds.
            if (b != null) {
                initialized = b.getBoolean(EXTRA_BOOLEAN);
            }
        } catch (Exception e) {
            ModLog.error(TAG, "is init failed");
            expThrown = true;
            if (isDebugMode()) {
                try {
                    final Bundle b = buildInitResult();
                    if (b != null) {
                        initialized = b.getBoolean(EXTRA_BOOLEAN);
                        expThrown = false;
                    }
                } catch (Exception ignored) {}
            }
            ModReportTracker.trackIsInitFinish(e.getMessage(), !expThrown);
        }
        ModLog.info(TAG, "is init finish：" + initialized);
        return initialized;
    }

    /**
     * 获取Mod资源池
     *
     * @param poolName Mod资源池名称
     * @return 获取到的Mod资源池，如果获取失败会返回一个空的Mod资源池
     */
    @NonNull
    static ModResourcePool queryPool(Context context, String poolName) {
        ModResourcePool result = null;
        try {
            final Bundle b = context.getContentResolver().call(
                    getAuthorityUri(context),
                    METHOD_QUERY_POOL,
                    poolName,
                    Bundle.EMPTY
            );
            if (b != null) {
                //noinspection ConstantConditions
                b.setClassLoader(ModResourcePool.class.getClassLoader());
                if (!b.isEmpty()) {
                    result = (ModResourcePool) b.getParcelable(EXTRA_RESULT);
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ModLog.error(TAG, "query pool failed");
        }
        if (result == null) {
            // Any failure (exception, null or EMPTY reply, null parcel) ends with an empty pool
            // named poolName, so callers never get null.
            result = new ModResourcePool(poolName);
        }
        ModLog.info(TAG, "query pool: " + poolName + " is " + (result.hasEntries() ? "hit" : "not hit"));
        return result;
    }

    @NonNull
    static ModResource queryResource(Context context, ModResourceKey key) {
        ModResource result = null;
        ModLog.info(TAG, key.toString());
        long queryStartTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        // The key travels as a URI under EXTRA_URI and is decoded by queryResourceBundle.
        bundle.putParcelable(EXTRA_URI, key.toUri(context));
        try {
            ModReportTracker.trackStepStart(key.getPoolName(), key.getModName());
            final Bundle b = context.getContentResolver().call(
                    getAuthorityUri(context),
                    METHOD_QUERY,
                    null,
                    bundle
            );
            if (b != null) {
                //noinspection ConstantConditions
                b.setClassLoader(ModResource.class.getClassLoader());
                // A non-empty Bundle holds the resource (possibly null), an EMPTY Bundle means the
                // manager was not ready or threw code -2 and triggers queryStandby, and a null
                // reply skips both and ends as an unavailable resource.
                if (!b.isEmpty()) {
                    result = b.getParcelable(EXTRA_RESULT);
                } else {
                    ModLog.warn(TAG, "query before mod manager not init finish");
                    result = queryStandby(context, key);
                    ModReportTracker.trackQuery(key, (result != null && result.isAvailable()), null);
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ModLog.error(TAG, "query failed");
            result = queryStandby(context, key);
            ModReportTracker.trackQuery(key, (result != null && result.isAvailable()), e.getMessage());
        }
        if (result == null) {
            // This resource has no directory, so isAvailable() is false and the log says "not
            // hit".
            result = new ModResource(key);
        }
        ModReportTracker.trackHit(context, result, queryStartTime);
        ModLog.info(TAG, "query: " + result.getKey() + " is " + (result.isAvailable() ? "hit" : "not hit"));
        return result;
    }

    static void updateResource(Context context, ModUpdateInfo updateInfo) {
        ModLog.info(TAG, updateInfo.toString());
        boolean initialized = false;
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_URI, updateInfo.toUri(context));
        try {
            ModReportTracker.trackStepFinish(updateInfo.getPoolName(), updateInfo.getModName());
            context.getContentResolver().call(getAuthorityUri(context),
                    METHOD_UPDATE,
                    null,
                    bundle);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ModLog.error(TAG, "update failed");
            if (isDebugMode()) {
                try {
                    // The same URI bundle goes to the in-process handler, which still needs
                    // initialized to be true in this process.
                    updateResourceBundle(bundle);
                    initialized = true;
                } catch (Exception ignored) {
                }
            }
            ModReportTracker.trackUpdate(updateInfo,initialized, e.getMessage());
        }
        // Runs after both the success and the failure path, so a failed call is tracked twice.
        ModReportTracker.trackUpdate(updateInfo);
    }

    static void updateAll(Context context) {
        updateAllPool(context, null);
    }

    static void updateAllPool(Context context, @Nullable String poolName) {
        ModLog.info(TAG, poolName == null ? "updateAll" : "updateAll with pool: " + poolName);
        try {
            context.getContentResolver().call(
                    getAuthorityUri(context),
                    METHOD_UPDATE_ALL,
                    poolName,
                    null
            );
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ModLog.error(TAG, "updateAll failed");
            boolean initialized = false;
            if (isDebugMode()) {
                try {
                    updateAllPoolBundle(poolName);
                    initialized = true;
                } catch (Exception ignored) {
                }
            }
            ModReportTracker.trackUpdateAll(poolName,initialized, e.getMessage());
        }
        // Like in updateResource, this runs on every path, after the failure tracking above when
        // the call threw.
        ModReportTracker.trackUpdateAll(poolName);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
