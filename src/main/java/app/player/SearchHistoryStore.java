/*
 * Keeps a short, most-recent-first search history in BiliPreferences as JSON arrays of
 * SearchSugBean. Types 0, 1 and 2 map to separate keys, and each shop id gets its own key. All
 * methods share one in-memory list: whichever getter runs first loads it, and later getters return
 * it unchanged whatever type or shop id they receive. Add and remove change only memory, save
 * methods write the list to a key, and clear methods empty the list and blank one key.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliPreferences;
import com.mall.base.context.MallContext;
import com.mall.domain.search.sug.SearchSugBean;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {

    /**
     * Lazily loaded cache shared by every type and shop id. It stays null until the first getter
     * or add call.
     */
    private List<SearchSugBean> history;

    BiliPreferences prefs;

    public SearchHistoryStore() {
        prefs = BiliPreferences.getInstance(MallContext.getInstance().getApplication());
    }

    public List<SearchSugBean> getHistory(int type) {

        // Only the first load reads preferences. After that the cached list is returned even when
        // a different type is passed.
        if (history == null) {

            String hisStr = null;

            switch (type) {
                case 0:
                    hisStr = prefs.getString("mall_all_search_history", "");
                    break;
                case 1:
                    hisStr = prefs.getString("mall_goods_search_history", "");
                    break;
                case 2:
                    hisStr = prefs.getString("mall_exhibition_search_history", "");
                    break;
                // Any other type leaves hisStr null, which TextUtils.isEmpty treats as empty, so
                // the result is an empty list.
                default:
                    break;
            }

            if (!TextUtils.isEmpty(hisStr)) {
                history = JSON.parseArray(hisStr, SearchSugBean.class);
            } else {
                history = new ArrayList<>();
            }
        }
        return history;
    }

    public void addHistory(int type,SearchSugBean item) {

        history = getHistory(type);

        if (history != null) {
            // An entry with the same name is removed and the new item is put at the front.
            // Returning straight after the remove keeps the for-each loop from continuing over the
            // changed list.
            for (SearchSugBean old : history) {
                if (old.name.equals(item.name)) {
                    history.remove(old);
                    history.add(0, item);
                    return;
                }
            }
            // Caps the list at ten entries. With ten entries, the one at index 9 is dropped before
            // the insert, so the size goes from 10 to 9 and back to 10.
            if (history.size() >= 10) {
                history.remove(9);
            }
            history.add(0, item);
        }
    }

    public void removeHistory(int type,SearchSugBean item) {
        history = getHistory(type);
        // Matching here relies on SearchSugBean equality, whereas addHistory matches by name.
        if (history != null && history.contains(item)) {
            history.remove(item);
        }
    }

    /**
     * Writes the shared list, whatever type it was loaded for, to the key for type. Any type other
     * than 0, 1 or 2 writes nothing.
     */
    public void saveHistory(int type) {
        if (history != null) {
            String historyStr = JSON.toJSONString(history);
            switch (type) {
                case 0:
                    prefs.putString("mall_all_search_history", historyStr);
                    break;
                case 1:
                    prefs.putString("mall_goods_search_history", historyStr);
                    break;
                case 2:
                    prefs.putString("mall_exhibition_search_history", historyStr);
                    break;
                default:
                    break;
            }
        }
    }

    public void clearHistory(int type) {
        // Empties the shared list in place, so lists returned earlier become empty too. It then
        // blanks only the key for type.
        if (history != null) {
            history.clear();
        }
        switch (type) {
            case 0:
                prefs.putString("mall_all_search_history", "");
                break;
            case 1:
                prefs.putString("mall_goods_search_history", "");
                break;
            case 2:
                prefs.putString("mall_exhibition_search_history", "");
                break;
            default:
                break;
        }
    }

    /**
     * On first load this always reads the type 0 key and copies its entries into a fresh
     * ArrayList.
     */
    public List<SearchSugBean> getAllHistory() {
        if(history == null){
            history = new ArrayList<>();
            String hisStr = prefs.getString("mall_all_search_history", "");
            if (!TextUtils.isEmpty(hisStr)) {
                history.addAll(JSON.parseArray(hisStr, SearchSugBean.class));
            }
        }
        return history;
    }

    public List<SearchSugBean> getShopHistory(long shopId) {

        if (history == null) {

            // Each shop's history lives under a key ending in the shop id; for example, shop 42
            // uses mall_search_shop_history_42.
            String name = "mall_search_shop_history_" + shopId;
            String hisStr = prefs.getString(name, "");

            if (!TextUtils.isEmpty(hisStr)) {
                history = JSON.parseArray(hisStr, SearchSugBean.class);
            } else {
                history = new ArrayList<>();
            }
        }
        return history;
    }

    public void addShopHistory(long shopId,SearchSugBean item) {

        history = getShopHistory(shopId);

        if (history != null) {
            for (SearchSugBean old : history) {
                // Applies the same move-to-front rule and ten-entry cap as addHistory to the
                // shared list.
                if (old.name.equals(item.name)) {
                    history.remove(old);
                    history.add(0, item);
                    return;
                }
            }
            if (history.size() >= 10) {
                history.remove(9);
            }
            history.add(0, item);
        }
    }

    public void saveShopHistory(long shopId) {
        if (history != null) {
            String historyStr = JSON.toJSONString(history);
            String name = "mall_search_shop_history_" + shopId;
            prefs.putString(name, historyStr);
        }
    }

    /**
     * Works like clearHistory: it clears the shared list in place and blanks only this shop's key.
     */
    public void clearShopHistory(long shopId) {
        if (history != null) {
            history.clear();
        }
        String name = "mall_search_shop_history_" + shopId;
        prefs.putString(name, "");
    }
}
