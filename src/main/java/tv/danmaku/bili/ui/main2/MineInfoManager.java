package tv.danmaku.bili.ui.main2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.ServiceGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.main2.api.AccountMine;
import tv.danmaku.bili.ui.main2.api.AccountMineApi;
import tv.danmaku.bili.ui.main2.api.MenuGroup;

/**
 * The signed-in user's "mine" (the drawer's account header: name, coins, counts, vip), kept in
 * memory and in AccountMineStore's file. The first load reads the saved one; each listener added
 * asks the server for the current one, and listeners hear of every change, with whether the
 * account itself changed. The drawer's menu is the built-in one.
 */
public final class MineInfoManager {

    public interface Listener {
        void onMineUpdated(AccountMine accountMine, boolean isLoginIdentityChanged, boolean isInfoChanged);
    }

    public interface FetchMineCallback {
        void onFetchReady(@Nullable AccountMine mine);
    }

    private static final MineInfoManager INSTANCE = new MineInfoManager();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile AccountMine mine;
    private volatile boolean ready;

    private MineInfoManager() {
    }

    public static MineInfoManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public AccountMine getMine() {
        return mine;
    }

    /** True once a mine was loaded, saved or fetched, even when there was none. */
    public boolean isReady() {
        return ready;
    }

    /** Hands the callback the mine in memory, else the saved one, on the main thread. */
    public void loadMine(Context context, final FetchMineCallback callback) {
        final Context app = context.getApplicationContext();
        if (mine != null) {
            callback.onFetchReady(mine);
            return;
        }
        Task.callInBackground(new Callable<AccountMine>() {
            @Override
            public AccountMine call() {
                return AccountMineStore.loadMine(app);
            }
        }).continueWith(new Continuation<AccountMine, Void>() {
            @Override
            public Void then(Task<AccountMine> task) {
                if (mine == null && !task.isFaulted()) {
                    mine = task.getResult();
                }
                ready = true;
                callback.onFetchReady(mine);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Listens for changes and asks the server for the current mine. */
    public void addListener(Context context, Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        fetchMine(context.getApplicationContext());
    }

    /** Stops the listener hearing of changes. */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The account signed out: forgets the mine, here and in its file. */
    public void reset() {
        mine = null;
        ready = false;
        Context app = BiliContext.getApplication();
        if (app != null) {
            AccountMineStore.clearAsync(app);
        }
    }

    private void fetchMine(final Context app) {
        String accessKey = BiliAccount.getInstance(app).getAccessKey();
        ServiceGenerator.createService(AccountMineApi.class).getMine(accessKey).enqueue(new BiliApiDataCallback<AccountMine>() {
            @Override
            public void onDataSuccess(@Nullable AccountMine data) {
                if (data != null) {
                    update(app, data);
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    private void update(Context app, @NonNull AccountMine fresh) {
        AccountMine old = mine;
        boolean identityChanged = old == null || old.mid != fresh.mid;
        boolean infoChanged = old == null || !JSON.toJSONString(old).equals(JSON.toJSONString(fresh));
        mine = fresh;
        ready = true;
        AccountMineStore.saveAsync(app, fresh);
        for (Listener listener : listeners) {
            listener.onMineUpdated(fresh, identityChanged, infoChanged);
        }
    }

    /**
     * The drawer's menu: the main page first, then the pages a signed-in user keeps (offline
     * videos, favourites, watch later).
     */
    @NonNull
    public static List<MenuGroup> getMenuGroups() {
        Context context = BiliContext.getApplication();
        MenuGroup pages = new MenuGroup();
        pages.itemList = new ArrayList<>(Arrays.asList(
                item(context, 1, R.string.nav_home, "bilibili://root", R.drawable.ic_navigation_home, 0),
                item(context, 2, R.string.nav_offline_manager, "activity://main/download-list", R.drawable.ic_vector_menu_offline, 0),
                item(context, 3, R.string.nav_favorite, "bilibili://main/favorite", R.drawable.ic_navigation_favorite, 1),
                item(context, 4, R.string.nav_watch_later, "activity://playset/watch-later", R.drawable.ic_navigation_watch_later, 1)));
        return Collections.singletonList(pages);
    }

    /** The drawer entry of a menu item: the item itself. */
    public static MenuGroup.Item createEntry(MenuGroup.Item item) {
        return item;
    }

    private static MenuGroup.Item item(@Nullable Context context, int id, int title, String uri, int icon, int needLogin) {
        MenuGroup.Item item = new MenuGroup.Item();
        item.id = id;
        item.title = context == null ? null : context.getString(title);
        item.uri = uri;
        item.iconResId = icon;
        item.needLogin = needLogin;
        item.visible = 1;
        return item;
    }
}
