/*
 * Lets the user create a new follow group or rename an existing one, then hands the result back to
 * the calling activity. onCreate picks the mode: no arguments means create, otherwise it reads the
 * group id, name and list position to rename. Both the toolbar action and the keyboard's done key
 * go through submit, which either shakes the empty field or hides the keyboard, shows a progress
 * dialog and sends the create or rename request. On success the activity finishes with RESULT_OK
 * and an intent describing the new or renamed group. On error a toast shows the server's message
 * or a generic failure text. The progress dialog is shared by saveName, both request callbacks and
 * onDestroy, each of which may dismiss it.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.AttentionGroup;
import com.bilibili.relation.api.RelationService;

public class AttentionGroupEditFragment extends BaseFragment
        implements TextView.OnEditorActionListener {

    /**
     * Set only in rename mode; sent to the service as the id of the group to rename.
     */
    private String groupId;
    private String groupName;
    /**
     * The group's row in the caller's list, echoed back in the rename result so the caller can
     * update that row; getInt yields 0 when the key is absent.
     */
    private int groupPosition;
    /**
     * True exactly when the fragment was started without arguments; decides both the title and
     * which request saveName sends.
     */
    private boolean createMode;
    private EditText nameInput;
    private RelationService relationService;
    /**
     * Created by saveName just before a request, dismissed by whichever callback runs and again in
     * onDestroy if still set.
     */
    private TintProgressDialog progressDialog;

    /**
     * Passes null arguments, so a fragment opened this way always runs in create mode.
     */
    public static Intent newIntent(Context context) {
        return StubSingleFragmentWithToolbarActivity.createIntent(context, AttentionGroupEditFragment.class, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps the soft keyboard open when the screen appears so the name can be typed at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        relationService = ServiceFactory.create(RelationService.class);

        Bundle args = getArguments();
        // No arguments selects create mode; any arguments bundle selects rename mode even if its
        // keys are missing.
        if (args == null) {
            createMode = true;
            getActivity().setTitle(R.string.attention_group_create_group);
        } else {
            getActivity().setTitle(R.string.attention_group_rename_group);
            groupId = args.getString("group_id");
            groupName = args.getString("group_name");
            groupPosition = args.getInt("group_pos_in_list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_create_attention_group, container, false);
        nameInput = view.findViewById(R.id.name);
        if (!createMode) {
            nameInput.setText(groupName);
            // Places the cursor after the prefilled name so typing appends to it.
            nameInput.setSelection(groupName.length());
        }
        nameInput.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(R.string.attention_group_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to submit, and submit returns true, so the selection is always
        // reported as handled.
        return submit();
    }

    private boolean submit() {
        String name = nameInput.getText().toString();
        // Only a zero-length name is rejected; a name of spaces passes because isEmpty does not
        // trim.
        if (TextUtils.isEmpty(name)) {
            shakeView(nameInput);
        } else {
            KeyboardUtils2.hideKeyboard(getActivity());
            saveName(name);
        }
        return true;
    }

    private void shakeView(View view) {
        // translationX offsets in pixels swing from 25 down to 6 and end at 0, so the field shakes
        // with a fading amplitude and comes back to its place after 500 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        oa.setDuration(500);
        oa.setInterpolator(new ShakeInterpolator());
        oa.start();
    }

    private void saveName(String name) {
        // Shown before the request is sent and dismissed in onSuccess or onError, so it covers the
        // whole network call.
        progressDialog = TintProgressDialog.show(getContext(), null, getString(R.string.attention_group_please_wait), true, false);
        if (createMode) {
            createGroup(name);
        } else {
            renameGroup(name);
        }
    }

    private void renameGroup(final String newGroupName) {
        // The current account's access key authorizes the rename.
        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        relationService.renameGroup(accessKey, groupId, newGroupName)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public boolean shouldIgnore() {
                        // When the fragment is detached or its activity is gone the callbacks are
                        // skipped, so they never touch a dead UI.
                        return isDetached() || activityDie();
                    }

                    @Override
                    public void onSuccess(@Nullable Void data) {
                        progressDialog.dismiss();
                        ToastHelper.showShort(getContext(), getString(R.string.attention_group_rename_success));
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent();
                            // The caller gets the row position and the new name, enough to update
                            // its list without reloading.
                            intent.putExtra("group_pos_in_list", groupPosition);
                            intent.putExtra("group_name", newGroupName);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        progressDialog.dismiss();
                        String msg = getString(R.string.attention_group_rename_failure);
                        // Only a BiliApiException with a non-empty message replaces the default
                        // failure text; other errors show the default.
                        if (t instanceof BiliApiException) {
                            String message = t.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                msg = message;
                            }
                        }
                        ToastHelper.show(getContext(), msg, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void createGroup(final String groupName) {
        // The current account's access key authorizes the create request.
        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        relationService.createGroup(accessKey, groupName)
                .enqueue(new ApiCallback<AttentionGroup>() {
                    @Override
                    public boolean shouldIgnore() {
                        return isDetached() || activityDie();
                    }

                    @Override
                    public void onSuccess(@Nullable AttentionGroup group) {
                        progressDialog.dismiss();
                        // A reply without a group or a group id closes the dialog but shows no
                        // toast and leaves the screen open.
                        if (group == null || TextUtils.isEmpty(group.groupId)) {
                            return;
                        }
                        ToastHelper.showShort(getContext(), getString(R.string.attention_group_create_success));
                        // The name typed here is written onto the returned group before it is
                        // passed back.
                        group.groupName = groupName;
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent();
                            // The whole group object goes back under one extra so the caller can
                            // insert it into its list.
                            intent.putExtra("attention_new_group", group);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        progressDialog.dismiss();
                        String msg = getString(R.string.attention_group_create_failure);
                        // Same message choice as rename: a non-empty BiliApiException message,
                        // else the create-failure string.
                        if (t instanceof BiliApiException) {
                            String message = t.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                msg = message;
                            }
                        }
                        ToastHelper.show(getContext(), msg, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME done action submits; returning true consumes every editor action, including
        // the others.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing from a request that has not finished when the fragment
        // is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
