/*
 * Shows the signed-in user's fan medals in a pull-to-refresh list and lets them wear, take off or
 * delete medals. Loads start from onActivityCreated, onRefresh and sign-in events, and each fills
 * the MedalAdapter and sets the title to a count and maximum. Wear and cancel go through
 * LiveApiClient and then update the adapter, store the worn medal in settings and set an OK result
 * on the host activity. The edit menu item switches the adapter into a selection mode in which the
 * bottom bar, select-all box and delete button act on the adapter's selected rows. Several flags
 * (isOperating, wornMedalDeleted, pendingMenuVisible) carry state between UI callbacks and the
 * asynchronous request callbacks.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.R;
import app.player.LiveRoomRoutes;
import app.player.ToastUtils;
import app.player.ToolbarThemeHelper;
import app.player.LiveLog;

import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMyMedals;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.ui.SwipeRefreshFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;

import java.io.IOException;
import java.util.List;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

/**
 * Acts as click listener for its own bottom-bar views, as MedalAdapter's action listener for
 * per-row buttons, and as account listener for sign-in and sign-out topics.
 */
public class LiveMyMedalFragment extends SwipeRefreshFragment implements View.OnClickListener, MedalAdapter.MedalActionListener, AccountListener {

    /**
     * The tag string differs from the class name; every log call in the class uses it.
     */
    private static final String TAG = "LiveMedalFragmentV2";

    /**
     * Set in onCreate, so every request method assumes onCreate has already run.
     */
    private LiveApiClient medalService;

    private MedalAdapter adapter;

    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after the first load returns;
     * pendingMenuVisible holds the visibility decided in that gap, and null means nothing is
     * pending.
     */
    private MenuItem editMenuItem;
    private Boolean pendingMenuVisible = null;

    private boolean isEditMode = false;

    /**
     * Last non-null load response, null until one arrives; deleteMedals2 reads its maximum for the
     * title.
     */
    private NorraRiaMyMedals myMedals = null;

    protected LoadingImageView loadingView;

    /**
     * Blocks a second wear or cancel request while one is running; both success and error paths
     * clear it, so a tap during a request is ignored rather than queued.
     */
    private boolean isOperating = false;

    /**
     * When true at the moment a delete succeeds, the stored worn medal is cleared as well.
     */
    private boolean wornMedalDeleted = false;

    /**
     * Shared by wear, cancel and delete; each call replaces it, and it is dismissed in onSuccess
     * or in handleError.
     */
    private TintProgressDialog progressDialog;

    private TextView deleteButton;
    private FrameLayout bottomButtonLayout;
    private CheckBox allSelectCheckBox;
    private FrameLayout allSelectLayout;

    /**
     * Lets a sign-in event reload only once onViewCreated has built the adapter.
     */
    private boolean viewCreated;

    private LinearLayout emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provisional title; a successful load replaces it with the count and maximum.
        getActivity().setTitle(getString(R.string.live_center_my_medal));
        setHasOptionsMenu(true);
        medalService = LiveApiClient.getInstance();
        LiveLog.logDebug(TAG, () -> "onCreate, saveInstance is null:" + (savedInstanceState == null));
    }

    @Override
    public final View createContentView(LayoutInflater inflater, @Nullable SwipeRefreshLayout swipeRefreshLayout, @Nullable Bundle savedInstanceState) {
        LiveLog.logDebug(TAG, () -> "onCreateView(), saveInstance is null:" + (savedInstanceState == null));
        View rootView = inflater.inflate(R.layout.bili_app_fragment_live_medal, swipeRefreshLayout, false);
        // The loading view sits directly in the swipe layout, over the inflated content, centered.
        addLoadingView(swipeRefreshLayout);
        deleteButton = (TextView) rootView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        allSelectCheckBox = (CheckBox) rootView.findViewById(R.id.check);
        allSelectLayout = (FrameLayout) rootView.findViewById(R.id.all_select);
        allSelectLayout.setOnClickListener(this);
        bottomButtonLayout = (FrameLayout) rootView.findViewById(R.id.bottom_button);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.empty_view_qaq);
        emptyTextView.setText(buildHintText(emptyTextView));
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    public final void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Rows are handed back to the recycled-view pool when the RecyclerView is detached from
        // its window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MedalAdapter(getContext());
        adapter.setOnMedalActionListener(this);
        recyclerView.setAdapter(adapter);
        viewCreated = true;
        LiveLog.logDebug(TAG, () -> "onViewCreated(), savedInstance:" + (savedInstanceState == null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so a cancelled result for request 1000 closes the host
        // activity.
        if (requestCode == 1000 && resultCode == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        LiveLog.logInfo(TAG, () -> "onActivityResult, requestCode" + " " + requestCode + ",resultCode" + resultCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter already exists here because onViewCreated runs before onActivityCreated.
        loadMedals2();
        LiveLog.logDebug(TAG, () -> "onActivityCreated()");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadMedals2();
        LiveLog.logDebug(TAG, () -> "onRefresh()");
    }

    @Override
    public void onChange(Topic topic) {
        // Sign-in reloads only when the list exists; sign-out only starts the spinner and leaves
        // the current rows in place.
        if (topic == Topic.SIGN_IN) {
            if (viewCreated) {
                loadMedals2();
            }
        } else if (topic == Topic.SIGN_OUT) {
            showLoading();
        }
        LiveLog.logDebug(TAG, () -> "onChange(), topic:" + topic);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveLog.logDebug(TAG, () -> "onDestroy()");
    }

    private void addLoadingView(ViewGroup swipeRefreshLayout) {
        // For any other parent no loading view is created and loadingView stays null, which is why
        // showLoading and hideLoading check it.
        if (swipeRefreshLayout instanceof FrameLayout) {
            loadingView = new LoadingImageView(swipeRefreshLayout.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParams);
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.addView(loadingView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.live_medal_edit_menu, menu);

        // The edit entry must be the first item of the inflated menu resource.
        editMenuItem = menu.getItem(0);
        // Applies a visibility decided by a load that finished before the menu existed, then
        // clears it so it is applied once.
        if (pendingMenuVisible != null) {
            editMenuItem.setVisible(pendingMenuVisible);
            pendingMenuVisible = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.medal_edit) {
            toggleEditMode();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void toggleEditMode() {
        if (isEditMode) {
            setEditMode(false);
            adapter.exitEditMode();
        } else {
            setEditMode(true);
            adapter.enterEditMode();
        }
        LiveLog.logDebug(TAG, () -> "editButton clicked, isEditMode:" + isEditMode);
    }

    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // The title reads complete in edit mode and edit otherwise, and is re-tinted to match the
        // toolbar.
        editMenuItem.setTitle(editMode ? R.string.toolsbar_complete : R.string.toolsbar_edit);
        ToolbarThemeHelper.tintMenuItemTitle(getContext(), ((BaseToolbarActivity) getActivity()).getToolbar(), editMenuItem);
        // Delete starts disabled on every mode switch, because no row is selected yet.
        deleteButton.setEnabled(false);
        bottomButtonLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

        if (editMode) {
            adapter.enterEditMode();
        } else {
            adapter.exitEditMode();
        }
        LiveLog.logDebug(TAG, () -> "updateUiOnEditMode()");
    }

    private void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    private void updateDeleteButton() {
        if (adapter.getSelectedCount() != 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    private void updateAllSelectCheckBox() {
        if (adapter.isAllSelected()) {
            allSelectCheckBox.setChecked(true);
        } else {
            // Unchecks only when the box is checked, leaving an already unchecked box untouched.
            if (allSelectCheckBox.isChecked()) {
                allSelectCheckBox.setChecked(false);
            }
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            // isShown also covers ancestors' visibility; startLoading runs either way.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
        // Hiding the loading view also hides the empty view, so a load that returns medals shows
        // only the list.
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        if (loadingView != null && loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void loadMedals2() {
        LiveLog.logInfo(TAG, () -> "loadMedals() started");
        Context context = getContext();
        // No request is made without a context or a signed-in account, and the screen is left as
        // it is.
        if (context != null && BiliAccount.getInstance(context).isLoggedIn()) {
            showRefresh();
            medalService.getMyMedals(BiliAccount.getInstance(context).getMid(), new ApiCallback<NorraRiaMyMedals>() {
                @Override
                public boolean isCancel() {
                    // Treated as cancelled once the activity is gone or the adapter was never
                    // created, since onSuccess and onError both use it.
                    return activityDie() || adapter == null;
                }

                @Override
                public void onSuccess(@Nullable NorraRiaMyMedals response) {
                    hideRefreshDelayed();
                    hideLoading();
                    if (response != null) {
                        // A non-null response is expected to have a non-null list. An empty list
                        // clears the adapter, hides the edit item and shows the empty view.
                        boolean hasMedals = response.getList().size() != 0;
                        // If the menu is not built yet, the value is parked in pendingMenuVisible
                        // for onCreateOptionsMenu.
                        if (editMenuItem != null) {
                            editMenuItem.setVisible(hasMedals);
                        } else {
                            pendingMenuVisible = hasMedals;
                        }
                        adapter.setMedals(response.getList());
                        if (!hasMedals) {
                            showEmpty();
                        }
                        myMedals = response;
                        // Title is filled with the response's count and maximum, e.g. 3 and 20
                        // give the count string for 3 of 20.
                        getActivity().setTitle(getString(R.string.live_center_my_medal_count, response.getCount(), response.getMax()));
                    }
                    LiveLog.logInfo(TAG, () -> "loadMedals() returned, response is null?:" + (response == null));
                }

                @Override
                public void onError(Throwable t) {
                    hideRefreshDelayed();
                    // On failure the current rows stay; with no rows, the loading view stays up as
                    // a placeholder.
                    if (adapter.getItemCount() > 0) {
                        hideLoading();
                    } else {
                        showLoading();
                    }
                    LiveLog.logError(TAG, t, () -> "loadMedals error");
                }
            });
        }
    }

    private void wearMedal(final NorraRiaMyMedals.NorraRiaMedalBean bean) {
        LiveLog.logInfo(TAG, () -> "wearMedals() start, isOperating:" + isOperating + ",medalId:" + bean.getMedalId());
        // Guarded by isOperating; e.g. a second tap while the wear dialog is up does nothing.
        if (!isOperating) {
            isOperating = true;
            progressDialog = TintProgressDialog.show(getActivity(), null, getString(R.string.wear_medaling), true, false);
            medalService.wearMedal(bean.getMedalId(), new ApiCallback<List<Void>>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onSuccess(@Nullable List<Void> response) {
                    EventReporter.report(new LiveClickEventTask.Builder()
                            .setEventId("live_wearmedal_click")
                            .build());
                    progressDialog.dismiss();
                    // The adapter marks the medal worn only after the server confirms, so a failed
                    // request leaves the row unchanged.
                    adapter.wearMedal(bean);
                    isOperating = false;
                    // Saves the new medal and sets the activity result so the caller sees the
                    // change.
                    updateMedalPreference(bean);
                    LiveLog.logInfo(TAG, () -> "wearMedals() returned,medalId:" + bean.getMedalId());
                }

                @Override
                public void onError(Throwable t) {
                    // handleError also dismisses the progress dialog opened above.
                    handleError(t);
                    isOperating = false;
                    LiveLog.logError(TAG, t, () -> "wearMedals error");
                }
            });
        }
    }

    private void cancelMedal2(final NorraRiaMyMedals.NorraRiaMedalBean bean) {
        LiveLog.logInfo(TAG, () -> "cancelMedal() start, isOperating:" + isOperating);
        if (!isOperating) {
            isOperating = true;
            progressDialog = TintProgressDialog.show(getActivity(), null, getString(R.string.cancel_medaling), true, false);
            // The request carries no medal id; bean is used only to update the matching row
            // locally.
            medalService.cancelMedal(new ApiCallback<List<Void>>() {
                @Override
                public boolean isCancel() {
                    return activityDie();
                }

                @Override
                public void onSuccess(@Nullable List<Void> response) {
                    EventReporter.report(new LiveClickEventTask.Builder()
                            .setEventId("live_removemedal_click")
                            .build());
                    progressDialog.dismiss();
                    adapter.unwearMedal(bean);
                    isOperating = false;
                    // Null clears the stored medal and sets a result with no medal extra.
                    updateMedalPreference(null);
                    LiveLog.logInfo(TAG, () -> "cancelMedal() returned");
                }

                @Override
                public void onError(Throwable t) {
                    handleError(t);
                    isOperating = false;
                    LiveLog.logError(TAG, t, () -> "cancelMedal() error");
                }
            });
        }
    }

    /**
     * Unlike wear and cancel, there is no isOperating guard; the ids are read from the adapter's
     * selection at call time.
     */
    private void deleteMedals2() {
        LiveLog.logInfo(TAG, () -> "deleteMedals() started, delete ids:" + adapter.getSelectedIds());
        progressDialog = TintProgressDialog.show(getActivity(), null, getString(R.string.delete_medaling), true, false);
        medalService.deleteMedals(adapter.getSelectedIds(), new ApiCallback<List<Void>>() {
            @Override
            public boolean isCancel() {
                return activityDie();
            }

            @Override
            public void onSuccess(@Nullable List<Void> response) {
                progressDialog.dismiss();
                ToastUtils.showShort(getActivity(), R.string.operate_success);
                // Rows are removed locally only after the server reports success.
                adapter.deleteSelected();//delete medals from data sets;
                if (wornMedalDeleted) {
                    updateMedalPreference(null);
                }

                // When nothing remains, the screen leaves edit mode, shows the empty view and
                // hides the edit item.
                if (adapter.getItemCount() == 0) {
                    setEditMode(false);
                    adapter.exitEditMode();
                    showEmpty();
                    editMenuItem.setVisible(false);
                }
                int medalNum = adapter.getItemCount() - 1;
                medalNum = medalNum < 0 ? 0 : medalNum;
                final int finalMedalNum = medalNum;
                // The maximum comes from myMedals, the last load's response.
                getActivity().setTitle(getString(R.string.live_center_my_medal_count, finalMedalNum, myMedals.getMax()));
                LiveLog.logInfo(TAG, () -> "deleteMedals() returned");
            }

            @Override
            public void onError(Throwable t) {
                handleError(t);
                LiveLog.logError(TAG, t, () -> "deleteMedals() error");
            }
        });
    }

    /**
     * Persists the worn medal and reports it to the calling activity; null means no medal is worn.
     */
    private void updateMedalPreference(@Nullable NorraRiaMyMedals.NorraRiaMedalBean medal) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            if (medal != null) {
                // The bean's name, level, color and target id (parsed by LiveTextFormatter) become
                // a NorraRiaUserSeed.Medal, stored in the intent and as its string form in
                // settings.
                NorraRiaUserSeed.Medal medalWorn = new NorraRiaUserSeed.Medal(medal.getMedalName(), medal.getMedalLevel(), medal.getMedalColor(), LiveTextFormatter.parseTargetId(medal.getTargetId()));
                intent.putExtra("bundle_medal_data", medalWorn);
                LiveSettingsUtils.setMedal(activity, medalWorn.toString());
                LiveLog.logInfo(TAG, () -> "updateMedalPreference, medalId:" + medal.getMedalId());
            } else {
                LiveSettingsUtils.setMedal(activity, null);
                LiveLog.logInfo(TAG, () -> "updateMedalPreference, medal is null");
            }
            // RESULT_OK is set in both branches, so the caller is told to refresh whether a medal
            // was set or cleared.
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    private void handleError(Throwable t) {
        // API errors show the server's message, IO errors a network message, and anything else a
        // generic failure text.
        if (t instanceof BiliApiException) {
            ToastUtils.showLong(getActivity(), t.getMessage());
        } else if (t instanceof IOException) {
            ToastUtils.showShort(getActivity(), R.string.network_unavailable);
        } else {
            ToastUtils.showShort(getActivity(), R.string.operate_faild);
        }
        // Dismisses the shared dialog, so callers must have shown one first; wear, cancel and
        // delete all do.
        progressDialog.dismiss();
    }

    private void showDeleteDialog() {
        // Deletion runs only from the positive button; the negative button just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.live_medal_confirm_delete)
                .setMessage(R.string.delete_medals_tips)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.live_sure, (dialog, which) -> {
                    dialog.dismiss();
                    deleteMedals2();
                })
                .create()
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMedalClick(View wearMedalButton) {
        // The adapter stores the medal bean as the button's tag; a wear status of 1 means worn and
        // triggers cancel, any other value triggers wear.
        Object object = wearMedalButton.getTag();
        if (object != null && object instanceof NorraRiaMyMedals.NorraRiaMedalBean) {
            NorraRiaMyMedals.NorraRiaMedalBean medal = ((NorraRiaMyMedals.NorraRiaMedalBean) object);
            if (medal.getWearStatus() != 1) {
                wearMedal(medal);
                LiveLog.logDebug(TAG, () -> "wearMedal button clicked");
            } else {
                cancelMedal2(medal);
                LiveLog.logDebug(TAG, () -> "cancelMedal button clicked");
            }
        }
    }

    @Override
    public void onMedalRemoved(View deleteButton) {
        // Here the tag holds the row position, read through toString and Integer.valueOf, so a
        // non-numeric tag throws NumberFormatException.
        Object object = deleteButton.getTag();
        if (object != null) {
            int position = Integer.valueOf(object.toString());
            NorraRiaMyMedals.NorraRiaMedalBean medal = adapter.getMedal(position);
            if (medal.getWearStatus() == 1) {
                wornMedalDeleted = medal.isChecked();
            }
            // After the selection changes, the delete button and the select-all box are both
            // brought in line with the adapter.
            adapter.toggleSelection(position);
            updateDeleteButton();
            updateAllSelectCheckBox();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == allSelectLayout) {
            // Decides from the adapter, not the checkbox; e.g. with 3 of 5 rows selected,
            // isAllSelected is false, so all 5 become checked, delete is enabled and
            // wornMedalDeleted becomes true.
            boolean isAllSelect = adapter.isAllSelected();
            allSelectCheckBox.setChecked(!isAllSelect);
            setDeleteEnabled(!isAllSelect);
            adapter.setAllChecked(!isAllSelect);
            wornMedalDeleted = !isAllSelect;
            LiveLog.logDebug(TAG, () -> "updateAllSelectUI clicked, isAllSelect:" + isAllSelect);
        } else if (view == deleteButton) {
            LiveLog.logDebug(TAG, () -> "showDeleteDialog clicked");
            showDeleteDialog();
        }
    }

    /**
     * Builds the empty-state hint so that its whole text is one link that opens the fan medal page
     * in the app.
     */
    private SpannableStringBuilder buildHintText(View view) {
        Context context = view.getContext();
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LiveRoomRoutes.openUriInApp(context, "https://live.example/p/html/live-app-fansmedal/index.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the link color is set and super is not called, so the underline comes from
                // the separate UnderlineSpan below.
                ds.setColor(ds.linkColor);

            }
        };
        SpannableStringBuilder s = new SpannableStringBuilder(context.getString(R.string.hint_qaq));
        int length = s.length();
        s.setSpan(link, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the same range as the link.
        s.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }
}
