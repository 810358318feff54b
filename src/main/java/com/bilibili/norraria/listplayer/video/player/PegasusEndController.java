/*
 * Draws the end-of-playback overlay with the avatar, name and follow button taken from the end
 * mask data. The data comes through an EndControllerCallback. On a tick that the base class flags
 * for extra work, onTick pulls the mask, fills the views and binds the follow button. A click on
 * the avatar or name opens the avatar link through the router, and a click anywhere else on the
 * overlay asks the callback to replay. While attached, the overlay shows itself again as
 * persistent whenever it is hidden.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BaseOverlayController;
import app.player.FollowHelper;
import app.player.R;

import com.bilibili.norraria.listplayer.video.model.PegasusEndMask;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;

/**
 * 播放结束蒙版 controller，展示 UP 主头像、名称和关注按钮。
 */
public class PegasusEndController extends BaseOverlayController implements View.OnClickListener {
    /**
     * Set through setActionCallback. While it is null, onTick binds nothing and clicks outside the
     * avatar and name do nothing.
     */
    private EndControllerCallback actionCallback;
    /**
     * Kept from the last bind so that onClick can read its uri; it stays null until a tick has
     * bound data.
     */
    private PegasusEndMask.Avatar avatar;
    @Nullable
    private ViewGroup controllerView;
    private FollowButton followButton;
    private ScalableImageView avatarView;
    private TintTextView usernameView;
    /**
     * Route that is opened with the avatar uri in its extras; the uri itself is never opened
     * directly.
     */
    private static String uriResolverAction = "action://main/uri-resolver/";


    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {

        // attachToRoot is false, so the returned view is not yet inside parent at this point.
        controllerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_app_layout_tm_inline_end_controller_view, parent, false);
        return controllerView;

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Views are looked up only after attach; findViews does nothing when createView has not
        // produced a view.
        findViews();
    }

    @Override
    protected void onHideView(ViewGroup controllerParent) {

    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (isAttached()) {
            // Showing again as persistent on every hide keeps the end mask on screen for as long
            // as the controller stays attached.
            showPersistent();
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    private void findViews() {
        if (controllerView != null) {
            followButton = (FollowButton) controllerView.findViewById(R.id.follow);
            avatarView = (ScalableImageView) controllerView.findViewById(R.id.avatar);
            usernameView = (TintTextView) controllerView.findViewById(R.id.username);
            // The root view gets this listener as well, so a tap on anything other than the avatar
            // or name goes to the replay branch of onClick.
            controllerView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
        }
    }

    @Override
    protected void onTick(int ticks, long position, boolean shouldDoExtraJob) {
        super.onTick(ticks, position, shouldDoExtraJob);
        if (actionCallback == null) return;

        // Binding runs only on ticks flagged for extra work, not on every tick; a null mask leaves
        // the previous binding on screen.
        if (shouldDoExtraJob) {
            PegasusEndMask object = actionCallback.getEndMask();//获取数据。
            if (object == null) {
                return;
            }
            //获取数据
            avatar = object.avatar;
            final PegasusEndMask.Button button = object.button;
            if (avatar != null && usernameView != null && avatarView != null) {
                ImageLoader.getInstance().loadImage(avatar.cover, avatarView);
                usernameView.setText(avatar.text);
            }
            //绑定数据
            if (button != null && followButton != null) {
                // selected == 1 is passed as the current follow state. Each callback below updates
                // the button at once and writes the new state back into button.selected, so a
                // later rebind from the same mask object shows the latest state.
                followButton.follow(button.param, button.selected == 1, object.from, new FollowHelper.RelationActionAdapter() {
                    @Override
                    public boolean isActionEnabled() {
                        // When no user is logged in, the login page is opened and false is
                        // returned to report the action as not enabled.
                        boolean ret = BiliAccount.getInstance(followButton.getContext()).isLoggedIn();
                        if (!ret) {
                            Router.getGlobal().withContext(followButton.getContext()).open("activity://main/login/");
                        }
                        return ret;
                    }

                    @Override
                    public boolean isHostGone() {
                        return followButton.getContext() == null;
                    }

                    @Override
                    public void onFollowStart() {
                        followButton.updateState(true);
                        button.selected = 1;
                        super.onFollowStart();
                    }

                    // When a follow fails, the button goes back to unfollowed before the default
                    // error handling runs.
                    @Override
                    public boolean handleFollowError(Throwable t) {
                        followButton.updateState(false);
                        button.selected = 0;
                        return super.handleFollowError(t);
                    }

                    @Override
                    public void onUnfollowStart() {
                        followButton.updateState(false);
                        button.selected = 0;
                        super.onUnfollowStart();
                    }

                    @Override
                    public boolean handleUnfollowError(Throwable t) {
                        // Mirror of the follow error case: a failed unfollow restores the followed
                        // state.
                        followButton.updateState(true);
                        button.selected = 1;
                        return super.handleUnfollowError(t);
                    }

                });
            }
        }
    }


    public void setActionCallback(EndControllerCallback actionCallback) {
        this.actionCallback = actionCallback;

    }

    @Override
    public void onClick(View v) {
        // A tap on the avatar or name with a null or empty uri is consumed, with neither
        // navigation nor replay.
        if (v.getId() == R.id.username || v.getId() == R.id.avatar) {
            if (avatar == null) return;
            String uri = avatar.uri;
            if (!StringUtils.isEmpty(uri)) {
                Bundle bundle = new Bundle();
                bundle.putString("uri", uri);
                bundle.putInt("bili_only", 1);
                Router.getGlobal().withContext(v.getContext()).withExtras(bundle).open(uriResolverAction);
            }
        } else {
            if (actionCallback != null) {
                actionCallback.onReplay();
            }
        }
    }

    /**
     * Implemented by PegasusVideoEndPageControllerPlayerAdapter, which returns its parsed mask and
     * feeds extra events 101 and then 102 on replay.
     */
    public interface EndControllerCallback {
        PegasusEndMask getEndMask();

        void onReplay();
    }

}
