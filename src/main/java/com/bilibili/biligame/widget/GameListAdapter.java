/*
 * Adapter for a paged list of games that binds each game to a shared holder type. It updates rows
 * in place when a game is booked, purchased or has a download change. The mark methods change the
 * list items directly, then notify only the positions they changed.
 */
package com.bilibili.biligame.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.ListUtils;

import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.game.service.bean.DownloadInfo;

public class GameListAdapter extends LoadMoreListAdapter<BiligameMainGame> {
    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new GameListItemHolder<>(parent, this);
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View itemView) {
        if (holder instanceof GameListItemHolder) {
            ((GameListItemHolder) holder).bind(items.get(position));
        }
    }
    /**
     * Ids of zero or less are ignored. Each matching row not yet booked is marked booked and its
     * count goes up by one, for example bookNum 10 becomes 11. Rows already booked are skipped, so
     * repeated calls do not count twice.
     */
    public void markBooked(int gameBaseId) {
        if (gameBaseId <= 0 || ListUtils.isListEmpty(items)) return;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            BiligameMainGame baseGame = items.get(index);
            if (baseGame != null && baseGame.gameBaseId == gameBaseId) {
                //已经被预约，跳过
                if (baseGame.booked) {
                    continue;
                }
                baseGame.booked = true;
                baseGame.bookNum++;
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Works like markBooked but has no counter: matching rows not yet purchased are flagged and
     * redrawn.
     */
    public void markPurchased(int gameBaseId) {
        if (gameBaseId <= 0 || ListUtils.isListEmpty(items)) return;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            BiligameMainGame baseGame = items.get(index);
            if (baseGame != null && baseGame.gameBaseId == gameBaseId) {
                //已经购买，跳过
                if (baseGame.purchased) {
                    continue;
                }
                baseGame.purchased = true;
                notifyItemChanged(index);
            }
        }
    }


    public void onDownloadChanged(DownloadInfo downloadInfo) {
        if (downloadInfo == null || ListUtils.isListEmpty(items)) return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BiligameMainGame item = items.get(i);
            // Items without a package name cannot match a download, so they are skipped.
            if (item == null || TextUtils.isEmpty(item.androidPkgName)) {
                continue;
            }
            // Package names are compared ignoring case. Only the first matching row is refreshed,
            // because the loop stops there.
            if (item.androidPkgName.equalsIgnoreCase(downloadInfo.pkgName)) {
                notifyItemChanged(i);
                break;
            }
        }
    }
}
