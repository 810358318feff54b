/*
 * Shows a bottom sheet where a logged-in user picks which of their own play sets should hold the
 * video identified by avid. onCreate checks avid, builds the list and waits for the first layout
 * to size the sheet, then loadPlaySets fetches the sets into playSetCallback, which merges them
 * with pinned sets and hands them to the adapter. The adapter keeps a check state per set id, and
 * submit sends the sets whose state differs from hasCurrentVideo as comma-joined add and remove id
 * lists. dismiss reports whether anything changed and clears adapter, after which both callbacks
 * report themselves cancelled.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintCheckBox;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetApi;
import com.bilibili.playset.api.PlaySetPageData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.VideoReporter;
import tv.danmaku.bili.utils.LoginHelper;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.PinnedBottomSheetBehavior;
import tv.danmaku.bili.widget.RecyclerView;

public class FavBoxDialog extends AppCompatDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private View contentView;
    private View bottomBar;
    private LoadingImageView loadingView;

    private FavBoxAdapter adapter;
    private Context context;

    /**
     * selected starts from the constructor argument and is recomputed by refreshSelection after a
     * successful submit; promptRequired stays false until a successful submit response carries its
     * prompt flag.
     */
    private boolean selected;
    private boolean promptRequired;
    private long avid;
    private int requestCode;
    private Fragment fragment;

    /**
     * Reports itself cancelled once the host activity is finishing or dismiss has cleared adapter,
     * so a late list response is not applied to a closed dialog.
     */
    private ApiCallback<PlaySetPageData> playSetCallback = new ApiCallback<PlaySetPageData>() {

        @Override
        public boolean isCancel() {
            if (context instanceof Activity) {
                return context == null || ((Activity) context).isFinishing() || adapter == null;
            } else {
                return context == null || adapter == null;
            }
        }

        @Override
        public void onError(Throwable t) {
            // The list is emptied on failure so old rows do not stay visible behind the error
            // view; showEmpty(false) shows the error state without the empty tips.
            hideLoading();
            showEmpty(false);
            if (adapter != null && adapter.playSets != null) {
                adapter.playSets.clear();
                adapter.notifyDataSetChanged();
            }
            // An auth error logs the user out and closes the dialog. Other errors show the server
            // text only for an API exception with a non-empty message, and otherwise a generic
            // list-failure string.
            if (ResponseHelper.isAuthError(t)) {
                LoginHelper.logoutWithToast(getContext(), false);
                dismiss();
            } else {
                String message = t.getMessage();
                if (t instanceof BiliApiException && !TextUtils.isEmpty(message)) {
                    ToastUtils.showShort(getContext(), message);
                } else {
                    ToastUtils.showShort(getContext(), AppResources.StringRes2.error_fav_box_list_get_failed);
                }
            }
        }

        @Override
        public void onSuccess(PlaySetPageData data) {
            hideLoading();
            // An empty or missing list shows the error state with empty tips and leaves the
            // adapter's current rows as they are.
            if (data == null || data.list == null || data.list.isEmpty()) {
                showEmpty(true);
                return;
            }

            // On a reload, any set in the response whose id was absent from the previous list is
            // treated as new. It is pinned to the top and checked. Example: previous [A,B],
            // response [A,B,C] gives [C,A,B] with C checked. Several new sets land in reverse
            // response order because each is inserted at index 0. On the first load the adapter
            // has no list, so only the response's copies of pinned sets are dropped.
            boolean hasPreSetSelection = false;
            // Collects the response's own objects for every pinned id, including a set pinned in
            // this same pass, which matches itself. Removing them at the end and then adding
            // pinnedSets keeps each pinned id in the list once, at the top.
            List<PlaySet> preSetSelection = new ArrayList<>();
            if (adapter.getPlaySets() != null && adapter.getPlaySets().size() > 0) {
                for (int i = 0; i < data.list.size(); i++) {
                    PlaySet playSet = data.list.get(i);
                    boolean included = false;
                    for (PlaySet set : adapter.getPlaySets()) {
                        if (set.id == playSet.id) {
                            included = true;
                        }
                    }
                    // play sets missing from the previous list are pinned to the top
                    if (!included) {
                        adapter.pinnedSets.add(0, playSet);
                        hasPreSetSelection = true;
                    }
                    for (PlaySet pinnedSet : adapter.pinnedSets) {
                        if (pinnedSet.id == playSet.id) {
                            preSetSelection.add(playSet);
                        }
                    }
                }
            } else {
                for (PlaySet playSet : data.list) {
                    for (PlaySet pinnedSet : adapter.pinnedSets) {
                        if (pinnedSet.id == playSet.id) {
                            preSetSelection.add(playSet);
                        }
                    }
                }
            }
            // The objects removed here come from data.list itself, so removeAll finds them. The
            // re-added pinned objects are those captured when each set was first pinned, so later
            // reloads show that earlier copy.
            data.list.removeAll(preSetSelection);
            data.list.addAll(0, adapter.pinnedSets);
            // setData copies the list, so later changes to data.list do not reach the adapter.
            adapter.setData(FavBoxDialog.this, data.list);

            // Index 0 holds the set pinned last in this pass. Checking it and scrolling there
            // shows a freshly created set at the top, already selected; without new sets only a
            // redraw is needed.
            if (hasPreSetSelection) {
                adapter.checkPosition(0);
                recyclerView.smoothScrollToPosition(0);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Unlike playSetCallback, a non-Activity context here is treated as cancelled only when
     * adapter has been cleared.
     */
    private ApiCallback<JSONObject> favCallback = new ApiCallback<JSONObject>() {

        @Override
        public boolean isCancel() {
            if (context instanceof Activity) {
                return context == null || ((Activity) context).isFinishing() || adapter == null;
            } else {
                return adapter == null;
            }
        }

        @Override
        public void onError(Throwable t) {
            if (ResponseHelper.isAuthError(t)) {
                LoginHelper.logoutWithToast(getContext(), false);
                dismiss();
            } else if (t instanceof BiliApiException) {
                BiliApiException biliApiException = (BiliApiException) t;
                int code = biliApiException.mCode;
                String message = biliApiException.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShort(getContext(), message);
                } else {
                    switch (code) {
                        case -106:
                            showBindPhoneDialog();
                            break;
                        case -102:
                            showForbidDialog();
                            break;
                        case 11005:
                            ToastUtils.showShort(getContext(), AppResources.StringRes2.error_fav_box_video_too_much);
                            break;
                        case 11007:
                            ToastUtils.showShort(getContext(), AppResources.StringRes2.error_fav_box_video_exist);
                            break;
                        case 11010:
                            ToastUtils.showShort(getContext(), AppResources.StringRes2.error_fav_box_not_exist);
                            break;
                        default:
                            message = "[error:" + code + "]";
                            ToastUtils.showShort(getContext(), message);
                            break;
                    }
                }
            } else {
                // Any failure that is neither an auth error nor an API exception is reported as
                // the network being unavailable.
                ToastUtils.showShort(getContext(), AppResources.StringRes2.br_network_unavailable);
            }
        }

        @Override
        public void onSuccess(JSONObject json) {
            // refreshSelection must run before dismiss, because dismiss sets adapter to null.
            if (adapter != null) {
                adapter.refreshSelection(FavBoxDialog.this);
            }
            dismiss();
            if (json != null) {
                // getBooleanValue yields false when "prompt" is absent, so a missing field leaves
                // promptRequired false.
                promptRequired = json.getBooleanValue("prompt");
            }
        }
    };

    /**
     * fragment is nullable: when given, the create-folder page is opened through it, otherwise
     * through the activity. requestCode is passed to that page either way.
     */
    public FavBoxDialog(Activity context, @Nullable Fragment fragment, long avid, boolean selected, int requestCode) {
        super(context, AppResources.StyleRes2.AppTheme_Dialog_BottomSheet);
        this.context = context;
        this.fragment = fragment;
        this.avid = avid;
        this.selected = selected;
        this.requestCode = requestCode;
        promptRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        assert window != null;
        // Keeps the soft keyboard hidden and stops the window from resizing for it, so the sheet's
        // measured height stays fixed.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // A restored avid overrides the constructor's value; a missing key yields -1, which the
        // check below rejects.
        if (savedInstanceState != null) {
            this.avid = savedInstanceState.getLong("key:avid", -1);
        }
        // Dismissing before setContentView means adapter is still null and no sheet behavior can
        // be found, so dismiss only closes the window.
        if (this.avid <= 0) {
            ToastUtils.showShort(getContext(), "invalid params");
            dismiss();
            return;
        }

        this.setContentView(AppResources.LayoutRes2.bili_app_activity_video_fav_box);
        this.contentView = this.findViewById(AppResources.AppId.content_layout);
        this.bottomBar = this.findViewById(AppResources.AppId.bottom_bar);
        this.loadingView = this.findViewById(AppResources.AppId.loading_view);
        this.recyclerView = this.findViewById(AppResources.AppId.recycler);

        // The shadow, new-folder and bottom-bar clicks, plus every row click through
        // itemClickListener, all arrive in onClick and are told apart by view id.
        this.findViewById(AppResources.AppId.shadow).setOnClickListener(this);
        this.findViewById(AppResources.AppId.new_folder).setOnClickListener(this);
        this.bottomBar.setOnClickListener(this);

        adapter = new FavBoxAdapter();
        adapter.itemClickListener = this;
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The sheet is configured only after the first layout, when contentView has a real height;
        // the list request is started right away in parallel.
        observeLayout();
        loadPlaySets();
    }

    /**
     * Does nothing when the user is not logged in. A call made after the adapter already holds
     * sets takes the reload path in playSetCallback.
     */
    public void loadPlaySets() {
        BiliAccount account = BiliAccount.getInstance(getContext());
        if (account.isLoggedIn()) {
            showLoading();
            PlaySetApi.loadCreatedPlaySetById(account.getAccessKey(), account.getMid(), avid, playSetCallback);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * userTap only chooses whether the empty tips are added on top of the error state: true for an
     * empty result, false for a failed request.
     */
    public void showEmpty(boolean userTap) {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
            if (userTap) {
                loadingView.showEmptyTips();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // The window fills the screen so the sheet can be positioned within the full height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Peek height is 335dp converted to pixels, and offset is how far the content reaches past it.
     * Example: maxHeight 1500px and peek 1000px give offset 500. The bottom bar is moved by hand
     * on each state change and slide so it stays at the sheet's visible bottom edge.
     */
    private void setupBottomSheet(final int maxHeight) {
        PinnedBottomSheetBehavior behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 335, getContext().getResources().getDisplayMetrics()));
            final int offset = Math.max(maxHeight - behavior.getPeekHeight(), 0);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        positionAbove(bottomBar, maxHeight);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        // The bar's bottom is clamped to the content height, so content shorter
                        // than the peek keeps the bar at the content's bottom.
                        int safeMaxHeight = Math.min(behavior.getPeekHeight(), maxHeight);
                        positionAbove(bottomBar, safeMaxHeight);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    int safeMaxHeight = Math.min(behavior.getPeekHeight(), maxHeight);
                    // Only positive slideOffset, between collapsed and expanded, moves the bar
                    // further down. Example: peek 1000, offset 500, slideOffset 0.5 gives y = 1000
                    // + 250 = 1250. Sliding toward hidden gives a negative offset and keeps y at
                    // 1000.
                    int y = safeMaxHeight + (int) (offset * (slideOffset > 0 ? slideOffset : 0f));
                    positionAbove(bottomBar, y);
                }
            });
            // The bar is registered as pinned with the behavior here and unregistered in dismiss.
            behavior.addPinnedView(bottomBar);
        }
    }

    private void observeLayout() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so setupBottomSheet runs once,
                // with the first measured height.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = contentView.getHeight();
                setupBottomSheet(height);
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPromptRequired() {
        return promptRequired;
    }

    private void showForbidDialog() {
        String msg = getContext().getString(AppResources.StringRes2.dialog_favorite_user_forbid_title);
        new AlertDialog.Builder(getContext()).setMessage(msg).create().show();
    }

    private void showBindPhoneDialog() {
        String msg = getContext().getString(AppResources.StringRes2.dialog_favorite_bindphone_title);
        new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setNegativeButton(AppResources.StringRes2.dialog_favorite_bindphone_cancel, null)
                .setPositiveButton(AppResources.StringRes2.dialog_favorite_bindphone_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Router.getGlobal().withContext(getContext()).open("action://main/bind-phone");
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putLong("key:avid", avid);
        return bundle;
    }

    /**
     * Lays the view out directly so its bottom sits bottomMargin pixels from the parent's top,
     * less its own bottom margin. Example: 1250 with a 20px margin and a 150px-tall bar gives
     * bottom 1230 and top 1080.
     */
    private void positionAbove(View view, int bottomMargin) {
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            bottomMargin -= params.bottomMargin;
            int top = bottomMargin - view.getHeight();
            view.layout(view.getLeft(), top, view.getRight(), bottomMargin);
        }
    }

    @Override
    public void dismiss() {
        if (adapter != null) {
            // Reports 2 when any add or remove is still pending, else 1. Check states are not
            // reset after a successful submit, so a dismiss that follows a successful change still
            // reports 2.
            if (adapter.getAddedSets().size() > 0 || adapter.getRemovedSets().size() > 0) {
                VideoReporter.reportFavDialogDismiss((int) avid, 2);
            } else {
                VideoReporter.reportFavDialogDismiss((int) avid, 1);
            }
            // Clearing adapter turns both callbacks' isCancel true. A second dismiss call skips
            // this block and the reporting.
            adapter.itemClickListener = null;
            adapter = null;
        }
        PinnedBottomSheetBehavior behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setBottomSheetCallback(null);
            behavior.removePinnedView(bottomBar);
        }
        super.dismiss();
    }

    /**
     * Returns null when content_layout is not found, for example when dismiss runs before
     * setContentView, or when it does not use this behavior.
     */
    private PinnedBottomSheetBehavior getBottomSheetBehavior() {
        View content = findViewById(AppResources.AppId.content_layout);
        if (content != null) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
                if (behavior instanceof PinnedBottomSheetBehavior) {
                    return (PinnedBottomSheetBehavior) behavior;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.AppId.new_folder) {
            if (this.fragment != null) {
                // Going through the fragment when one was given lets it receive the result for
                // requestCode.
                Router.getGlobal().withFragment(this.fragment).withRequestCode(requestCode).open("activity://playset/box/create");
            } else {
                Router.getGlobal().withContext(this.context).withRequestCode(requestCode).open("activity://playset/box/create");
            }
            PlaylistTracker.clickCollectionPopupShow();
        } else if (id == AppResources.AppId.bottom_bar) {
            submit();
        } else if (id == AppResources.AppId.shadow) {
            dismiss();
        } else {
            Object tag = view.getTag();
            // Row views carry their checkbox as a tag, set in onBindViewHolder. Toggling it fires
            // the checkbox's change listener, which stores the new state.
            if (tag instanceof TintCheckBox) {
                TintCheckBox checkBox = (TintCheckBox) tag;
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    /**
     * Reports the checked count and selection, then sends only the differences. Example: added ids
     * 12 and 34 become "12,34". A side with no changes stays null, and with no changes on either
     * side the dialog just closes without a request.
     */
    private void submit() {
        if (adapter != null) {
            VideoReporter.reportFavSubmit((int) avid, adapter.countChecked());
            reportSelection();
            List<PlaySet> added = adapter.getAddedSets();
            String addSets = null;
            if (added.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<PlaySet> iterator = added.iterator();
                if (iterator.hasNext()) {
                    stringBuilder.append(iterator.next().id);
                    while (iterator.hasNext()) {
                        stringBuilder.append(",").append(iterator.next().id);
                    }
                }
                addSets = stringBuilder.toString();
            }
            List<PlaySet> removed = adapter.getRemovedSets();
            String removeSets = null;
            if (removed.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<PlaySet> iterator = removed.iterator();
                if (iterator.hasNext()) {
                    stringBuilder.append(iterator.next().id);
                    while (iterator.hasNext()) {
                        stringBuilder.append(",").append(iterator.next().id);
                    }
                }
                removeSets = stringBuilder.toString();
            }
            if (TextUtils.isEmpty(addSets) && TextUtils.isEmpty(removeSets)) {
                dismiss();
            } else {
                String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
                PlaySetApi.favoriteVideo(accessKey, avid, addSets, removeSets, favCallback);
            }
        }
    }

    /**
     * The second figure leaves out the default set. Example: the default set plus two others
     * checked reports true and 2.
     */
    private void reportSelection() {
        if (adapter != null) {
            boolean hasDefaultChecked = adapter.hasDefaultChecked();
            PlaylistTracker.reportCollectionPopup(hasDefaultChecked, adapter.countChecked() - (hasDefaultChecked ? 1 : 0));
        }
    }

    /**
     * checkStates is keyed by set id and survives setData, so choices made before a reload are
     * kept. pinnedSets also lives for the adapter's whole life.
     */
    private static class FavBoxAdapter extends android.support.v7.widget.RecyclerView.Adapter<FavBoxHolder> {

        View.OnClickListener itemClickListener;
        private List<PlaySet> playSets;
        private List<PlaySet> pinnedSets = new ArrayList<>();
        private LongSparseArray2<Boolean> checkStates = new LongSparseArray2<>();

        @Override
        public FavBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FavBoxHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(final FavBoxHolder holder, int position) {
            PlaySet item = playSets.get(position);
            holder.itemView.setOnClickListener(itemClickListener);
            String title = item.title;
            // Titles longer than 15 characters are cut to 14 plus an ellipsis. Example: a
            // 20-character title shows its first 14 characters followed by "…".
            if (title.length() > 15) {
                title = title.substring(0, 14) + "…";
            }
            holder.titleView.setText(title);
            holder.descView.setText(item.isPublic() ? AppResources.StringRes2.fav_box_public : AppResources.StringRes2.fav_box_private);
            holder.countView.setText(String.format(AppHolder.getApplication().getString(AppResources.StringRes2.fav_box_video_count), item.count));
            // The old listener is removed first so that setChecked on a recycled holder does not
            // write this row's state under the id of the row it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            // setData stores a state for every listed id, so this unboxing has a value for each
            // row.
            holder.checkBox.setChecked(checkStates.get(item.id));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The id is looked up from the holder's current adapter position, not the
                    // position captured at bind time.
                    checkStates.put(getPlaySetId(holder.getAdapterPosition()), isChecked);
                }
            });
            holder.itemView.setTag(holder.checkBox);
        }

        @Override
        public int getItemCount() {
            return playSets == null ? 0 : playSets.size();
        }

        private long getPlaySetId(int position) {
            return playSets.get(position).id;
        }

        /**
         * The list is copied. An empty list gets one placeholder set with a fixed title. A stored
         * state is overwritten only when it is missing or the set already holds the video.
         * Example: an unchecked set that holds the video becomes checked again on reload, while a
         * checked set without the video keeps its check.
         */
        void setData(FavBoxDialog dialog, List<PlaySet> playSets) {
            this.playSets = new ArrayList<>(playSets);

            if (this.playSets.isEmpty()) {
                PlaySet item = new PlaySet();
                item.title = "默认播单";
                this.playSets.add(item);
            }
            for (PlaySet set : this.playSets) {
                if (checkStates.get(set.id) == null || set.hasCurrentVideo()) {
                    checkStates.put(set.id, set.hasCurrentVideo());
                }
            }
            // When there is only one set and the dialog was not opened as selected, that set is
            // pre-checked.
            if (this.playSets.size() == 1 && !dialog.isSelected()) {
                checkStates.put(getPlaySetId(0), true);
            }
        }

        void checkPosition(int position) {
            checkStates.put(getPlaySetId(position), true);
            notifyDataSetChanged();
        }

        List<PlaySet> getPlaySets() {
            return playSets;
        }

        /**
         * selected becomes true if any stored state is true, including states for ids no longer
         * listed.
         */
        void refreshSelection(FavBoxDialog dialog) {
            dialog.selected = false;
            int checkCount = checkStates.size();
            for (int i = 0; i < checkCount; i++) {
                Boolean checked = checkStates.valueAt(i);
                if (checked != null && checked) {
                    dialog.selected = true;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public List<PlaySet> getAddedSets() {
            List<PlaySet> added = new ArrayList<>();
            if (playSets != null) {
                for (int i = 0; i < playSets.size(); i++) {
                    PlaySet set = playSets.get(i);
                    boolean checked = checkStates.get(set.id);
                    // A set counts as added when it is checked but does not yet hold the video.
                    // Example: checked and hasCurrentVideo false is added; checked and true is
                    // unchanged.
                    if (set.hasCurrentVideo() != checked && checked) {
                        added.add(set);
                    }
                }
            }
            return added;
        }

        public List<PlaySet> getRemovedSets() {
            List<PlaySet> removed = new ArrayList<>();
            if (playSets != null) {
                for (int i = 0; i < playSets.size(); i++) {
                    PlaySet set = playSets.get(i);
                    boolean checked = checkStates.get(set.id);
                    // A set counts as removed when it holds the video but is now unchecked.
                    if (set.hasCurrentVideo() != checked && !checked) {
                        removed.add(set);
                    }
                }
            }
            return removed;
        }

        /**
         * Counts every stored state, including those for sets no longer in playSets.
         */
        public int countChecked() {
            if (checkStates == null || checkStates.size() == 0) {
                return 0;
            }
            int checkedCount = 0;
            for (int i = 0; i < checkStates.size(); i++) {
                long key = checkStates.keyAt(i);
                boolean isChecked = checkStates.get(key);
                if (isChecked) {
                    checkedCount++;
                }
            }
            return checkedCount;
        }

        /**
         * True only when a listed set marked as default has a stored state that is checked.
         */
        public boolean hasDefaultChecked() {
            if (playSets == null || checkStates == null || checkStates.size() == 0) {
                return false;
            }
            for (PlaySet set : playSets) {
                if (set != null && set.isDefault()) {
                    Boolean checked = checkStates.get(set.id);
                    if (checked != null && checked) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static class FavBoxHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        TextView titleView;
        TextView descView;
        TextView countView;
        TintCheckBox checkBox;

        public static FavBoxHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_app_list_item_video_fav_box, parent, false);
            return new FavBoxHolder(itemView);
        }

        /**
         * The row's views are looked up once here and reused on every bind.
         */
        FavBoxHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AppResources.AppId.title);
            descView = (TextView) itemView.findViewById(AppResources.AppId.text);
            countView = (TextView) itemView.findViewById(AppResources.AppId.video_count);
            checkBox = (TintCheckBox) itemView.findViewById(AppResources.AppId.favoured);
        }
    }
}
