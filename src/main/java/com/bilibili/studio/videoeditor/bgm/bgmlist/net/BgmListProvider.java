/*
 * Singleton that loads the music picker's data: the tab list from the server, the device's local
 * audio items and a hot-word source for search. load starts all three together; results land in
 * instance fields, and progress is tracked in two static state fields. Because a listener may
 * register after loading finishes, addTabListener and setLocalAudioItemLoadListener replay a
 * finished state at once. reset clears lists, listeners and both states and releases the local
 * loader; load itself clears no listeners.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist.net;

import android.app.LoaderManager;
import android.content.Context;

import app.player.AudioDataLoader;
import app.player.EditUtils;
import app.player.RequestParams;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmListenedStore;
import com.bilibili.studio.videoeditor.bgm.BgmTab;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.BgmListQueryResultBean;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.HotWordsProvider;
import com.bilibili.studio.videoeditor.picker.bean.AudioItem;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

// 网络请求BgmList
public class BgmListProvider {
    private static final String TAG = "BgmListProvider";
    /**
     * Created lazily by getInstance; reset empties it but keeps the same instance.
     */
    private static BgmListProvider instance;
    private static int loadState = 0;    // 网络加载状态，0 未开始，1 加载中，2 加载结束，3 请求失败
    private static int localLoadState = 0;    // 本地加载状态，0 未开始，1 加载中，2 加载结束

    private List<Bgm> favoriteBgms = new ArrayList<Bgm>();
    private BgmTab hotTab;
    private List<BgmTab> bgmTabs = new ArrayList<BgmTab>();
    private HotWordsProvider hotWordsProvider;

    private AudioDataLoader localLoader;
    private List<AudioItem> localAudioItems = new ArrayList<>();
    private LocalAudioItemListener localAudioListener;

    /**
     * Tab listeners accumulate until reset clears them; a listener added twice is called twice.
     */
    private List<ProviderListener> tabListeners = new ArrayList<>();

    private BgmListProvider() {
    }

    public static BgmListProvider getInstance() {
        if (instance == null)
            instance = new BgmListProvider();
        return instance;
    }

    public void reset() {
        if (favoriteBgms != null)
            favoriteBgms.clear();
        if (bgmTabs != null)
            bgmTabs.clear();
        if (tabListeners != null)
            tabListeners.clear();
        if (localAudioItems != null)
            localAudioItems.clear();
        if (hotTab != null)
            hotTab = null;
        // Both states return to not-started, so listeners added after reset get no replayed
        // callback until a new load finishes.
        loadState = 0;
        if (localLoader != null) {
            localLoader.release();
            localLoader = null;
        }
        localLoadState = 0;
        localAudioListener = null;
        hotWordsProvider = null;
    }

    /**
     * Starts the network request and the local query, then creates a HotWordsProvider, whose
     * constructor sends its own hot-word request.
     */
    public void load(Context context, int sourceType, LoaderManager loaderManager) {
        setLoadingState(sourceType);
        loadLocalAudioItems(context, loaderManager);
        hotWordsProvider = new HotWordsProvider(context);
    }

    /**
     * The state is set to in-progress before the request is sent, so isFromCapture reads true from
     * here until a response or error arrives.
     */
    private void setLoadingState(int sourceType) {
        loadState = 1;
        requestBgmList(sourceType);
    }

    private void loadLocalAudioItems(Context context, LoaderManager loaderManager) {
        localLoadState = 1;
        // The callback replaces the contents of the shared list rather than the list object, so a
        // listener that kept the list sees the new items.
        localLoader = new AudioDataLoader(context, loaderManager, null, list -> {
            localAudioItems.clear();
            localAudioItems.addAll(list);
            localLoadState = 2;
            if (localAudioListener != null) {
                BLog.e(TAG, "queryLocalAudioItems success");
                localAudioListener.onLocalAudioItemsLoaded(localAudioItems);
            }
        });
    }

    public HotWordsProvider getHotWordsProvider() {
        return hotWordsProvider;
    }

    /**
     * True only while the network request is in flight, state 1.
     */
    public boolean isFromCapture() {
        return loadState == 1;
    }

    public BgmTab getHotTab() {
        return hotTab;
    }

    public List<BgmTab> getBgmTabs() {
        return bgmTabs;
    }

    private void requestBgmList(int sourceType) {
        IBgmListService queryListService = ServiceFactory.create(IBgmListService.class);
        String accessKey = RequestParams.getAccessKey();
        queryListService.queryBgmList(accessKey, getSourceType(sourceType)).enqueue(new OkRetroGeneralCallback() {

            @Override
            public void onSuccess(Object data) {
                handleResponse((GeneralResponse<BgmListQueryResultBean>) data);
            }

            @Override
            public void onError(Throwable t) {
                // Listeners are told of the failure before loadState becomes 3, so during these
                // callbacks the state still reads as in progress.
                notifyTabListenersFailed();
                loadState = 3;
                BLog.e(TAG, "queryBgmList onError");
            }

            public void handleResponse(GeneralResponse<BgmListQueryResultBean> response) {
                // A response with null data counts as a failure, the same as a transport error.
                if (response.data != null) {
                    loadState = 2;
                    applyQueryResult(response.data);
                } else {
                    loadState = 3;
                    notifyTabListenersFailed();
                    BLog.e(TAG, "queryBgmList onSuccess return data null");
                }
            }
        });
    }


    private int getSourceType(int sourceType) {
        // Only 1 maps to FROM_CAPTURE; any other value, 0 included, sends FROM_DEFAULT.
        return sourceType == 1 ? IBgmListService.FROM_CAPTURE : IBgmListService.FROM_DEFAULT;
    }

    private void applyQueryResult(BgmListQueryResultBean data) {
        hotTab = data.hotBgms;
        // The favorites list is replaced by the server's list object, which may be null.
        favoriteBgms = data.fabBgms;
        bgmTabs.clear();
        if (data.bgmTabs != null) {
            for (BgmTab tab : data.bgmTabs) {
                // A tab is kept only if a hot tab exists, its id differs from the hot tab's and it
                // has children; with no hot tab, bgmTabs stays empty.
                if (hotTab != null
                        && tab.id != hotTab.id
                        && !EditUtils.isListEmpty(tab.children)) {
                    bgmTabs.add(tab);
                }

                // Every tab, kept or not, hands a copy of its children to BgmListenedStore, or
                // null when it has none.
                BgmListenedStore.getInstance().addBgms(tab.children == null ? null : new ArrayList<>(tab.children));
            }
        }
        notifyTabListeners();
    }

    public void addTabListener(ProviderListener listener) {
        tabListeners.add(listener);
        // A late listener gets the finished outcome replayed at once; while the state is 0 or 1 it
        // waits for the notify calls.
        if (loadState == 2) {
            listener.onBgmListLoaded();
        } else if (loadState == 3) {
            listener.onBgmListFailed();
        }
    }

    private void notifyTabListeners() {
        for (ProviderListener listener : tabListeners) {
            if (listener == null)
                continue;
            listener.onBgmListLoaded();
        }
    }

    private void notifyTabListenersFailed() {
        for (ProviderListener listener : tabListeners) {
            if (listener == null)
                continue;
            listener.onBgmListFailed();
        }
    }

    public void setLocalAudioItemLoadListener(LocalAudioItemListener l) {
        localAudioListener = l;
        // Only one local listener is held, and a new one replaces the old.
        if (localLoadState == 2) {
            // 如果本地音频已经加载完成，直接回调
            BLog.e(TAG, "setLocalAudioItemLoadListener directly");
            localAudioListener.onLocalAudioItemsLoaded(localAudioItems);
        }
    }

    public interface ProviderListener {
        void onBgmListLoaded();

        void onBgmListFailed();
    }

    public interface LocalAudioItemListener {
        void onLocalAudioItemsLoaded(List<AudioItem> items);
    }
}
