/*
 * Shows the user's wishes in a bottom-anchored dialog fragment and lets them finish a wish, delete
 * one, or leave to add a new one. onViewCreated styles the window, initViews wires the horizontal
 * list, its adapter and the click handlers, and loadWishes then fetches the list and fills the
 * adapter. Picking an item in the adapter calls onWishSelected, which stores the wish and sets the
 * action label, and the label alone decides whether a click finishes or deletes that wish. Wish
 * counts and the limit go to the StreamStateListener, and onDismiss tells it onStart after an add
 * click or onStop otherwise. Outside code can patch the list through insertWish,
 * removeWishFromList and replaceWish.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.bilibililive.api.entity.NorraRiaWish;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.ui.livestreaming.view.ClipLoadingView;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.EmptyRecyclerView;

public class WishListDialog extends DialogFragment implements View.OnClickListener,
        WishAdapter.OnWishSelectedListener {

    /**
     * Gets count and limit updates plus the onStart/onStop choice on dismissal; it may be null, so
     * every use is guarded.
     */
    private StreamStateListener callback;

    private WishAdapter wishAdapter;

    private EmptyRecyclerView wishList;
    private FrameLayout addWishLayout;
    private TextView actionText;
    private TextView wishText;
    /**
     * Lives inside the load_view container, which is also the list's empty view, so the loading,
     * empty and error states share that space.
     */
    private ClipLoadingView loadingView;

    /**
     * Set only by onWishSelected and read when the action label is clicked; it may be null.
     */
    private NorraRiaWish.Wish selectedWish;

    /**
     * Set by onAddClicked just before dismissing, then read and reset by onDismiss to choose
     * between onStart and onStop.
     */
    private boolean wishAdded;
    /**
     * Cap checked by onAddClicked; it starts at 5 and takes the server's mUserWishLimit once a
     * list loads.
     */
    private int maxWishes = 5;
    /**
     * Limit passed to the callback with each count; it gets the same server value as maxWishes.
     */
    private int userWishLimit = 5;

    public static WishListDialog newInstance() {
        Bundle args = new Bundle();
        WishListDialog fragment = new WishListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the view to the dialog itself.
        return inflater.inflate(R.layout.fragment_wish_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drops the title, makes the window background transparent and sets the pop animation, so
        // only the inflated layout shows.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            window.getAttributes().windowAnimations = R.style.LiveStreaming_Animation_PopPannel;
        }
        initViews(view);
        // Must run after initViews, because the request uses loadingView right away and its
        // callback fills wishAdapter.
        loadWishes();
    }

    private void initViews(View view) {
        wishList = (EmptyRecyclerView) view.findViewById(R.id.rv_wish);
        addWishLayout = (FrameLayout) view.findViewById(R.id.fl_wish_add);
        actionText = (TextView) view.findViewById(R.id.tv_act);
        wishText = (TextView) view.findViewById(R.id.tv_wish);
        FrameLayout loadingContainerView = (FrameLayout) view.findViewById(R.id.load_view);
        loadingView = ClipLoadingView.attachTo(loadingContainerView);

        actionText.setOnClickListener(this);
        addWishLayout.setOnClickListener(this);

        wishAdapter = new WishAdapter();
        wishList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        wishList.setAdapter(wishAdapter);
        // Registers the loading container as the empty view, so its state messages stand in for
        // the list when there are no items.
        wishList.setEmptyView(loadingContainerView);
        wishAdapter.setSelectionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom dialog class so that back presses go through the fragment's dismiss.
        return new BackPressDialog(getActivity(), getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            // Runs on each start: no dimming behind, full width, a fixed height from resources,
            // pinned to the bottom.
            window.setDimAmount(.0f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.wish_list_dialog_height));
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addWishLayout) {
            onAddClicked();
        } else if (v == actionText) {
            onActionClicked();
        }
    }

    private void onActionClicked() {
        // The mode lives in the label text set by onWishSelected: the "done" string finishes the
        // selected wish, and any other text opens the delete confirmation.
        String text = actionText.getText().toString();

        if (getResources().getString(R.string.done).equals(text)) {
            achieveWish(selectedWish);
        } else {
            confirmDelete(selectedWish);
        }
    }

    private void confirmDelete(final NorraRiaWish.Wish wish) {
        // Checks the field, while the report and the API call use the parameter; from
        // onActionClicked both are the same object.
        if (null == selectedWish) {
            return;
        }

        LiveReportHelper.reportEvent(new EventReportTask.EventReportTaskBuilder()
                .setFirstArg("delete_wish_click")
                .setSecondArg("popup_selected_wish")
                .setThirdArg(String.valueOf(wish.mId))
                .build());

        // The message depends on the audit status: status 2 uses a different string resource from
        // every other status.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bili_delete_dialog_title)
                .setMessage(selectedWish.mAuditStatus == 2
                        ? R.string.live_streaming_empty_string : R.string.bili_delete_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LiveReportHelper.reportEvent(new EventReportTask.EventReportTaskBuilder()
                                .setFirstArg("sure_delete_wish")
                                .setSecondArg("popup_delete_sure")
                                .setThirdArg(String.valueOf(wish.mId))
                                .build());

                        // The delete request goes out only from the positive button; on success
                        // the list and the callback are updated, and on error the server message
                        // is shown as a toast.
                        LiveStreamApi.getInstance().deleteMyWish(wish.mId, new ApiCallback<Object>() {
                            @Override
                            public void onSuccess(@Nullable Object result) {
                                onWishRemoved(wish);
                                ToastHelper.showShort(getActivity(), R.string.live_streaming_wish_delete_success);
                            }

                            @Override
                            public void onError(Throwable error) {
                                ToastHelper.showShort(getActivity(), error.getMessage());
                            }
                        });
                    }
                }).create().show();
    }

    /**
     * Reports the click and then asks the server to finish the wish; success goes through the same
     * onWishRemoved path as a delete.
     */
    private void achieveWish(final NorraRiaWish.Wish wish) {
        LiveReportHelper.reportEvent(new EventReportTask.EventReportTaskBuilder()
                .setFirstArg("achieve_wish_click")
                .setSecondArg("popup_selected_wish")
                .setThirdArg(String.valueOf(wish.mId))
                .build());

        LiveStreamApi.getInstance().finishMyWish(wish.mId,
                new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        onWishRemoved(wish);
                        ToastHelper.showShort(getActivity(), R.string.live_streaming_wish_finish);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ToastHelper.showShort(getActivity(), error.getMessage());
                    }
                });
    }

    /**
     * Hides the action label because the removed wish was the selection, then reports the
     * adapter's new count; for example 3 wishes with limit 5 become (2, 5).
     */
    private void onWishRemoved(NorraRiaWish.Wish wish) {
        actionText.setVisibility(View.GONE);
        wishAdapter.removeWish(wish.mId);
        if (null != callback) {
            callback.onStateChanged(wishAdapter.getItemCount(), userWishLimit);
        }
    }

    private void onAddClicked() {
        // Blocks adding once the list is full: with maxWishes 5, 5 items show the limit toast and
        // keep the dialog open, while 4 items go on. A null adapter skips the check.
        if (null != wishAdapter && wishAdapter.getItemCount() >= maxWishes) {
            ToastHelper.showShort(getActivity(), R.string.live_streaming_wish_num_limit);
            return;
        }

        // The flag must be set before dismissing, because onDismiss reads it to call onStart
        // instead of onStop.
        wishAdded = true;
        dismissAllowingStateLoss();

        LiveReportHelper.reportEvent(new EventReportTask.EventReportTaskBuilder()
                .setFirstArg("add_wish_click")
                .setSecondArg("popup_wish_show")
                .build());
    }

    private void loadWishes() {
        // The loading state stays in the empty-view container until the response arrives.
        loadingView.showLoading();
        LiveStreamApi.getInstance().fetchMyWishBottleList(new ApiCallback<NorraRiaWish>() {
            @Override
            public void onSuccess(@Nullable NorraRiaWish norraRiaWish) {
                onWishesLoaded(norraRiaWish);
            }

            @Override
            public void onError(Throwable error) {
                // On failure the adapter stays empty and the container switches to its error
                // state.
                loadingView.showError(88, 88);
                ToastHelper.showShort(getActivity(), error.getMessage());

            }

            public void onWishesLoaded(@Nullable NorraRiaWish norraRiaWish) {
                // Every successful response first puts the container into the empty state; whether
                // it is seen then depends on the adapter holding items.
                showEmptyView();
                // A null result or null list leaves the adapter and both limits unchanged.
                if (null != norraRiaWish && null != norraRiaWish.mList) {
                    maxWishes = norraRiaWish.mUserWishLimit;
                    wishAdapter.setWishes(norraRiaWish.mList);
                    userWishLimit = norraRiaWish.mUserWishLimit;
                    if (null != callback) {
                        // Reports the size of the loaded list together with the server limit.
                        callback.onStateChanged(norraRiaWish.mList.size(), userWishLimit);
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        loadingView.hideAll();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showImage(R.drawable.ic_empty_cute_girl_box, 88, 88);
        loadingView.setMessage(R.string.live_wish_empty);
    }

    @Override
    public void onWishSelected(NorraRiaWish.Wish wish) {
        this.selectedWish = wish;
        if (null == wish) {
            actionText.setVisibility(View.GONE);
        } else if (wish.mAuditStatus == 2) {
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(R.string.live_wish_delete);
        } else if (wish.mAuditStatus == 1) {
            actionText.setVisibility(View.VISIBLE);
            if (wish.mWishLimit <= wish.mWishProgress) {
                actionText.setText(R.string.done);
            } else {
                actionText.setText(R.string.live_wish_delete);
            }
        } else {
            actionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (wishAdded && null != callback) {
            wishAdded = false;
            callback.onStart();
        } else if (null != callback) {
            callback.onStop();
        }
    }

    public void setCallback(StreamStateListener callback) {
        this.callback = callback;
    }

    /**
     * Dialog that turns back presses into a dismiss of the owning fragment rather than the default
     * cancel.
     */
    class BackPressDialog extends Dialog {

        public BackPressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onBackPressed() {
            WishListDialog.this.dismiss();
        }

    }

    /**
     * Called from outside the fragment; the null checks cover calls made before initViews has run.
     * It also hides the action label, since the selected item's state may have changed.
     */
    public void insertWish(NorraRiaWish.Wish wish) {
        if (null != wishAdapter) {
            wishAdapter.updateWishStatus(wish);
        }
        if (null != actionText) {
            actionText.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike onWishRemoved, this leaves the action label and the callback untouched.
     */
    public void removeWishFromList(NorraRiaWish.Wish wish) {
        if (null != wishAdapter) {
            wishAdapter.removeWish(wish.mId);
        }
    }

    /**
     * Pushes a progress update into the adapter and hides the action label, which the change may
     * have made stale.
     */
    public void replaceWish(NorraRiaWish.Wish wish) {
        if (null != wishAdapter) {
            wishAdapter.updateWishProgress(wish);
        }
        if (null != actionText) {
            actionText.setVisibility(View.GONE);
        }
    }


}
