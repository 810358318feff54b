/*
 * Fetches the server's mod resource list and hands it to the handler. run serializes the local
 * resources that envHelper reports intact into JSON and sends them, with the optional pool name,
 * through the API service with retries. The result is sorted and posted as message 102, with a
 * key-to-info map in obj and the pool name under "pool" in the data bundle. Failures that outlast
 * the retries are tracked and become an empty list, so the handler then receives an empty map.
 */
package com.bilibili.lib.mod;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import app.player.ResponseHelper;

import com.alibaba.fastjson.JSONArray;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.lib.mod.utils.DownloadSession;
import com.bilibili.lib.mod.utils.ModJsonUtils;
import com.bilibili.lib.mod.utils.ModRetryConfig;
import com.bilibili.lib.mod.utils.NetworkStatus;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModDownloadRemoteConfigTask extends PriorityTask {
    private Handler handler;
    private List<ModResourceInfo> resources;
    private ModEnvHelper envHelper;
    @Nullable
    private String poolName;

    ModDownloadRemoteConfigTask(Handler handler, ModEnvHelper envHelper, List<ModResourceInfo> localResources, @Nullable String resourceName) {
        this.handler = handler;
        this.poolName = resourceName;
        this.resources = localResources;
        this.envHelper = envHelper;
    }

    @Override
    public void run() {
        setStatus(2);
        List<ModResourceInfo> remoteResources = fetchRemoteConfig(filterAccessible(resources), poolName);
        Message msg = Message.obtain(handler, 102);
        msg.obj = toMap(remoteResources);
        msg.getData().putString("pool", poolName);
        // Status 4 occurs only when the list itself is null, such as a pool request whose parsing
        // produced null; an empty list maps to an empty map and status 3.
        setStatus(msg.obj == null ? 4 : 3);
        msg.sendToTarget();
    }

    /**
     * Reads back the pool name run stored; null for a request without a pool.
     */
    public static String getPoolName(Message msg) {
        return msg.getData().getString("pool");
    }

    /**
     * fetch remote config list
     *
     * @return resource info config list
     */
    @SuppressWarnings("ConstantConditions")
    private List<ModResourceInfo> fetchRemoteConfig(@Nullable final String localResources, @Nullable final String poolName) {
        final DownloadSession session = new DownloadSession(poolName);
        ModReportTracker.trackX86Ijk(poolName, "", 1, new String[0]);
        List<ModResourceInfo> data;
        try {
            data = ModUtils.retryTask(new ModUtils.RetryTask<List<ModResourceInfo>>() {
                @Override
                public void prepare() {
                    // do nothing
                }

                @Override
                public List<ModResourceInfo> execute() throws ModException {
                    return loadRemoteConfig();
                }

                public List<ModResourceInfo> loadRemoteConfig() throws ModException {
                    // The session object is shared across attempts, so network type and request
                    // time always describe the latest attempt when success or failure is tracked.
                    session.state = NetworkStatus.getNetworkType();
                    long startTime = System.currentTimeMillis();
                    List<ModResourceInfo> list = requestConfigList(localResources, poolName);
                    session.readTimeMs = System.currentTimeMillis() - startTime;
                    ModLog.info("ModDownloadRemoteConfigTask", "get remote config list success:" + (poolName == null ? "all" : poolName));
                    ModReportTracker.trackListSuccess(session);
                    return list;
                }


                @Override
                public String getName() {
                    return "ModDownloadRemoteConfigTask by " + (TextUtils.isEmpty(poolName) ? "all" : poolName);
                }

                @Override
                public void onRetry(ModException e, int retryCount) throws ModException {
                    throw e;
                }

                @Override
                public boolean isFatal(ModException e) throws ModException {
                    return RetryPolicy.canRetry(this, e);
                }


            }, ModRetryConfig.getApiRetryInterval(), ModRetryConfig.getApiRetryCount() + 1);
        } catch (Exception e) {
            // Any exception left after the retries ends here; the empty list makes run post an
            // empty map with status 3.
            session.attempt = e instanceof ModException ? ((ModException) e).getCode() : -1;
            session.lastError = e;
            ModReportTracker.trackListFailure(session);
            data = Collections.emptyList();
        }
        return data;
    }

    @Nullable
    private List<ModResourceInfo> requestConfigList(@Nullable String localResources, @Nullable String poolName) throws ModException {
        try {
            ModApiService service = ServiceFactory.createService(ModApiService.class);
            retrofit2.Response response = service.getResourceModList(new ModApiService.ResourceModListParams(localResources, poolName)).execute();
            // A body that is not a JSONArray throws ClassCastException, which the outer catch
            // wraps as error 201.
            JSONArray data = (JSONArray) ResponseHelper.getGeneralBody(response);
            try {
                // Errors in this tracking call are ignored so they cannot abort the request.
                ModReportTracker.trackX86Ijk(poolName, "", 2, "response", data.toString());
            } catch (Exception ignore) {
            }
            // Checks the body text against the response headers before it is parsed.
            ModApiService.ResourceParams.checkParamsMd5(response.headers(), data.toString(), true);
            List<ModResourceInfo> resources = ModJsonUtils.parseResources(data);
            // Only a request without a pool treats an empty list as error 211, which the log marks
            // as a delete-all case; a pool request may return nothing.
            if ((resources == null || resources.isEmpty()) && TextUtils.isEmpty(poolName)) {
                ModLog.error("ModDownloadRemoteConfigTask", "get remote config list is empty!!! Need delete all!!!");
                throw new ModException(211, "remote config list is empty");
            }
            return resources;
        } catch (Exception e) {
            // Non-ModException errors are wrapped as code 201, so retry handling and failure
            // tracking always see a ModException code.
            throw e instanceof ModException ? (ModException) e : new ModException(201, e);
        }
    }

    @VisibleForTesting
    Map<String, ModResourceInfo> toMap(List<ModResourceInfo> remoteResources) {
        Map<String, ModResourceInfo> resources;
        if (remoteResources == null) {
            resources = null;
        } else {
            Collections.sort(remoteResources);
            resources = new LinkedHashMap<>();
            if (!remoteResources.isEmpty()) {
                for (ModResourceInfo resource : remoteResources) {
                    resources.put(resource.getKey(), resource);
                }
            }
        }
        return resources;
    }

    @Nullable
    private String filterAccessible(List<ModResourceInfo> local) {
        List<ModResourceInfo> localNotNull = new ArrayList<>();
        for (ModResourceInfo info : local) {
            try {
                if (envHelper.isIntact(info)) {
                    localNotNull.add(info);
                }
            } catch (ModException ignored) {
            }
        }
        return ModJsonUtils.toJson(localNotNull);
    }
}
