/*
 * Drives a grouped list of download tasks followed by a grid of recommended games. buildGroups
 * lays out rows from downloadList, and from guessLikeList for the recommendations, while
 * hotGameMap supplies per-package game details used to fill in and show each task. Bulk setters
 * copy the incoming data and call refresh. Per-item updates compute one row position and notify
 * only that row, so their position formulas must match the group layout. newItemViewHolder maps
 * each view type to a holder, and bindView gives each holder its data together with the edit-mode
 * flag.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManagerAdapter extends GroupedAdapter {

    /**
     * Owned copy of the tasks. Rows index into it, and bindDownloadItem writes filled-in fields
     * back onto these same objects.
     */
    private ArrayList<DownloadInfo> downloadList = new ArrayList<>();
    /**
     * Game details keyed by package name, looked up for each task row and for restarting tasks.
     */
    private HashMap<String, BiligameHotGame> hotGameMap = new HashMap<>();
    private List<BiligameMainGame> guessLikeList = new ArrayList<>();

    /**
     * Whether the list is in edit mode. The header button text and the visibility of each task
     * row's delete button follow it.
     */
    private boolean editMode;

    @Override
    protected void buildGroups(GroupBuilder builder) {

        // With tasks, the section is a header plus one row per task. With none, it is a single
        // empty-state row.
        int downloadSize = ListUtils.isListEmpty(downloadList) ? 0 : downloadList.size();
        if (downloadSize > 0) {
            builder.addGroupWithHeader(downloadSize, ITEM_TYPE_DOWNLOAD, ITEM_TYPE_DOWNLOAD_HEADER);

            // 不足4项时用空白项补齐
            if (downloadSize < 4) {
                // Example: 2 tasks add 2 space rows, so a task section with its header always
                // takes at least 5 rows.
                builder.addGroup(4 - downloadSize, ITEM_TYPE_SPACE);
            }
        } else {
            builder.addGroup(1, ITEM_TYPE_EMPTY);
        }

        int guessLikeSize = guessLikeList.size();
        if (guessLikeList.size() > 2) {
            // Recommendations show only when there are at least 3, and the count is rounded down
            // to a multiple of 3. For example, 7 games show 6 rows and the last game is not shown.
            builder.addGroupWithHeader(guessLikeSize / 3 * 3, ITEM_TYPE_GUESS_LIKE, ITEM_TYPE_GUESS_LIKE_HEADER);
        }
    }

    /**
     * These view types must stay distinct, because newItemViewHolder picks a holder by comparing
     * against each of them in turn.
     */
    static final int ITEM_TYPE_DOWNLOAD = 0;
    static final int ITEM_TYPE_DOWNLOAD_HEADER = 1;
    private static final int ITEM_TYPE_EMPTY = 2;
    private static final int ITEM_TYPE_SPACE = 3;
    private static final int ITEM_TYPE_GUESS_LIKE = 4;
    private static final int ITEM_TYPE_GUESS_LIKE_HEADER = 5;

    /**
     * A null list is ignored and keeps the current tasks. Otherwise the contents are copied, so
     * later changes to the caller's list do not reach the adapter.
     */
    void setDownloadList(ArrayList<DownloadInfo> downloadList) {
        if (downloadList != null) {
            this.downloadList.clear();
            this.downloadList.addAll(downloadList);
            refresh();
        }
    }

    /**
     * Same null handling and copying as setDownloadList, applied to the recommendations.
     */
    void setGuessLikeList(List<BiligameMainGame> guessLikeList) {
        if (guessLikeList != null) {
            this.guessLikeList.clear();
            this.guessLikeList.addAll(guessLikeList);
            refresh();
        }
    }

    /**
     * An info that downloadList.contains does not match is appended, and the layout is refreshed
     * because row counts change. Otherwise the first task with the same package name, compared
     * ignoring case, is replaced in place. Any recommended game for that package is also redrawn
     * so its action button shows the new state.
     */
    void updateDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info != null && !downloadList.contains(info)) {
            downloadList.add(info);
            refresh();
        } else {
            int position = -1;
            if (!downloadList.isEmpty()) {
                for (int i = 0, n = downloadList.size(); i < n; i++) {
                    DownloadInfo downloadInfo = downloadList.get(i);
                    if (!downloadInfo.pkgName.equalsIgnoreCase(info.pkgName)) {
                        continue;
                    }
                    position = i;
                    break;
                }
                if (position != -1) {
                    downloadList.set(position, info);
                    // The +1 skips the task section header at row 0.
                    notifyItemChanged(position + 1);
                }
            }

            if (!guessLikeList.isEmpty()) {
                position = -1;
                for (int i = 0, n = guessLikeList.size(); i < n; i++) {
                    BiligameMainGame gameInfo = guessLikeList.get(i);
                    if (!gameInfo.androidPkgName.equalsIgnoreCase(info.pkgName)) {
                        continue;
                    }
                    position = i;
                    break;
                }
                if (position != -1) {
                    // 猜你喜欢条目在列表中的起始位置
                    int base = ListUtils.isListEmpty(downloadList) ?
                            2 : downloadList.size() < 4 ? 6 : downloadList.size() + 2;
                    notifyItemChanged(base + position);
                }
            }

        }
    }

    /**
     * Marks the first recommended game with this base id as purchased, stores both download links
     * on it, and redraws only its row. An id of zero or less, or an empty list, does nothing.
     */
    void markPurchased(int gameId, String downloadUrl1, String downloadUrl2) {
        if (ListUtils.isListEmpty(guessLikeList) || gameId <= 0) return;
        for (int i = 0, n = guessLikeList.size(); i < n; i++) {
            BiligameMainGame gameInfo = guessLikeList.get(i);
            if (gameInfo == null || gameInfo.gameBaseId != gameId) {
                continue;
            }
            gameInfo.purchased = true;
            gameInfo.downloadLink = downloadUrl1;
            gameInfo.downloadLink2 = downloadUrl2;
            // Same start-row rule as in updateDownloadInfo: 2 with no tasks, 6 with fewer than 4,
            // otherwise the task count plus 2.
            int base = ListUtils.isListEmpty(downloadList) ?
                    2 : downloadList.size() < 4 ? 6 : downloadList.size() + 2;
            notifyItemChanged(base + i);
            return;
        }
    }

    void restartPausedDownloads(Context context) {
        // 获取所有暂停的任务
        for (DownloadInfo downloadInfo : downloadList) {
            if (downloadInfo.status == 6) {
                BiligameHotGame game = hotGameMap.get(downloadInfo.pkgName);
                // Tasks without a matching game, or whose game does not pass isDownloadableSource,
                // are skipped rather than restarted.
                if (game != null && GameStatusUtils.isDownloadableSource(game)) {
                    GameDownloadManager.getInstance(context).handleClickDownload(context,
                            hotGameMap.get(downloadInfo.pkgName));
                }
            }
        }
    }

    /**
     * Removes only the first task whose package name matches, ignoring case. The whole layout is
     * refreshed because padding rows and the recommendation start row depend on the task count.
     */
    void removeDownloadInfo(DownloadInfo info) {
        if (info == null || downloadList.isEmpty()) {
            return;
        }
        int position = -1;
        for (int i = 0, n = downloadList.size(); i < n; i++) {
            DownloadInfo downloadInfo = downloadList.get(i);
            if (!downloadInfo.pkgName.equalsIgnoreCase(info.pkgName)) {
                continue;
            }
            position = i;
            break;
        }
        if (position != -1) {
            downloadList.remove(position);
            refresh();
        }
    }

    /**
     * Existing entries with the same package name are overwritten, and the layout is refreshed so
     * rows show the new details.
     */
    void putHotGames(HashMap<String, BiligameHotGame> hotGameMap) {
        if (hotGameMap != null) {
            this.hotGameMap.putAll(hotGameMap);
            refresh();
        }
    }

    /**
     * Adds a game only under a non-empty package name not already present, and does not refresh.
     * The game is used the next time a row for that package is bound.
     */
    void addHotGame(String packagename, BiligameHotGame hotGame) {
        if (!TextUtils.isEmpty(packagename) && hotGame != null && !hotGameMap.containsKey(packagename)) {
            hotGameMap.put(packagename, hotGame);
        }
    }

    /**
     * Changing the mode refreshes the whole list so the header text and every delete button are
     * rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    /**
     * Returns the edit-mode flag; holders call this to decide the header text and the delete
     * button visibility.
     */
    public boolean isLoggedIn() {
        return editMode;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_DOWNLOAD_HEADER) {
            return new ManagerHeaderViewHolder(parent, this);
        } else if (viewType == ITEM_TYPE_DOWNLOAD) {
            return new DownloadItemViewHolder(parent, this);
        } else if (viewType == ITEM_TYPE_EMPTY) {
            return new EmptyViewHolder(parent, this);
        } else if (viewType == ITEM_TYPE_SPACE) {
            return new SpaceViewHolder(parent, this);
        } else if (viewType == ITEM_TYPE_GUESS_LIKE) {
            return new GuessLikeItemViewHolder(parent, this);
        } else if (viewType == ITEM_TYPE_GUESS_LIKE_HEADER) {
            return new GuessLikeHeaderViewHolder(parent, this);
        }
        // An unknown view type yields null.
        return null;
    }

    @Override
    public void bindView(CallbackViewHolder holder, int pos, View view) {
        if (holder instanceof DownloadItemViewHolder) {
            // The index within the task group selects the DownloadInfo. Its game, which may be
            // null, is looked up by package name.
            DownloadInfo downloadInfo = downloadList.get(getPositionInGroup(pos));
            ((DownloadItemViewHolder) holder).bindDownloadItem(downloadInfo, hotGameMap.get(downloadInfo.pkgName));
        } else if (holder instanceof ManagerHeaderViewHolder) {
            ((ManagerHeaderViewHolder) holder).updateEditText(editMode);
        } else if (holder instanceof GuessLikeItemViewHolder){
            ((GuessLikeItemViewHolder) holder).bindGuessLike(guessLikeList.get(getPositionInGroup(pos)));
        }
    }

    static class ManagerHeaderViewHolder extends CallbackViewHolder {

        TextView editButton, oneKeyButton;

        public ManagerHeaderViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_manager_header, parent, false), callback);
            editButton = (TextView) itemView.findViewById(IdRes2.download_manager_header_edit);
            oneKeyButton = (TextView) itemView.findViewById(IdRes2.download_manager_header_one_key);
            // Sets the text from the current mode as soon as the holder is built, before
            // updateEditText is called during binding.
            editButton.setText(((DownloadManagerAdapter) getCallback()).isLoggedIn() ? StringIds.biligame_download_manager_cancel : StringIds.biligame_download_manager_edit);
        }

        public void updateEditText(boolean editMode) {
            editButton.setText(editMode ? StringIds.biligame_download_manager_cancel : StringIds.biligame_download_manager_edit);
        }
    }

    static class DownloadItemViewHolder extends CallbackViewHolder {

        ImageView deleteButton;
        StaticImageView iconView;
        TextView titleView, sizeView, statusView, freeFlowView;
        View operatorView;
        TextView operatorTextView;
        ImageView operatorImageView;
        ProgressBar progressBar;

        public DownloadItemViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_manager_item, parent, false), callback);
            deleteButton = (ImageView) itemView.findViewById(IdRes2.biligame_item_download_manager_del);
            iconView = (StaticImageView) itemView.findViewById(IdRes2.biligame_item_download_manager_icon);
            titleView = (TextView) itemView.findViewById(IdRes2.biligame_item_download_title);
            sizeView = (TextView) itemView.findViewById(IdRes2.biligame_item_download_size);
            statusView = (TextView) itemView.findViewById(IdRes2.biligame_item_download_status);
            operatorView = itemView.findViewById(IdRes2.biligame_item_download_operator);
            operatorTextView = (TextView) itemView.findViewById(IdRes2.biligame_item_download_operator_text);
            operatorImageView = (ImageView) itemView.findViewById(IdRes2.biligame_item_download_operator_image);
            progressBar = (ProgressBar) itemView.findViewById(IdRes2.biligame_item_download_progressbar);
            // Starts full; bindDownloadItem sets the real percent on every bind.
            progressBar.setProgress(100);
            freeFlowView = (TextView) itemView.findViewById(IdRes2.biligame_free_flow);
        }

        /**
         * Only when a game with an icon is known are the icon loaded and, for a task missing its
         * name or total size, the task fields filled from the game. This writes into the
         * DownloadInfo itself, so later binds find it filled and skip this step.
         */
        public void bindDownloadItem(DownloadInfo info, BiligameHotGame game) {
            if (game != null && !TextUtils.isEmpty(game.icon)) {
                GameImageLoader.loadImage(game.icon, iconView);
                if (TextUtils.isEmpty(info.name) || info.totalLength == 0) {
                    info.name = game.title;
                    info.totalLength = game.androidPkgSize;
                    if (info.status == 7 ||
                            info.status == 8 ||
                            info.status == 9) {
                        info.percent = 100;
                        info.currentLength = info.totalLength;
                    }
                    // Overwrites the current length set just above. With a package size of 200 and
                    // percent 30 it becomes 60; statuses 7 to 9 were set to 100 percent, so for
                    // them it equals the package size.
                    info.currentLength = game.androidPkgSize * info.percent / 100;
                    info.name = game.title;
                    // Only non-empty links are kept, so the list holds zero to two URLs.
                    ArrayList<String> urlList = new ArrayList<>();
                    if (!TextUtils.isEmpty(game.downloadLink)) {
                        urlList.add(game.downloadLink);
                    }
                    if (!TextUtils.isEmpty(game.downloadLink2)) {
                        urlList.add(game.downloadLink2);
                    }
                    info.urls = urlList;
                    info.totalLength = game.androidPkgSize;
                    // The task file version is the game's package version parsed as an integer.
                    info.fileVersion = StringParseUtils.parseInt(game.getPkgVer());
                    info.sign = game.androidSign;
                    info.setRpGameId(game.gameBaseId);
                    info.setSourceFrom(game.source);
                    info.setCurrentHost("mobile-api.example");
                    info.forceDownload = false;
                }
            }

            titleView.setText(GameStatusUtils.getDisplayTitle(game));
            sizeView.setText((ListUtils.getInstance().formatSize(info.currentLength) + " / " +
                    ListUtils.getInstance().formatSize(info.totalLength)));
            progressBar.setProgress(info.percent);

            // The delete button appears only in edit mode, and its tag is the task so the click
            // can tell which one to delete.
            deleteButton.setVisibility(((DownloadManagerAdapter) getCallback()).isLoggedIn()
                    ? View.VISIBLE : View.GONE);
            deleteButton.setTag(info);
            // Keyed tags let a handler on the icon or operator area get both the task and its game
            // from the clicked view.
            iconView.setTag(IdRes2.item_tag_game_dowanload_info, info);
            operatorView.setTag(IdRes2.item_tag_game_dowanload_info, info);
            operatorView.setTag(IdRes2.item_tag_game, game);
            // The badge is considered only for status 4 with at least one block, and only the
            // first block's freeDataType is read. Type 0 or a null block hides it, types 1 and 2
            // choose different icons, and any other non-zero type shows it with no icon.
            if (info.status == 4 && info.blockInfos != null
                    && !info.blockInfos.isEmpty()) {
                BlockInfo blockInfo = info.blockInfos.get(0);
                if (blockInfo == null || blockInfo.freeDataType == 0) {
                    freeFlowView.setVisibility(View.GONE);
                }else{
                    freeFlowView.setVisibility(View.VISIBLE);
                    freeFlowView.setCompoundDrawablesWithIntrinsicBounds(blockInfo.freeDataType == 1 ?
                            DrawableRes2.biligame_free_flow_unicom : blockInfo.freeDataType == 2 ?
                            DrawableRes2.biligame_free_flow_telecom : 0, 0, 0, 0);
                }
            } else {
                freeFlowView.setVisibility(View.GONE);
            }
            // Each status sets the status text and switches between the operator image and the
            // operator text. Both visibilities are set in every branch so a recycled row never
            // shows both. Statuses 7, 8 and 9 share a status text and differ only in the operator
            // label.
            switch (info.status) {
                case 11: {
                    statusView.setText(StringIds.game_status_text_checking);
                    operatorTextView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                    operatorImageView.setImageResource(DrawableRes2.biligame_download_pause);
                    break;
                }
                case 5: {
                    statusView.setText(StringIds.game_status_text_pausing);
                    operatorTextView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                    operatorImageView.setImageResource(DrawableRes2.biligame_download_pause);
                    break;
                }
                case 2:
                    statusView.setText(StringIds.biligame_status_text_waitting);
                    operatorTextView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                    operatorImageView.setImageResource(DrawableRes2.biligame_download_pause);
                    break;
                case 3:
                case 4: {
                    // A negative speed is shown as 0. fileMode 1 or 2 passes true as the second
                    // argument to formatSpeed.
                    long speed = info.speed > 0 ? info.speed : 0;
                    statusView.setText(ListUtils.getInstance()
                            .formatSpeed(speed, info.fileMode == 1 || info.fileMode == 2));
                    operatorTextView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                    operatorImageView.setImageResource(DrawableRes2.biligame_download_pause);
                    break;
                }
                // The only status that shows the continue image instead of the pause image;
                // restartPausedDownloads also acts on this status.
                case 6: {
                    statusView.setText(StringIds.biligame_status_text_paused);
                    operatorTextView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                    operatorImageView.setImageResource(DrawableRes2.biligame_download_continue);
                    break;
                }
                case 7: {
                    statusView.setText(StringIds.biligame_download_manager_downloaded);
                    operatorTextView.setVisibility(View.VISIBLE);
                    operatorTextView.setText(StringIds.game_status_text_downbloaded);
                    operatorImageView.setVisibility(View.GONE);
                    break;
                }
                case 8: {
                    statusView.setText(StringIds.biligame_download_manager_downloaded);
                    operatorTextView.setVisibility(View.VISIBLE);
                    operatorTextView.setText(StringIds.game_status_text_installing);
                    operatorImageView.setVisibility(View.GONE);
                    break;
                }
                case 9: {
                    statusView.setText(StringIds.biligame_download_manager_downloaded);
                    operatorTextView.setVisibility(View.VISIBLE);
                    operatorTextView.setText(StringIds.game_status_text_installed);
                    operatorImageView.setVisibility(View.GONE);
                    break;
                }
                // Any status not listed shows fixed zero placeholders as text, with the image
                // hidden.
                default: {
                    statusView.setText("0M/s");
                    operatorTextView.setVisibility(View.VISIBLE);
                    operatorTextView.setText("0%");
                    operatorImageView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    static class EmptyViewHolder extends CallbackViewHolder {

        public EmptyViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_empty, parent, false), callback);
        }
    }

    static class SpaceViewHolder extends CallbackViewHolder {

        public SpaceViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_sapce, parent, false), callback);
        }
    }

    static class GuessLikeItemViewHolder extends CallbackViewHolder {

        StaticImageView icon;
        TextView title, type, score;
        GameActionButton action;

        public GuessLikeItemViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_guess_like_item, parent, false), callback);
            icon = (StaticImageView) itemView.findViewById(IdRes2.icon);
            title = (TextView) itemView.findViewById(IdRes2.title);
            type = (TextView) itemView.findViewById(IdRes2.type);
            score = (TextView) itemView.findViewById(IdRes2.score);
            action = (GameActionButton) itemView.findViewById(IdRes2.action);
        }

        public void bindGuessLike(BiligameMainGame gameInfo) {
            GameImageLoader.loadImage(gameInfo.icon, icon);
            title.setText(GameStatusUtils.getDisplayTitle(gameInfo));
            type.setText(gameInfo.tagName);
            // Games that pass hasEnoughComments show a blue star with padding and the grade; the
            // others show the no-score string. Both branches reset the drawable and padding,
            // because holders are reused across games.
            if (GameStatusUtils.hasEnoughComments(gameInfo)) {
                Drawable star = itemView.getResources().getDrawable(DrawableRes2.biligame_star_blue);
                score.setCompoundDrawablesWithIntrinsicBounds(star, null, null, null);
                score.setCompoundDrawablePadding(4);
                score.setText(String.valueOf(gameInfo.grade));
            } else {
                score.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                score.setCompoundDrawablePadding(0);
                score.setText(itemView.getContext().getString(StringIds.biligame_no_score));
            }
            // The action button always gets a non-null DownloadInfo, and the row tag is the game
            // for click handling.
            action.bind(gameInfo, queryDownloadInfo(itemView.getContext(), gameInfo.androidPkgName));
            itemView.setTag(gameInfo);
        }

        /**
         * When the download manager has no info for the package, a new DownloadInfo with status 1
         * is returned. It is not stored anywhere, so each bind creates a fresh one.
         */
        private DownloadInfo queryDownloadInfo(Context context, String pkgName) {
            DownloadInfo downloadInfo = GameDownloadManager.getInstance(context).getDownloadInfo(pkgName);
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
                downloadInfo.status = 1;
            }
            return downloadInfo;
        }
    }

    static class GuessLikeHeaderViewHolder extends CallbackViewHolder {

        public GuessLikeHeaderViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.biligame_download_guess_like_header, parent, false), callback);
        }
    }

}
