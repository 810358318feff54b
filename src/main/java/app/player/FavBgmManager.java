/*
 * Keeps the favourite background-music list in an eagerly created singleton and merges it with the
 * listened tracks from BgmListenedStore into one display list. Favourites come from FavoriteApi
 * and are tagged type 1 with fav forced to 1, and listened tracks are tagged type 2.
 * buildDisplayList puts favourites first, then the shared separator, then listened tracks that are
 * not favourites, with their fav reset to 0. setFavAndNotify edits favBgmList in place as stars
 * are toggled, and keepFavOnly later drops entries no longer starred.
 */
package app.player;

import android.content.Context;

import com.bilibili.studio.videoeditor.EditCaller;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmListenedStore;
import com.bilibili.studio.videoeditor.bgm.favorite.model.EditBgmFavSep;
import com.bilibili.studio.videoeditor.bgm.favorite.model.FavBgmListResult;
import com.bilibili.studio.videoeditor.bgm.favorite.net.FavoriteApi;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class FavBgmManager {

    private static volatile FavBgmManager INSTANCE = new FavBgmManager();

    private List<Bgm> favBgmList = new ArrayList<>();
    private EditBgmFavSep favSeparator = new EditBgmFavSep();
    private List<Bgm> systemBgmList;

    private FavBgmManager() {

    }

    public static FavBgmManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取收藏到bgm列表
     */
    public void fetchFavBgmList() {
        favBgmList.clear();
        // The list is emptied before the request returns, so a display built meanwhile shows no
        // favourites, and on error it stays empty. A successful result replaces the list object
        // itself.
        FavoriteApi.fetchFavorites(getBgmListType(), new FavoriteApi.FavoriteCallback() {
            @Override
            public void onResult(FavBgmListResult result) {
                if (result.list == null) {
                    favBgmList.clear();
                } else {
                    favBgmList = result.list;
                    setBgmType(favBgmList, 1);
                }
            }

            @Override
            public void onError() {
                BLog.e("EditFavBgmListManager", "queryFavBgmList onError");
            }
        });
    }

    /**
     * 更改收藏的状态
     *
     * @param bgm 背景音乐
     */
    public void updateFavState(Bgm bgm) {
        // Sets fav to 1 exactly when some favourite has the same sid, and to 0 otherwise or when
        // there is no list.
        if (favBgmList != null) {
            boolean isFav = false;
            for (Bgm favBgm : favBgmList) {
                if (bgm.sid == favBgm.sid) {
                    isFav = true;
                    break;
                }
            }
            if (isFav) {
                bgm.fav = 1;
            } else {
                bgm.fav = 0;
            }
        } else {
            bgm.fav = 0;
        }
    }

    /**
     * 收藏列表留存所有收藏
     */
    public void keepFavOnly() {
        if (favBgmList == null || favBgmList.size() == 0) {
            return;
        }
        // The list is rebuilt through clear and addAll, so the same list object survives.
        List<Bgm> newList = new ArrayList<>();
        for (Bgm bgm : favBgmList) {
            if (bgm.fav == 1) {
                newList.add(bgm);
            }
        }
        favBgmList.clear();
        favBgmList.addAll(newList);
    }

    /**
     * 更新当前收藏状态
     *
     * @param bgm 点击的bgm
     */
    public void setFavAndNotify(Bgm bgm, FavBgmCallback favBgmCallback) {
        // Starring a type-2 track prepends a type-1 clone and calls back with the full list.
        // Starring a track of another type prepends a clone without calling back. Unstarring a
        // type-2 or other track removes the first favourite with the same sid. Any change on a
        // type-1 track only copies its fav flag onto the matching favourite, which keepFavOnly
        // drops later.
        if (bgm.getBgmType() == 2 && bgm.fav == 1) {
            //系统音乐列表收藏
            Bgm favBgm = bgm.clone();
            favBgm.setBgmType(1);
            favBgmList.add(0, favBgm);
            notifyCallback(favBgmCallback, false);
        } else if (bgm.getBgmType() == 1) {
            //收藏列表bgm更新状态
            for (Bgm favBgm : favBgmList) {
                if (favBgm.sid == bgm.sid) {
                    favBgm.fav = bgm.fav;
                    break;
                }
            }
        } else if (bgm.fav != 1) {
            //取消收藏
            for (Bgm favBgm : favBgmList) {
                if (favBgm.sid == bgm.sid) {
                    // The removal during the loop is followed at once by break, so iteration never
                    // continues over the changed list.
                    favBgmList.remove(favBgm);
                    break;
                }
            }
        } else {
            //其他列表收藏
            Bgm favBgm = bgm.clone();
            favBgm.setBgmType(1);
            favBgmList.add(0, favBgm);
        }
    }

    /**
     * 加载系统音乐
     */
    public void loadSystemBgm(Context context, FavBgmCallback callback) {
        systemBgmList = BgmListenedStore.getInstance().getListenedBgms(context);
        setBgmType(systemBgmList, 2);

        notifyCallback(callback, false);
    }

    private int getBgmListType() {
        // Source type 2 maps to list type 1, and every other source type maps to 0.
        return EditCaller.getInstance().getSourceType() == 2 ? 1 : 0;
    }

    private void notifyCallback(FavBgmCallback callback, boolean includeAll) {
        List<Bgm> bgmList = buildDisplayList(includeAll);
        if (callback != null) {
            callback.onResult(bgmList);
        }
    }

    private List<Bgm> getCombinedList() {
        return buildDisplayList(true);
    }

    /**
     * 合并显示的列表
     *
     * @param includeAll 为true时收藏达到4条后不再追加其他音乐
     */
    private List<Bgm> buildDisplayList(boolean includeAll) {
        List<Bgm> newList = new ArrayList<>();
        // systemBgmList is read for its size whenever favBgmList is empty, so getDisplayList or
        // loadSystemBgm must have set it first.
        if (favBgmList.size() != 0 || systemBgmList.size() != 0) {
            newList.addAll(favBgmList);
            List<Bgm> otherList = excludeFavorites(systemBgmList, favBgmList);

            if (otherList.size() > 0) {
                if (favBgmList.size() == 0) {
                    // The single favSeparator object is reused and its status changed in place, so
                    // lists built earlier see the new status too. Example with includeAll true and
                    // 3 other tracks: 0 favourites give separator status 0 plus 3 tracks; 2
                    // favourites give 2 + separator status 1 + 3; 4 or more favourites give only
                    // the favourites. With includeAll false, the other tracks are always appended.
                    favSeparator.setStatus(0);
                    newList.add(favSeparator);
                    newList.addAll(otherList);
                } else if (!includeAll || favBgmList.size() < 4) {
                    favSeparator.setStatus(1);
                    newList.add(favSeparator);
                    newList.addAll(otherList);
                }
            }
        }
        return newList;
    }

    /**
     * 获取当前显示列表
     */
    public List<Bgm> getDisplayList(Context context) {
        // The listened tracks are reread and retagged on every call before merging.
        systemBgmList = BgmListenedStore.getInstance().getListenedBgms(context);
        setBgmType(systemBgmList, 2);

        return getCombinedList();
    }

    /**
     * 设置Bgm类型
     *
     * @param bgmList 音乐列表
     * @param bgmType bgm类型
     */
    private void setBgmType(List<Bgm> bgmList, int bgmType) {
        if (bgmList == null) {
            return;
        }
        for (Bgm bgm : bgmList) {
            bgm.setBgmType(bgmType);
            if (bgmType == 1) {
                //收藏列表必然是已收藏
                bgm.fav = 1;
            }
        }
    }

    /**
     * 筛选出非收藏的bgm
     *
     * @param bgmList 其他bgmList
     * @return 非收藏的bgm列表
     */
    private List<Bgm> excludeFavorites(List<Bgm> bgmList, List<Bgm> favoriteBgmList) {
        //和收藏列表对比去除已收藏
        List<Bgm> result = new ArrayList<>();
        if (bgmList == null || bgmList.size() == 0) {
            return result;
        }
        // With no favourites, the input list itself is returned, not a copy, after every fav flag
        // in it is cleared.
        if (favoriteBgmList == null || favoriteBgmList.size() == 0) {
            for (Bgm bgm : bgmList) {
                bgm.fav = 0;
            }
            result = bgmList;
            return result;
        }
        // Compares each listened sid against every favourite. For example, listened sids 1, 2, 3
        // against favourite sid 2 return tracks 1 and 3 with fav set to 0.
        for (Bgm bgm : bgmList) {
            boolean exists = false;
            for (Bgm favBgm : favoriteBgmList) {
                if (bgm.sid == favBgm.sid) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                bgm.fav = 0;
                result.add(bgm);
            }
        }

        return result;
    }

    public interface FavBgmCallback {
        void onResult(List<Bgm> favBgmList);
    }
}
