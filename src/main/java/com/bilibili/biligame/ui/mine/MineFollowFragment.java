/*
 * Shows a paged list of the users that one account follows, or of the users who follow it, and
 * lets the viewer follow or unfollow each listed user. newArguments builds the Bundle that
 * onSafeCreate reads into uid and type. createRequest then asks for either the follower or the
 * following page, and FollowPageCallback passes each page's list to the paging base class. Each
 * FollowAdapter row stores its FollowUser as the tag of the avatar, the name and the button. The
 * listeners attached in onViewHolderCreated read the user back from that tag. A follow toggle
 * sends a status change, then flips the user's attribute and redraws the list, or turns the error
 * code into a message through showFollowError.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.ExceptionLogger;
import app.player.GameImageLoader;
import app.player.GameNavigator;
import app.player.ItemAdapter2;
import app.player.NetworkMonitor;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameVersionPage;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.user.FollowUser;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

/**
 * Also supplies the toolbar title to the hosting container activity through getToolbarTitle, which
 * depends on type.
 */
public class MineFollowFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {
    /**
     * Account whose list is shown; stays 0 when the fragment has no arguments.
     */
    private long uid;
    /**
     * 1 selects the follower list and the fan title; any other value, including the default 0,
     * selects the following list.
     */
    private int type;

    @Override
    protected boolean isReportEnabled() {
        // Returning false turns off the base class's reporting for this list.
        return false;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return newAdapter();
    }
    /**
     * The keys written here must match the ones onSafeCreate reads, or the fragment silently falls
     * back to uid 0 and type 0.
     */
    public static Bundle newArguments(long uid, int type) {
        Bundle bundle = new Bundle(2);
        bundle.putLong("key_uid", uid);
        bundle.putInt("key_type", type);
        return bundle;
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0, so arguments without "key_type" show the following list.
            uid = bundle.getLong("key_uid", 0);
            type = bundle.getInt("key_type", 0);
        }
    }

    protected FollowAdapter newAdapter() {
        return new FollowAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int size, boolean forceRefresh) {
        GiftInfosCall<BiligameApiResponse<BiligameVersionPage<FollowUser>>> call;
        if (type == 1) {
            call = getApiService().getFollowerList(uid, page, size);
        } else {
            call = getApiService().getFollowingList(uid, page, size);
        }

        // A forced refresh disables cached reads, so pull-to-refresh goes to the network; for
        // example, forceRefresh true gives setCacheReadable(false).
        call.setCacheReadable(!forceRefresh);
        // The call is enqueued here and also returned, so the base class gets a handle to a
        // request that is already running.
        call.enqueue(new FollowPageCallback(this, page, size));
        return call;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        // Uses the same type test as createRequest, so the title always matches the list that was
        // loaded.
        return context.getString(type == 1 ?
                        AppResources6.StringIds.biligame_mine_text_fan :
                        AppResources6.StringIds.biligame_mine_text_watch
        );
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        super.onViewHolderCreated(viewHolder);
        if (viewHolder instanceof FollowAdapter.FollowViewHolder) {
            // One listener is shared by the avatar and the name; it finds the user through the
            // view tag that bindUser set, not through the adapter position.
            View.OnClickListener clickListener = v -> {
                Object tag = v.getTag();
                // The instanceof test already rejects null; a view without a FollowUser tag does
                // nothing.
                if (tag == null || !(tag instanceof FollowUser)) {
                    return;
                }
                GameNavigator.openUserCenter(getContext(), ((FollowUser) tag).mid);
            };
            ((FollowAdapter.FollowViewHolder) viewHolder).avatarView.setOnClickListener(new SafeClickListener(clickListener));
            ((FollowAdapter.FollowViewHolder) viewHolder).nameView.setOnClickListener(new SafeClickListener(clickListener));
            ((FollowAdapter.FollowViewHolder) viewHolder).followButton.setOnClickListener(new SafeClickListener(v -> {
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof FollowUser)) {
                    return;
                }
                FollowUser user = (FollowUser) tag;
                // The offline check comes before the progress dialog, so no dialog is left open
                // when there is no network.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_none);
                    return;
                }
                int action;
                // Attribute 0 sends action 1, and any other attribute sends action 2; for example,
                // attribute 1 gives action 2, whose success toast is the unfollow message.
                if (user.attribute == 0) {
                    action = 1;
                } else {
                    action = 2;
                }
                // This dialog is dismissed only from the callbacks.
                TintProgressDialog progressDialog = TintProgressDialog.show(getContext(), null,
                        getString(AppResources6.StringIds.biligame_comment_del_wait), true, false);
                // source id depends on the list type
                int s2 = type == 1 ? 93 : 92;
                BiligameApiService service = getApiService();
                // The callback captures user, action and progressDialog, so the result updates the
                // same row object that was tapped.
                wrapRequest(1, service.modifyFollowStatus(user.mid, action, s2)).enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((BiligameApiResponse) result);
                    }

                    public void handleResponse(final BiligameApiResponse<JSONObject> response) {
                        try {
                            // The dismiss comes before the isAdded check, so the dialog closes
                            // even when the fragment has been detached in the meantime.
                            progressDialog.dismiss();
                            // Leaves early when the fragment is gone or has no adapter, so no
                            // toast or redraw reaches a dead view.
                            if (!isAdded() || getAdapter() == null) {
                                return;
                            }
                            if (null == response) {
                                ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_follow_fail);
                                return;
                            }
                            if (response.isSuccess()) {
                                // The attribute becomes 1 after action 1 and 0 after action 2, so
                                // the next tap sends the opposite action; notifyDataSetChanged
                                // rebinds the button style.
                                user.attribute = action == 1 ? 1 : 0;
                                getAdapter().notifyDataSetChanged();
                                if (action == 1) {
                                    ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_follow_success);
                                } else {
                                    ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_unfollow_success);
                                }
                            } else {
                                // A reply that arrives but reports failure carries a server code,
                                // which showFollowError turns into a specific message.
                                showFollowError(response.code);
                            }
                        } catch (final Throwable t) {
                            // Exceptions thrown while handling the reply are logged and swallowed,
                            // so they never reach the network callback machinery.
                            ExceptionLogger.logError("", "modifyFollowStatus onSuccess", t);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        try {
                            progressDialog.dismiss();
                            if (!isAdded() || getAdapter() == null) {
                                return;
                            }
                            // A transport failure always gives the generic network error,
                            // regardless of the action.
                            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_error);
                        } catch (final Throwable t2) {
                            ExceptionLogger.logError("", "modifyFollowStatus onError", t2);
                        }
                    }
                });
            }));
        }
    }

    /**
     * Starts from the generic failure text and replaces it only for the listed codes, so an
     * unknown code still shows the generic toast; for example, code 0 shows biligame_follow_fail.
     */
    public void showFollowError(int errCode) {
        String msg = getString(AppResources6.StringIds.biligame_follow_fail);
        switch (errCode) {
            case -503:
                msg = getString(AppResources6.StringIds.biligame_follow_fail4);
                break;
            case -626:
                msg = getString(AppResources6.StringIds.biligame_follow_fail5);
                break;
            case 22001:
                msg = getString(AppResources6.StringIds.biligame_follow_fail6);
                break;
            case 22002:
                msg = getString(AppResources6.StringIds.biligame_follow_fail7);
                break;
            case 22003:
                msg = getString(AppResources6.StringIds.biligame_follow_fail8);
                break;
            case 22004:
                msg = getString(AppResources6.StringIds.biligame_follow_fail9);
                break;
            case 22005:
                msg = getString(AppResources6.StringIds.biligame_follow_fail10);
                break;
            // This case only opens the dialog and leaves msg unchanged, so the generic failure
            // toast below is shown as well.
            case 22006:
                showTooMuchDialog();
                break;
            case 22009:
                msg = getString(AppResources6.StringIds.biligame_follow_fail11);
                break;
            case -500:
                msg = getString(AppResources6.StringIds.biligame_follow_fail3);
                break;
            case -400:
                msg = getString(AppResources6.StringIds.biligame_follow_fail2);
                break;
            case -102:
                msg = getString(AppResources6.StringIds.biligame_follow_fail1);
                break;
        }
        ToastHelper.showShort(getContext(), msg);
    }

    private void showTooMuchDialog() {
        // Does nothing when there is no activity or activityDie() reports it finished, because the
        // dialog needs a live activity window.
        if (getActivity() == null || activityDie()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(AppResources6.LayoutIds.biligame_dialog_follow_too_much, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AppResources6.StyleRes2.Biligame_Light_Dialog_MinWidth).setView(view).create();

        // Each action button first dismisses the dialog, then opens a web page and shows a toast
        // that explains the next step.
        view.findViewById(AppResources6.IdRes2.btn_dialog_left).setOnClickListener(v -> {
            dialog.dismiss();
            GameNavigator.openUri(getActivity(), "https://account.example/answer/base");
            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_follow_answer);
        });
        view.findViewById(AppResources6.IdRes2.btn_dialog_right).setOnClickListener(v -> {
            dialog.dismiss();
            GameNavigator.openUri(getActivity(), "https://passport.example/mobile/index.html");
            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_follow_bind_phone);
        });
        view.findViewById(AppResources6.IdRes2.iv_dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Rows hold only FollowUser items; bindItem casts without checking, so other item types would
     * fail there.
     */
    class FollowAdapter extends BaseListAdapter {
        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createFollowViewHolder(parent, viewType);
        }

        FollowAdapter() {
            super(50);
        }

        public FollowViewHolder createFollowViewHolder(final ViewGroup parent, final int viewType) {
            // Inflates with parent but without attaching, so RecyclerView can add the view itself
            // while the layout params still come from parent.
            final View view = LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_item_follow_user_list, parent, false);
            return new FollowViewHolder(view, this);
        }

        class FollowViewHolder extends BaseListAdapter.ItemViewHolder {
            StaticImageView avatarView;
            TextView nameView;
            TextView followButton;
            View divider;

            public FollowViewHolder(final View itemView, final ItemAdapter2 adapter) {
                super(itemView, adapter);
                this.avatarView = itemView.findViewById(AppResources6.IdRes2.iv_user_icon);
                this.nameView = itemView.findViewById(AppResources6.IdRes2.tv_username);
                this.followButton = itemView.findViewById(AppResources6.IdRes2.tv_follow);
                this.divider = itemView.findViewById(AppResources6.IdRes2.divider);
            }

            @Override
            public void bindItem(final Object item) {
                this.bindUser((FollowUser) item);
            }

            /**
             * The button style depends only on user.attribute; after a successful toggle, the
             * follow callback changes that field and rebinds through notifyDataSetChanged.
             */
            public void bindUser(final FollowUser user) {
                GameImageLoader.loadImage(user.face, this.avatarView);
                this.nameView.setText(user.uname);
                Context context = itemView.getContext();
                if (user.attribute != 0) {
                    followButton.setBackgroundResource(AppResources6.DrawableRes2.biligame_btn_blue_26);
                    followButton.setText(AppResources6.StringIds.biligame_mine_text_watch);
                    followButton.setTextColor(ContextCompat.getColor(context, AppResources6.ColorRes2.white));
                } else {
                    followButton.setBackgroundResource(AppResources6.DrawableRes2.biligame_btn_followed);
                    followButton.setText(AppResources6.StringIds.biligame_mine_text_watched);
                    followButton.setTextColor(ContextCompat.getColor(context, AppResources6.ColorRes2.biligame_black_99));
                }
                // The divider is hidden only for the row at position 0, so no line appears above
                // the first user.
                this.divider.setVisibility(getPosition() != 0 ? View.VISIBLE : View.GONE);
                // All three views get the same user as their tag, and the click listeners in
                // onViewHolderCreated depend on these tags being refreshed on every bind.
                this.avatarView.setTag(user);
                this.nameView.setTag(user);
                this.followButton.setTag(user);
            }
        }
    }

    /**
     * Static, so a pending page request holds no implicit reference to the fragment instance; the
     * fragment is passed explicitly to the base class instead.
     */
    private static class FollowPageCallback extends BaseSimpleApiCallback {
        public FollowPageCallback(final PagedListFragment fragment, final int page, final int pageSize) {
            super(fragment, page, pageSize);
        }

        @Override
        protected List getList(final Object result) {
            // Assumes the successful result is a BiligameVersionPage; any other type throws
            // ClassCastException here.
            return this.getUsers((BiligameVersionPage<FollowUser>) result);
        }

        protected List<FollowUser> getUsers(final BiligameVersionPage<FollowUser> page) {
            // Returns the page's list field as it is, without filtering.
            return page.list;
        }
    }
}
