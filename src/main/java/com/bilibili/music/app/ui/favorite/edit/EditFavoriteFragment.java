/*
 * Lets the user rename one favorite folder, make it public or not, or delete it, and sends each
 * change to the favorite repository. EditFavorFolderPager fills the four folder fields before the
 * view exists, and onViewCreated copies them into the name input and public switch. The done menu
 * item and the keyboard's done key both go through save to updateFavorite, which sends a request
 * only when something changed and counts it in pendingRequests. Deleting goes from the delete box
 * through a confirmation dialog. Request results are observed on the main thread and held in one
 * CompositeSubscription that onDestroyView clears.
 */
package com.bilibili.music.app.ui.favorite.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.KeyboardUtils2;
import app.player.PageAnnotation;
import common.R;

import com.bilibili.api.BiliApiException;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.StatisticTarget;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl;
import com.bilibili.music.app.domain.mine.MineSourceImpl;

import rx.subscriptions.CompositeSubscription;

@StatisticTarget
@PageAnnotation(name = "EditFavorFolder")
public class EditFavoriteFragment extends MusicFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Package-visible so EditFavorFolderPager can write them. isOpen and isDefault use 1 for true,
     * as onViewCreated compares them.
     */
    long collectionId;
    String title;
    int isOpen;
    int isDefault;

    private EditText nameInput;
    private CheckBox checkBox;
    private TintProgressDialog waitDialog;
    private SwitchCompat publicSwitch;
    private View deleteBox;

    /**
     * Number of update requests still in flight; updateFavorite ignores a new save while this is
     * above 0.
     */
    private int pendingRequests;
    private CompositeSubscription subscriptions;
    private MineSourceImpl mineRepository;
    private FavoriteRepository favoriteRepository;

    @Override
    protected boolean shouldShowLoadingView() {
        return false;
    }

    /**
     * Uses its own keys, separate from the pager's constants, for the same four values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("_title", title);
            outState.putLong("_collection_id", collectionId);
            outState.putInt("_is_open", isOpen);
            outState.putInt("_is_default", isDefault);
        }
    }

    /**
     * This callback runs after onViewCreated, so restored values reach the fields after the views
     * were filled. They are used by the later change check in updateFavorite.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("_title");
            collectionId = savedInstanceState.getLong("_collection_id");
            isOpen = savedInstanceState.getInt("_is_open");
            isDefault = savedInstanceState.getInt("_is_default");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout parent) {
        setHasOptionsMenu(true);
        // Created here, before any save or delete can add to it, and cleared in onDestroyView.
        subscriptions = new CompositeSubscription();
        mineRepository = new MineSourceImpl();
        favoriteRepository = FavoriteRepositoryImpl.getInstance();
        return inflater.inflate(R.layout.music_fragment_edit_favorite, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = (EditText) view.findViewById(R.id.name);
        publicSwitch = (SwitchCompat) view.findViewById(R.id.setPublic);
        deleteBox = view.findViewById(R.id.delete_box);
        nameInput.setOnEditorActionListener(this);
        // Caps the name at 15 characters as it is typed.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        publicSwitch.setChecked(isOpen == 1);
        nameInput.setText(title != null ? title : "");
        // Puts the cursor after an existing title, or at 0 when there is none.
        nameInput.setSelection(TextUtils.isEmpty(title) ? 0 : nameInput.getText().length());
        // A default folder can't be deleted or renamed, so only the public switch stays editable.
        // The keyboard is forced open only for other folders, where the name can change.
        if (isDefault == 1) {
            deleteBox.setEnabled(false);
            deleteBox.setClickable(false);
            ((TextView) view.findViewById(R.id.delete_box_text)).setTextColor(getResources().getColor(R.color.gray_light));
            nameInput.setTextColor(getResources().getColor(R.color.gray_light));
            nameInput.setEnabled(false);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            deleteBox.setOnClickListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItemCompat.setShowAsAction(menu.add(R.string.music_action_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item leads to save, which always returns true to mark the selection as
        // handled.
        return save();
    }

    private boolean save() {
        String name = nameInput.getText().toString();
        int isOpen = publicSwitch.isChecked() ? 1 : 0;
        KeyboardUtils2.hideKeyboard(getActivity());
        updateFavorite(name, isOpen);
        return true;
    }

    /**
     * Worked case: the fields hold "A" and 0, and the user keeps "A" but turns the switch on.
     * Since isOpen 1 differs, one request is sent, pendingRequests becomes 1 and the wait dialog
     * shows. On success the fields become "A" and 1, the counter drops to 0, and onEditSuccess
     * shows a toast and closes the page. With no change, the counter stays 0 and the activity
     * finishes without a request; an empty name only shows a toast.
     */
    private void updateFavorite(String title, int isOpen) {
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showShort(getContext(), R.string.music_favorite_name_is_empty);
        } else if (this.pendingRequests == 0) {
            if (!title.equals(this.title) || this.isOpen != isOpen) {
                this.pendingRequests++;
                // The fields take the new values once the server accepts them, so the next comparison
                // is made against accepted values.
                subscriptions.add(favoriteRepository.createFolder(collectionId, title, "", "", isOpen)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(result -> {
                            this.title = title;
                            this.isOpen = isOpen;
                            waitDialog.dismiss();
                            // Success is announced only once the counter returns to zero.
                            if (--this.pendingRequests == 0) {
                                onEditSuccess();
                            }
                        }, error -> {
                            // The counter also drops on failure, so the user can save again. The
                            // fields keep their old values, so the next change check still
                            // compares against them.
                            this.pendingRequests--;
                            waitDialog.dismiss();
                            showError(error);
                        }));
            }
            // waitDialog is assigned here, after the request was started; both request callbacks
            // dismiss it.
            if (pendingRequests > 0) {
                waitDialog = TintProgressDialog.show(getContext(), null,
                        getResources().getString(R.string.music_attention_dialog_wait), true, false);
            } else {
                getActivity().finish();
            }
        }
    }

    private void onEditSuccess() {
        ToastUtils.showShort(getContext(), getResources().getString(R.string.music_toast_message_edit_success));
        finishPage();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action saves, but returning true consumes every editor action, including
        // the others.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                save();
                break;

            default:
                break;
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        // Dismissing the dialog and clearing the subscriptions keeps pending callbacks from
        // reaching a destroyed view. clear unsubscribes them but leaves the composite usable.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        subscriptions.clear();
        super.onDestroyView();
    }


    @Override
    protected String getPageTitle2() {
        return "编辑收藏夹";
    }

    @Override
    public void onClick(View v) {
        // A checked box is unchecked. The delete box opens a confirmation instead of deleting at
        // once.
        if (v == checkBox) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        } else if (v == deleteBox) {
            showDeleteConfirm();
        }
    }

    private void onDeleteSuccess() {
        waitDialog.dismiss();
        ToastUtils.showShort(getContext(), "删除成功！");
        finishPage();
    }

    /**
     * The positive button shows the wait dialog and asks the repository to remove the folder by
     * collectionId. Success shows a toast and closes the page; failure dismisses the dialog and
     * reports through showError. The negative button only closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.music_dialog_message_confirm_delete_box));
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                waitDialog = TintProgressDialog.show(getContext(), null,
                        getResources().getString(R.string.music_attention_dialog_wait), true, false);

                subscriptions.add(favoriteRepository.removeFolder(collectionId)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(result -> onDeleteSuccess(), error -> {
                            waitDialog.dismiss();
                            showError(error);
                        }));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A BiliApiException with a message shows that message as is. Without a message, known codes
     * map to string resources, and any other code is shown as text, e.g. code 500 gives
     * "[error:500]". Any other throwable shows the network-unavailable resource.
     */
    private void showError(Throwable error) {
        if (error instanceof BiliApiException) {
            String message = error.getMessage();
            if (TextUtils.isEmpty(message)) {
                switch (((BiliApiException) error).mCode) {
                    case 11006:
                        ToastUtils.showShort(getContext(), R.string.music_error_fav_box_exist);
                        break;

                    case 11001:
                        ToastUtils.showShort(getContext(), R.string.music_error_fav_box_name_too_long);
                        break;

                    case 11002:
                        ToastUtils.showShort(getContext(), R.string.music_error_fav_box_too_much);
                        break;

                    default:
                        int code = ((BiliApiException) error).mCode;
                        String errorText = "[error:" + code + "]";
                        ToastUtils.showShort(getContext(), errorText);
                        break;
                }

            } else {
                ToastUtils.showShort(getContext(), message);
            }
        } else {
            ToastUtils.showShort(getContext(), R.string.music_network_unavailable);
        }
    }


}
