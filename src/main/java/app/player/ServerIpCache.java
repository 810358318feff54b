/*
 * Keeps a singleton list of IM server addresses, saved as JSON in a private preferences file
 * together with the time of the last save. init loads the saved list once and fetches a new one
 * when the list is too short or too old. requestIpList replaces the list with the server's valid
 * entries, saves it, and asks the socket listener to connect when no connection is up, an account
 * is logged in and the user is not kicked. Callers take the first entry with getBestIp and drop
 * failing ones with removeIp, which also saves.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bilibili.base.BiliContext;
import com.bilibili.base.PreferenceStore;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.model.ServerIPModel;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ServerIpCache {
    private static final String logTag = "IM: " + ServerIpCache.class.getSimpleName();
    private static ServerIpCache instance = new ServerIpCache();

    private ServerIPModel currentIp;
    private ImSocketManager2 listener;
    private final List<ServerIPModel> ipList = new ArrayList<>();
    private PreferenceStore prefs;
    private boolean initialized = false;
    private Context context;

    private ServerIpCache() {
        this.context = BiliContext.getApplication();
    }

    public static ServerIpCache getInstance() {
        return instance;
    }

    /**
     * initialized becomes true only after loading and any refresh finish without an exception, so
     * a failed init runs again on the next call.
     */
    public void init(ImSocketManager2 listener) {
        if (!initialized) {
            try {
                this.listener = listener;
                prefs = new PreferenceStore(context, context.getSharedPreferences("im_ip_cache", Context.MODE_PRIVATE));
                String json = prefs.getString2("KEY_IP_LIST", "");
                if (!TextUtils.isEmpty(json)) {
                    List<ServerIPModel> items = JSONArray.parseArray(json, ServerIPModel.class);
                    if (items != null) {
                        ipList.addAll(items);
                    }
                }
                if (needsRefresh()) {
                    BLog.d(logTag, "getServerIPList");
                    requestIpList();
                }
                initialized = true;
            } catch (Exception ex) {
                BLog.e(logTag, "IMSocketIPCache init exception " + ex.toString());
            }
        }
    }

    /**
     * Entry 0 is treated as the preferred address; an empty list gives null.
     */
    public synchronized ServerIPModel getBestIp() {
        if (!ipList.isEmpty()) {
            return ipList.get(0);
        }
        return null;
    }

    /**
     * 判断ip缓存是否需要更新
     * 列表少于3个或缓存超过一天时需要更新.
     */
    private synchronized boolean needsRefresh() {
        // For example, 4 entries saved 25 hours ago need a refresh, and so do 2 entries saved a
        // minute ago. A missing timestamp reads as 0 and always counts as stale.
        long cachedAt = prefs.getLong2("KEY_IP_TIMESTAMP", 0L);
        return ipList.size() < 3
                || System.currentTimeMillis() - cachedAt >= 24 * 60 * 60 * 1000;//缓存超过一天主动更新IP
    }

    public synchronized void removeIp(ServerIPModel ip) {
        if (ip != null) {
            BLog.d(logTag, "remove ip : " + ip.toString());
            ipList.remove(ip);
            saveToCache(ipList);
        }
    }

    public void requestIpList() {
        BLog.d(logTag, "begin requestServerIPList");
        try {
            // getServerList is called synchronously. Entries that fail isValid are removed, and if
            // none remain the current cache is left in place.
            List<ServerIPModel> items = JSON.parseArray(ImApi.getServerList().getString("data"), ServerIPModel.class);
            if (items != null) {
                Iterator<ServerIPModel> it = items.iterator();
                while (it.hasNext()) {
                    ServerIPModel m = it.next();
                    if (!m.isValid()) {
                        BLog.e(logTag, "requestServerIPList: ip error! " + m.toString());
                        it.remove();
                    }
                }
                if (!items.isEmpty()) {
                    replaceCache(items);
                } else {
                    BLog.e(logTag, "requestServerIPList: ip empty!");
                }
            }
            // The list is saved even when nothing was replaced, which also refreshes the stored
            // timestamp.
            saveToCache(ipList);
            if (!ImSocketManager.getInstance().isConnected()
                    && BiliAccount.getInstance(context).isLoggedIn()
                    && !ImPreferences.getInstance(context).isKicked()) {
                listener.connect();
            }
        } catch (Exception ex) {
            BLog.e(logTag, "requestServerIPList failed : " + ex.toString());
        }
    }

    private synchronized void replaceCache(List<ServerIPModel> items) {
        ipList.clear();
        ipList.addAll(items);
    }

    public ServerIPModel getCurrentIp() {
        return currentIp;
    }

    public void setCurrentIp(ServerIPModel ip) {
        this.currentIp = ip;
    }

    private synchronized void saveToCache(List<ServerIPModel> items) {
        BLog.d(logTag, "save IP to Cache : " + items.toString());
        JSONArray array = new JSONArray();
        for (ServerIPModel s : items) {
            array.add(JSON.toJSON(s));
        }
        prefs.putString2("KEY_IP_LIST", array.toJSONString());
        prefs.putLong2("KEY_IP_TIMESTAMP", System.currentTimeMillis());
    }

}
