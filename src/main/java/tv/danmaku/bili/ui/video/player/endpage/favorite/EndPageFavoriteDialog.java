/*
 * Shows a popup on the player's end page that lists the user's favorite folders for one video id.
 * The user can tick or untick folders, create a folder in a second popup, and save. show() starts
 * the folder request and builds the main popup, and FavoritePageCallback fills FavoriteAdapter.
 * The adapter's checkedStates map, from folder id to ticked, is the selection state every other
 * part reads. Finish sends the difference between checkedStates and each folder's
 * hasCurrentVideo(). On close, FavoriteDismissListener shows toasts, reports results to the
 * callbacks, clears the adapter and sets the context field to null.
 */
package tv.danmaku.bili.ui.video.player.endpage.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.LongSparseArray2;
import app.player.ShakeInterpolator;
import app.player.KeyboardUtils2;
import app.player.ToastHelper;
import app.player.HandlerFactory;
import app.player.EventReporter2;
import app.player.ErrorCodeHandler;
import app.player.ShakeConfig;
import app.player.AnimationComposer;
import app.player.DensityUtils8;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintCheckBox;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetPageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.utils.LoginHelper;
import app.player.ResponseHelper;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;

class EndPageFavoriteDialog implements View.OnClickListener {

    /**
     * Static, so one value is shared by every dialog instance. Each successful load with
     * totalCount above zero overwrites it with the first folder's title. hasDefaultFolderChecked()
     * finds the default folder by comparing titles with this value.
     */
    private static String defaultFolderTitle = "默认收藏夹";

    /**
     * Returns the value just stored, so a caller can assign and read in one expression.
     */
    static String setDefaultFolderTitle(String t) {
        defaultFolderTitle = t;
        return defaultFolderTitle;
    }

    static String getDefaultFolderTitle() {
        return defaultFolderTitle;
    }

    private Context context;
    private FavoriteAdapter adapter;
    private long avid;
    private boolean favored;
    private View anchorView;

    /**
     * Number of ticked folders, worked out only when a save is reported in
     * FavoriteDismissListener.onDismiss.
     */
    private int currentFavoriteCount = 0;

    private PopupWindow mainPopup;
    private FavoriteDismissListener mainDismissListener;

    private PopupWindow newFolderPopup;
    private NewFolderDismissListener newFolderDismissListener;

    private LoadingImageView loadingView;
    private FavoriteActionCallback callback;
    private FavoriteSelectionCallback selectionCallback;
    /**
     * Holds the favorite state last announced by a toast. A load sets it to true when any folder
     * has favorite == 1. onDismiss shows the success toast only when it moves from false to
     * favored, and the cancel toast only when it moves from true to not favored.
     */
    private boolean favoriteToastShown = false;

    private RecyclerView recyclerView;
    private EditText folderNameInput;
    private CheckBox publicSwitch;
    private FavoritePageCallback pageCallback;

    /**
     * Builds only the adapter and listeners; no request is sent until show() is called.
     */
    EndPageFavoriteDialog(Context context, long avid) {
        this.context = context;
        adapter = new FavoriteAdapter();
        this.avid = avid;
        mainDismissListener = new FavoriteDismissListener();
        pageCallback = new FavoritePageCallback();
        newFolderDismissListener = new NewFolderDismissListener();
    }

    public void show(View anchor, PlayerScreenMode mode) {
        // A non-positive video id stops here with a toast, before any request or view is made.
        if (avid <= 0) {
            ToastHelper.showShort(getContext(), getContext().getString(AppResources.StringRes2.endpage_illegal_avid));
            return;
        }

        this.anchorView = anchor;
        // The request starts before loadingView is assigned below. The page callback's isCancel
        // reports true while loadingView is null, so with a null anchor on a first show the result
        // is treated as cancelled.
        loadFavoriteFolders();

        if (anchor != null) {
            View v = LayoutInflater.from(anchor.getContext()).inflate(AppResources.LayoutRes2.bili_player_layout_endpage_favorite, null);
            loadingView = (LoadingImageView) v.findViewById(AppResources.AppId.loading_view);
            recyclerView = (RecyclerView) v.findViewById(AppResources.AppId.recycler);

            v.findViewById(AppResources.AppId.cancel).setOnClickListener(this);
            v.findViewById(AppResources.AppId.finish).setOnClickListener(this);
            v.findViewById(AppResources.AppId.new_folder).setOnClickListener(this);

            recyclerView.setLayoutManager(new LinearLayoutManager(anchor.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            // The popup is created on the first show and reused after that, so its dismiss
            // listener and soft-input mode are set only once. The content view is inflated again
            // on every show.
            if (mainPopup == null) {
                mainPopup = PlayerPopupHelper.createPopupWindow(mode);
                mainPopup.setOnDismissListener(mainDismissListener);
                mainPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }

            mainPopup.setContentView(v);
            mainPopup.setFocusable(true);
        }

        if (anchor != null) {
            // Vertical fullscreen gets a fixed height of 380 scaled by DensityUtils8 for the
            // anchor's context; every other mode fills the parent.
            final int height = PlayerScreenMode.VERTICAL_FULLSCREEN.equals(mode) ?
                    (int) DensityUtils8.scaleByDensity(anchor.getContext(), 380f) : ViewGroup.LayoutParams.MATCH_PARENT;
            PlayerPopupHelper.showPopupWindowLimited(mainPopup, mode, anchor, height);
            // The spinner is started after the popup is visible and is stopped by hideLoading() in
            // the page callback.
            showLoading();
        }
    }

    /**
     * The flag goes to the listener before dismiss() because onDismiss reads it synchronously. The
     * new-folder popup is closed as well, and its listener fires onCancelled unless suppression
     * was set.
     */
    public void dismiss(boolean changedSelection) {
        if (mainPopup != null) {
            mainDismissListener.setSelectionChanged(changedSelection);
            mainPopup.dismiss();
        }

        if (newFolderPopup != null) {
            newFolderPopup.dismiss();
        }
    }

    public boolean isFavored() {
        return favored;
    }

    public void setSelectionCallback(FavoriteSelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setCallback(FavoriteActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == AppResources.AppId.finish) {
            // Set before submitting so that the later dismissal takes the onSaved path. That
            // dismissal comes from favoriteCallback on success, or at once from submitFavorite
            // when nothing changed.
            mainDismissListener.setSaveRequested(true);
            submitFavorite();

        } else if (viewId == AppResources.AppId.cancel) {
            // Cancelling clears the save flag, so onDismiss calls onUnchanged instead of onSaved.
            mainDismissListener.setSaveRequested(false);
            dismiss(false);

        } else if (viewId == AppResources.AppId.new_folder) {
            // Created on first use only; folderNameInput and publicSwitch exist only after this,
            // and the same popup and inputs are reused on later opens.
            if (newFolderPopup == null) {
                createNewFolderPopup(v.getContext());
            }

            newFolderPopup.showAtLocation(anchorView, Gravity.TOP, 0, 0);

            folderNameInput.requestFocus();
            // The keyboard is opened from a posted runnable with a 100L delay argument instead of
            // directly. The null checks guard the case where the fields were cleared before it
            // runs.
            HandlerFactory.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    if (anchorView != null && folderNameInput != null) {
                        KeyboardUtils2.showSoftInput(anchorView.getContext(), folderNameInput, 0);
                    }
                }
            }, 100L);

            EventReporter2.reportClick(false, "main.ugc-video-detail.collection-popwindow.1.click");
        } else if (viewId == AppResources.AppId.folder_finish) {
            String folderName = folderNameInput.getText().toString();
            // An empty name sends no request; the input shakes for 500 ms instead.
            if (TextUtils.isEmpty(folderName)) {
                AnimationComposer.with(new ShakeConfig())
                        .setDuration(500L)
                        .setInterpolator(new ShakeInterpolator())
                        .into(folderNameInput);
            } else {
                boolean isPublic = publicSwitch.isChecked();
                // onFavoredChanged is called right after sending the request, before any result
                // arrives. Suppression is set so that when hideNewFolderPopup closes the popup
                // after success, the dismiss listener skips onCancelled.
                FavoritePlaySetHelper.createFavoriteFolder(v.getContext(), folderName, "", "", isPublic, createFolderCallback);
                if (callback != null) {
                    callback.onFavoredChanged(isPublic);
                }
                newFolderDismissListener.setSuppressCallback(true);
            }

        } else if (viewId == AppResources.AppId.new_folder_dimiss) {
            // Closing without creating passes silence false, so the listener reports onCancelled.
            dismissNewFolder(false);

        } else if (viewId == AppResources.AppId.new_folder_dimiss_layout) {
            dismissNewFolder(false);
        }
    }

    /**
     * The suppression flag is changed only while the popup is showing; otherwise both the flag and
     * the popup are left untouched.
     */
    private void dismissNewFolder(boolean silence) {
        if (newFolderPopup != null && newFolderPopup.isShowing()) {
            newFolderDismissListener.setSuppressCallback(silence);
            newFolderPopup.dismiss();
        }
    }

    /**
     * Leaves the suppression flag alone and relies on the value set when the folder was submitted.
     */
    private void hideNewFolderPopup() {
        if (newFolderPopup != null && newFolderPopup.isShowing()) {
            newFolderPopup.dismiss();
        }
    }

    private void createNewFolderPopup(Context ctx) {
        // Sized full width by wrap-content height; it is shown later with showAtLocation at the
        // top of anchorView.
        newFolderPopup = new PopupWindow(anchorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(ctx).inflate(AppResources.LayoutRes2.bili_app_player_new_favorite_folder, null);

        contentView.findViewById(AppResources.AppId.folder_finish).setOnClickListener(this);
        contentView.findViewById(AppResources.AppId.new_folder_dimiss).setOnClickListener(this);
        contentView.findViewById(AppResources.AppId.new_folder_dimiss_layout).setOnClickListener(this);

        publicSwitch = (CheckBox) contentView.findViewById(AppResources.AppId.public_switch);
        folderNameInput = (EditText) contentView.findViewById(AppResources.AppId.input);

        // A background drawable together with setOutsideTouchable lets a touch outside the content
        // close the popup, which then runs NewFolderDismissListener.
        newFolderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newFolderPopup.setOutsideTouchable(true);
        newFolderPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        newFolderPopup.setContentView(contentView);
        newFolderPopup.setFocusable(true);
        newFolderPopup.setOnDismissListener(newFolderDismissListener);
    }

    private void loadFavoriteFolders() {
        // Fetches the folder page for avid into pageCallback. It runs on show() and again after a
        // folder is created, and the second case is what the pinning logic in onSuccess handles.
        FavoritePlaySetHelper.addFavorite(getContext(), avid, pageCallback);
    }

    private class FavoritePageCallback extends ApiCallback<PlaySetPageData> {

        @Override
        public boolean isCancel() {
            // Results are dropped while no loading view exists, for example before the first
            // inflate.
            return loadingView == null;
        }

        @Override
        public void onSuccess(@Nullable PlaySetPageData data) {
            hideLoading();
            // A null or empty result leaves the adapter as it was; the spinner is already hidden
            // at this point.
            if (data == null || data.list == null || data.list.isEmpty()) {
                return;
            }

            if(data.totalCount > 0) {
                setDefaultFolderTitle(data.list.get(0).title);
            }

            // Runs only when the adapter already holds items, that is, on a reload after creating
            // a folder. Each returned folder whose id is not on screen goes to the front of
            // pinnedItems. Every returned folder that is pinned is then taken out and the pinned
            // list put back on top. Example: shown [A,B], returned [C,A,B] gives pinned [C], list
            // [A,B], then [C,A,B], with C ticked and scrolled to.
            List<PlaySet> toBeRemoved = new ArrayList<>();
            boolean pinned = false;
            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                for (int i = 0; i < data.list.size(); i++) {
                    PlaySet play1 = data.list.get(i);

                    // folders not yet shown are pinned to the top
                    boolean exists = false;
                    // Matches by id with no early exit, so exists is true whenever any shown
                    // folder has the same id.
                    for (PlaySet play2 : adapter.getItems()) {
                        if (play2.id == play1.id) {
                            exists = true;
                        }
                    }

                    if (!exists) {
                        adapter.pinnedItems.add(0, play1);
                        pinned = true;
                    }

                    for (PlaySet play2 : adapter.pinnedItems) {
                        if (play2.id == play1.id) {
                            toBeRemoved.add(play1);
                        }
                    }
                }
            }

            // toBeRemoved holds the same objects taken from data.list, so each pinned folder
            // appears once after the prepend.
            data.list.removeAll(toBeRemoved);
            data.list.addAll(0, adapter.pinnedItems);
            adapter.updateItems(EndPageFavoriteDialog.this, data.list);
            // When something was pinned, the newest folder at position 0 is ticked; selectAt also
            // notifies, so the else branch is needed only in the other case.
            if (pinned) {
                adapter.selectAt(0);
                recyclerView.smoothScrollToPosition(0);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Seeds the toast state from the server's flag, so a later close compares against what
            // was already in favorites.
            for (PlaySet item : adapter.items) {
                if (item.favorite == 1) {
                    favoriteToastShown = true;
                    break;
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // The context is read from loadingView before the views change.
            Context ctx = loadingView.getContext();
            hideLoading();
            showLoadFailed(false);

            // Clearing items makes getItemCount() return 0, so the list empties while the error
            // view stays visible.
            if (adapter != null && adapter.items != null) {
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }

            String message = t.getMessage();
            // An API error with a non-empty message shows that message; anything else shows the
            // generic load-failure string.
            if (t instanceof BiliApiException && !TextUtils.isEmpty(message)) {
                ToastHelper.showShort(ctx, message);
            } else {
                ToastHelper.showShort(ctx, ctx.getString(AppResources.StringRes2.endpage_get_favorite_fail));
            }
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadFailed(boolean canRetry) {
        if (loadingView != null) {
            // Makes the loading view visible if it is hidden, then switches it to its error
            // display.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
            if (canRetry) {
                loadingView.showError();
            }
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Runs every time the main popup closes, whether through cancel, finish or an outside touch.
     * It reads the two flags set before dismiss() and then resets the adapter.
     */
    private class FavoriteDismissListener implements PopupWindow.OnDismissListener {

        private boolean saveRequested = false;
        private boolean selectionChanged;

        public void setSelectionChanged(boolean selectionChanged) {
            this.selectionChanged = selectionChanged;
        }

        public void setSaveRequested(boolean saveRequested) {
            this.saveRequested = saveRequested;
        }

        @Override
        public void onDismiss() {
            mainPopup.setFocusable(false);
            Context context = loadingView.getContext();

            // Toasts appear only on a change in favored state against favoriteToastShown; a null
            // context skips both toasts.
            if (favored && !favoriteToastShown && context != null) {
                favoriteToastShown = true;
                ToastHelper.showShort(context, context.getString(AppResources.StringRes2.endpage_fav_suc));
            } else if (!favored && favoriteToastShown && context != null) {
                favoriteToastShown = false;
                ToastHelper.showShort(context, context.getString(AppResources.StringRes2.endpage_fav_cancel));
            }

            // Receives the flag set by dismiss(): true only after favoriteCallback succeeds, false
            // for cancel or a finish with no changes.
            if (selectionCallback != null) {
                selectionCallback.onSelectionChanged(selectionChanged);
            }

            // On a save, the count of ticked folders goes to the callback, and DefaultPL is built
            // as default-ticked flag plus the other ticked folders. Example: 3 ticked including
            // the default gives "1,2"; 2 ticked without it gives "0,2". A finish with no changes
            // also reaches this path.
            if (saveRequested && callback != null) {
                currentFavoriteCount = adapter.countChecked();
                callback.onCountChanged(currentFavoriteCount);

                boolean hasDefault = adapter.hasDefaultFolderChecked();
                Map<String, String> m = new HashMap<String, String>(1);
                if (hasDefault) {
                    m.put("DefaultPL", "1," + String.valueOf(currentFavoriteCount - 1));
                } else {
                    m.put("DefaultPL", "0," + String.valueOf(currentFavoriteCount));
                }

                EventReporter2.reportClick(false, "main.ugc-video-detail.collection-popwindow.2.click", m);
                saveRequested = false;
                callback.onSaved();
            } else if (!saveRequested && callback != null) {
                callback.onUnchanged();
            }

            // Clears items, pinned folders and checked states, and sets the held context to null,
            // so the next show starts from an empty adapter.
            adapter.reset();
            EndPageFavoriteDialog.this.context = null;
        }
    }

    private class NewFolderDismissListener implements PopupWindow.OnDismissListener {

        /**
         * A one-shot flag: onDismiss resets it to false after each close, so it has to be set
         * again before the next silent dismissal.
         */
        private boolean suppressCallback;

        void setSuppressCallback(boolean suppressCallback) {
            this.suppressCallback = suppressCallback;
        }

        @Override
        public void onDismiss() {
            if (callback != null && !suppressCallback) {
                callback.onCancelled();
            }
            suppressCallback = false;
        }
    }

    /**
     * On success it notifies the callback and shows a toast. It then reloads the folders, so the
     * new folder is pinned and ticked, and closes the new-folder popup with the suppression set in
     * onClick.
     */
    private ApiCallback<PlaySet> createFolderCallback = new ApiCallback<PlaySet>() {
        @Override
        public void onSuccess(@Nullable PlaySet data) {
            if (callback != null) {
                callback.onFolderCreated();
            }
            ToastHelper.showShort(getViewContext(), AppResources.StringRes2.endpage_new_fav_folder_suc);
            loadFavoriteFolders();
            hideNewFolderPopup();
        }

        @Override
        public boolean isCancel() {
            return loadingView == null;
        }

        @Override
        public void onError(Throwable throwable) {
            // Authority error codes, as judged by ErrorCodeHandler, open a dialog. Other API
            // errors show the server message or "[error:" plus the code. Any non-API failure shows
            // the network-unavailable string. Each branch casts the loading view's context to
            // Activity, so that context must be an Activity.
            if (throwable instanceof BiliApiException) {
                BiliApiException apiException = (BiliApiException) throwable;
                int errorCode = apiException.mCode;
                String displayMessage = throwable.getMessage();
                if (ErrorCodeHandler.isAuthorityError(errorCode)) {
                    ErrorCodeHandler.showAuthorityDialog((Activity) getViewContext(), errorCode, displayMessage);
                } else if (!TextUtils.isEmpty(displayMessage)) {
                    ToastHelper.showShort((Activity) getViewContext(), displayMessage);
                } else {
                    String toastMessage = "[error:" + errorCode + "]";
                    ToastHelper.showShort((Activity) getViewContext(), toastMessage);
                }

            } else {
                ToastHelper.showShort((Activity) getViewContext(), AppResources.StringRes2.br_network_unavailable);
            }
        }

        public Context getViewContext() {
            return loadingView.getContext();
        }
    };

    /**
     * Result of the add/remove request sent by submitFavorite.
     */
    private ApiCallback<JSONObject> favoriteCallback = new ApiCallback<JSONObject>() {

        @Override
        public boolean isCancel() {
            return loadingView == null;
        }

        @Override
        public void onSuccess(JSONObject data) {
            if (adapter != null) {
                // Recomputes favored from checkedStates before dismissing, because onDismiss picks
                // its toast from favored.
                adapter.updateFavoredFlag(EndPageFavoriteDialog.this);
            }
            // Passing true makes selectionCallback report that the selection was saved.
            dismiss(true);
        }

        @Override
        public void onError(Throwable throwable) {
            // Authentication failures log the user out through LoginHelper and skip every toast
            // below.
            if (ResponseHelper.isAuthError(throwable)) {
                LoginHelper.logoutWithToast(context, false);
                return;
            }

            if (throwable instanceof BiliApiException) {
                BiliApiException apiException = (BiliApiException) throwable;
                int errorCode = apiException.mCode;
                String displayMessage = throwable.getMessage();
                // A non-empty server message wins; the code-specific branches run only when the
                // message is empty.
                if (!TextUtils.isEmpty(displayMessage)) {
                    ToastHelper.showShort(getViewContext(), displayMessage);
                    return;
                }

                // Codes -102 and -106 open dialogs, three codes map to string resources, and any
                // other code is shown raw as "[error:code]".
                switch (errorCode) {
                    case -102:
                        showUserForbidDialog(getViewContext());
                        break;
                    case -106:
                        showBindPhoneDialog(getViewContext());
                        break;
                    case 11005:
                        ToastHelper.showShort(getViewContext(), AppResources.StringRes2.error_fav_box_video_too_much);
                        break;
                    case 11007:
                        ToastHelper.showShort(getViewContext(), AppResources.StringRes2.error_fav_box_video_exist);
                        break;
                    case 11010:
                        ToastHelper.showShort(getViewContext(), AppResources.StringRes2.error_fav_box_not_exist);
                        break;
                    default:
                        String toastMessage = "[error:" + errorCode + "]";
                        ToastHelper.showShort(getViewContext(), toastMessage);
                        break;
                }
            } else {
                ToastHelper.showShort(getViewContext(), AppResources.StringRes2.br_network_unavailable);
            }
        }

        public Context getViewContext() {
            return loadingView.getContext();
        }
    };

    private void submitFavorite() {
        List<PlaySet> selection = adapter.getAddedFolders();
        List<PlaySet> deSelection = adapter.getRemovedFolders();
        // With nothing added or removed, no request is sent and the popup closes with
        // selectionChanged false.
        if (selection.size() == 0 && deSelection.size() == 0) {
            dismiss(false);
            return;
        }

        // Both lists come from comparing checkedStates with hasCurrentVideo(), so only the folders
        // that differ are sent.
        FavoritePlaySetHelper.updateFavoriteFolders(getContext(), selection, deSelection, avid, favoriteCallback);
    }

    /**
     * Caches the four views of one folder row.
     */
    private static class FavoriteViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        TextView title, privacyText, countText;
        TintCheckBox favouredBox;

        public static FavoriteViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_player_video_fav_box_endpage, parent, false);
            return new FavoriteViewHolder(v);
        }

        FavoriteViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            privacyText = (TextView) itemView.findViewById(AppResources.AppId.text);
            countText = (TextView) itemView.findViewById(AppResources.AppId.video_count);
            favouredBox = (TintCheckBox) itemView.findViewById(AppResources.AppId.favoured);
        }
    }

    /**
     * items is replaced on every load, while checkedStates, keyed by folder id, persists across
     * loads until reset(). The user's ticks therefore survive a reload after a folder is created.
     */
    private static class FavoriteAdapter extends android.support.v7.widget.RecyclerView.Adapter<FavoriteViewHolder> implements View.OnClickListener {

        private List<PlaySet> items;
        private List<PlaySet> pinnedItems;
        private LongSparseArray2<Boolean> checkedStates;

        FavoriteAdapter() {
            pinnedItems = new ArrayList<>();
            checkedStates = new LongSparseArray2<>();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FavoriteViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            PlaySet item = items.get(position);

            holder.itemView.setOnClickListener(this);

            String title = item.title;
            // Titles longer than 15 characters become 14 characters plus an ellipsis, e.g. a
            // 20-character title shows as 15 characters.
            if (title.length() > 15) {
                title = title.substring(0, 14) + "…";
            }

            holder.title.setText(title);
            holder.privacyText.setText(item.isPublic() ? AppResources.StringRes2.fav_box_public : AppResources.StringRes2.fav_box_private);
            holder.countText.setText(String.format(holder.itemView.getContext().getString(AppResources.StringRes2.fav_box_video_count), item.count));

            // Unboxes the stored state; updateItems puts an entry for every item id before binding
            // happens.
            boolean checked = checkedStates.get(item.id);
            holder.favouredBox.setChecked(checked);
            // onClick reads the position and the checkbox back from these two tags.
            holder.itemView.setTag(position);
            holder.itemView.setTag(AppResources.AppId.favoured, holder.favouredBox);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        void updateItems(EndPageFavoriteDialog callback, List<PlaySet> items) {
            // Copies the list, so later changes to the caller's list don't affect the adapter. An
            // empty list gets one placeholder folder titled with the default-favorite string.
            this.items = new ArrayList<>(items);
            if (this.items.isEmpty()) {
                PlaySet dummy = new PlaySet();
                dummy.title = callback.getContext().getString(AppResources.StringRes2.endpage_default_favorite);
                this.items.add(dummy);
            }

            // A folder seen for the first time takes its server state. A known folder keeps the
            // user's tick unless the server says it holds the video, which forces it to true.
            // Example: a folder the user unticked but that holds the video is ticked again by a
            // reload.
            for (PlaySet play : this.items) {
                if (checkedStates.get(play.id) == null || play.hasCurrentVideo()) {
                    checkedStates.put(play.id, play.hasCurrentVideo());
                }
            }

            // With a single folder and the video not yet favored, that folder is pre-ticked.
            if (this.items.size() == 1 && !callback.isFavored()) {
                checkedStates.put(getItemId(0), true);
            }
        }

        /**
         * Ticks by folder id and then refreshes every row.
         */
        void selectAt(int position) {
            checkedStates.put(getItemId(position), true);
            notifyDataSetChanged();
        }

        List<PlaySet> getItems() {
            return items;
        }

        /**
         * Called on every main-popup dismissal, so nothing carries over into the next show.
         */
        void reset() {
            if (items != null) {
                items.clear();
            }
            pinnedItems.clear();
            checkedStates.clear();
        }

        /**
         * Sets favored to true if any id in checkedStates is ticked. That includes ids not in the
         * current items, because the map holds every folder seen since the last reset.
         */
        void updateFavoredFlag(EndPageFavoriteDialog callback) {
            callback.favored = false;

            int size = checkedStates.size();
            for (int i = 0; i < size; i++) {
                Boolean value = checkedStates.valueAt(i);
                if (value != null && value) {
                    callback.favored = true;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Folders that are checked now but do not hold the current video yet
         * @return A list of the added folders
         */
        List<PlaySet> getAddedFolders() {
            List<PlaySet> playSets = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PlaySet item = items.get(i);
                    boolean checked = checkedStates.get(item.id);

                    // Equivalent to ticked and not yet holding the video.
                    if (item.hasCurrentVideo() != checked && checked) {
                        playSets.add(item);
                    }
                }
            }
            return playSets;
        }

        List<PlaySet> getRemovedFolders() {
            List<PlaySet> playSets = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PlaySet item = items.get(i);
                    boolean checked = checkedStates.get(item.id);

                    // Equivalent to unticked while still holding the video, so the folder must be
                    // removed from.
                    if (item.hasCurrentVideo() != checked && !checked) {
                        playSets.add(item);
                    }
                }
            }
            return playSets;
        }

        /**
         * Counts ticked folders among the current items only, unlike updateFavoredFlag, which
         * scans the whole map.
         */
        private int countChecked() {
            int count = 0;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PlaySet item = items.get(i);
                    if (checkedStates.get(item.id)) {
                        count++;
                    }
                }
            }
            return count;
        }

        private boolean hasDefaultFolderChecked() {
            boolean hasDefault = false;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PlaySet item = items.get(i);
                    if (checkedStates.get(item.id)) {
                        // Matching is by title against the shared default title, so any ticked
                        // folder with that title counts.
                        if(TextUtils.equals(item.title, getDefaultFolderTitle())) {
                            hasDefault = true;
                            break;
                        }
                    }
                }
            }
            return hasDefault;
        }

        @Override
        public void onClick(View v) {
            // Toggles the map and the row's checkbox directly, without a notify, so the row
            // updates immediately and the diff sees the new state.
            int position = (int) v.getTag();

            final TintCheckBox favoredBox = (TintCheckBox) v.getTag(AppResources.AppId.favoured);
            boolean wasChecked = favoredBox.isChecked();

            long id = getItemId(position);
            checkedStates.put(id, !wasChecked);
            favoredBox.setChecked(!wasChecked);
        }
    }

    private void showUserForbidDialog(Context context) {
        // A null context shows nothing; otherwise a title-only dialog is shown.
        if (context == null) {
            return;
        }

        String title = context.getString(AppResources.StringRes2.dialog_favorite_user_forbid_title);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .create()
                .show();
    }

    private void showBindPhoneDialog(final Context context) {
        // The positive button opens the bind-phone route through the global Router and then
        // cancels the dialog; the negative button just closes it.
        if (context == null) {
            return;
        }

        String title = context.getString(AppResources.StringRes2.dialog_favorite_bindphone_title);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton(AppResources.StringRes2.dialog_favorite_bindphone_cancel, null)
                .setPositiveButton(AppResources.StringRes2.dialog_favorite_bindphone_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Router.getGlobal()
                                .withContext(context)
                                .open("action://main/bind-phone");
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Callback for the selection update
     */
    interface FavoriteSelectionCallback {
        /**
         * Tell whether the folder selection was saved, or not
         * @param updated If the selection was saved during this session
         */
        void onSelectionChanged(boolean updated);
    }

    /**
     * Callback for the video operations
     */
    interface FavoriteActionCallback {
        /**
         * This method gets called once the user saves the selection
         */
        void onSaved();

        /**
         * This method gets called when the dialog dismissed without saving the changes
         */
        void onUnchanged();

        /**
         * This method gets called when the new folder popup is dismissed without creating a folder
         */
        void onCancelled();

        /**
         * Update the UI component on checked folders update
         * @param count How many folders are checked
         */
        void onCountChanged(int count);

        /**
         * This method gets called when the creation of a new folder is requested
         * @param isPublic Whether this folder is public (true) or private (false)
         */
        void onFavoredChanged(boolean isPublic);

        /**
         * Tell the caller a new folder has been created
         */
        void onFolderCreated();
    }
}
