/*
 * Lists games that have updates available, one row per game, each with an expandable changelog and
 * a download button. Download state lives in downloadInfoMap keyed by package name, and expand
 * state lives in checkedMap. Status updates replace map entries and redraw the matching row. A
 * finished install whose version matches the game's package version removes the game and refreshes
 * the list. isUpdateListEmpty and canDownloadAll read the same map to answer list-wide questions.
 */
package com.bilibili.biligame.ui.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6.DrawableRes2;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameUpdateGame;
import com.bilibili.biligame.widget.DownloadActionButton;
import com.bilibili.biligame.widget.OverflowedTextView;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateListAdapter extends GroupedAdapter {
    /**
     * Public and mutable. Row positions index straight into this list because buildGroups makes it
     * a single group with no header.
     */
    public List<BiligameUpdateGame> updateList = new ArrayList<>();
    /**
     * Holds one DownloadInfo per package name. Binding a row adds a status-1 entry for any package
     * not yet present.
     */
    public HashMap<String, DownloadInfo> downloadInfoMap = new HashMap<>();
    /**
     * Values toggled per package. A missing key counts as true in isExpanded.
     */
    public HashMap<String, Boolean> checkedMap = new HashMap<>();

    /**
     * Returns true for an unknown key. True means bindItem limits the changelog to 2 lines with a
     * down arrow; false shows all lines with an up arrow.
     */
    public boolean isExpanded(String commentNo) {
        Boolean expanded = checkedMap.get(commentNo);
        if (expanded == null) {
            return true;
        }
        return expanded;
    }

    /**
     * Flips the stored value for the game at this position and redraws that row. Positions beyond
     * the list only trigger a redraw.
     */
    public void toggleExpanded(int position) {
        if (position < updateList.size()) {
            String commentNo = updateList.get(position).androidPkgName;
            boolean expanded = isExpanded(commentNo);
            checkedMap.put(commentNo, !expanded);
            notifyItemChanged(position);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns false once any game with a non-blank package name has download info that is either
     * not in status 7, 8 or 9, or whose file version differs from the game's parsed package
     * version. Games without info do not count. Example: status 9 with fileVersion 3 against
     * package version "4" returns false.
     */
    public boolean isUpdateListEmpty() {
        if (ListUtils.isListEmpty(updateList)) return true;
        for (BiligameUpdateGame game : updateList) {
            if (game == null || TextUtils.isEmpty(game.androidPkgName)) {
                continue;
            }
            DownloadInfo info = downloadInfoMap.get(game.androidPkgName);
            boolean purchaseSuccessed = info != null && (info.status == 7 ||
                    info.status == 9 || info.status == 8);
            if (info != null && (!purchaseSuccessed || info.fileVersion != StringParseUtils.parseInt(game.getPkgVer()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when any game's info has status 1 or 6, or has status 9 with a file version
     * older than the game's. Because binding stores a status-1 entry for new packages, any bound
     * row whose package had no entry before makes this true.
     */
    public boolean canDownloadAll() {
        for (BiligameUpdateGame game : updateList) {
            DownloadInfo info = downloadInfoMap.get(game.androidPkgName);
            if (info == null) {
                continue;
            }
            if (info.status == 1 ||
                    info.status == 6) {
                return true;
            }
            if (info.status == 9 &&
                    (info.fileVersion < StringParseUtils.parseInt(game.getPkgVer()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void buildGroups(GroupBuilder builder) {
        // The whole list is one group of update rows with no header.
        builder.addGroup(updateList.size(), ITEM_TYPE_UPDATE);
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.biligame_mine_update_list_item, parent, false);
        return new UpdateItemViewHolder(itemView, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        // The position is checked against the list size before indexing, so a position past the
        // end binds nothing.
        if (updateList.size() > position) {
            ((UpdateItemViewHolder) holder).bindItem(position, updateList.get(position));
        }
    }

    private static final int ITEM_TYPE_UPDATE = 100;

    /**
     * Creates, stores and returns a status-1 DownloadInfo when the package has none, so callers
     * always get an entry and later lookups see it.
     */
    private DownloadInfo getOrCreateDownloadInfo(String pkgname) {
        DownloadInfo info = downloadInfoMap.get(pkgname);
        if (info == null) {
            info = new DownloadInfo();
            info.status = 1;
            downloadInfoMap.put(pkgname, info);
        }
        return info;
    }

    /**
     * Acts on the first game whose package name matches, ignoring case. The map entry is replaced
     * on a status change, or within status 4 when the percent changed; the row is redrawn either
     * way.
     */
    public void updateDownloadStatus(DownloadInfo info) {
        for (int position = 0, n = updateList.size(); position < n; position++) {
            BiligameHotGame gameInfo = updateList.get(position);
            if (!gameInfo.androidPkgName.equalsIgnoreCase(info.pkgName)) {
                continue;
            }
            DownloadInfo temp =  getOrCreateDownloadInfo(info.pkgName);
            if (temp.status != info.status) {
                downloadInfoMap.put(info.pkgName, info);
            } else if (info.status == 4) {
                if (info.percent != temp.percent) {
                    downloadInfoMap.put(info.pkgName, info);
                }
            }
            notifyItemChanged(position);
            break;
        }
    }

    /**
     * A null info or a package not in the list does nothing.
     */
    public void removeDownloadInfo(DownloadInfo info) {
        if (info != null) {
            for (int position = 0, n = updateList.size(); position < n; position++) {
                BiligameHotGame gameInfo = updateList.get(position);
                if (gameInfo == null ||
                        TextUtils.isEmpty(gameInfo.androidPkgName) ||
                        !gameInfo.androidPkgName.equalsIgnoreCase(info.pkgName)) {
                    continue;
                }
                // A status-9 info whose file version equals the game's package version drops the
                // game from the list and refreshes, since positions after it shift.
                if (info.status == 9 && StringParseUtils.parseInt(gameInfo.getPkgVer()) == info.fileVersion) {
                    updateList.remove(position);
                    refresh();
                    break;
                }
                // Otherwise the entry is replaced only when the status differs, and just this row
                // is redrawn.
                DownloadInfo temp =  getOrCreateDownloadInfo(info.pkgName);
                if (temp != null && temp.status != info.status) {
                    downloadInfoMap.put(info.pkgName, info);
                }
                notifyItemChanged(position);
                break;
            }
        }
    }

    /**
     * Inner class so bindItem can call the adapter's isExpanded and getOrCreateDownloadInfo
     * directly.
     */
    class UpdateItemViewHolder extends CallbackViewHolder {

        StaticImageView iconView;
        TextView titleView;
        TextView versionSizeView;
        OverflowedTextView contentView;
        DownloadActionButton downloadButton;
        ImageView collapseView;
        View titleLayout;

        public UpdateItemViewHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            iconView = (StaticImageView) itemView.findViewById(IdRes2.mine_update_game_icon);
            titleView = (TextView) itemView.findViewById(IdRes2.mine_update_game_title);
            versionSizeView = (TextView) itemView.findViewById(IdRes2.mine_update_game_ver_size);
            contentView = (OverflowedTextView) itemView.findViewById(IdRes2.mine_update_game_content);
            downloadButton = (DownloadActionButton) itemView.findViewById(IdRes2.mine_update_game_button);
            collapseView = (ImageView) itemView.findViewById(IdRes2.mine_update_game_collapse);
            titleLayout = itemView.findViewById(IdRes2.mine_update_game_title_content);
        }

        private void bindItem(int position, BiligameUpdateGame updateGame) {
            GameImageLoader.loadImage(updateGame.icon, iconView);
            titleView.setText(GameStatusUtils.getDisplayTitle(updateGame));
            String ver = updateGame.version;
            String size = ListUtils.getInstance().formatSize(updateGame.androidPkgSize);
            // Built from the version label string, the version and the formatted package size.
            String versionSize = String.format("%s ：%s   %s", contentView.getResources().getString(
                    StringIds.biligame_mine_text_update_version), ver, size);
            versionSizeView.setText(versionSize);
            contentView.setText(updateGame.latestUpdateInfo);
            // The row index is stored as the tag, the same kind of index toggleExpanded takes.
            collapseView.setTag(position);
            titleLayout.setTag(updateGame);

            if (UpdateListAdapter.this.isExpanded(updateGame.androidPkgName)) {
                contentView.setMaxLines(2);
                collapseView.setImageResource(DrawableRes2.biligame_arrow_down);
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
                collapseView.setImageResource(DrawableRes2.biligame_arrow_up);
            }

            // Fetching through getOrCreateDownloadInfo gives the button a non-null info. Both the
            // game and the info are tagged on the button for its click handling.
            DownloadInfo info = getOrCreateDownloadInfo(updateGame.androidPkgName);
            downloadButton.setTag(IdRes2.item_tag_game, updateGame);
            downloadButton.setTag(IdRes2.item_tag_game_dowanload_info, info);
            downloadButton.setDownloadInfo(info, updateGame.getPkgVer());
        }
    }
}
