/*
 * Drives following and unfollowing one user from a clickable view. bind stores the target, the
 * source type and a callback, and makes a click start the flow: follow when not following,
 * otherwise show a change-group / unfollow sheet or a one-item unfollow confirmation. follow and
 * unfollow share the requestPending flag, so at most one request runs at a time, and update
 * following on success so the next click takes the other path. The callback gates clicks, can
 * suppress success toasts, gets first say on errors and reports whether the host is gone so late
 * responses are dropped. AbstractRelationListener separately turns maps of relation states into
 * toasts.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.relation.FollowReporter;
import com.bilibili.relation.RelationListener;
import com.bilibili.relation.RelationState;
import com.bilibili.relation.api.RelationApi;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 功能描述：关注的完整流程
 */
public class FollowHelper {

    /**
     * Receives the item chosen in the sheet built by showGroupSheet.
     */
    public interface GroupSheetCallback {

        void onChangeGroup();

        void onUnfollow();
    }

    /**
     * 回调接口
     */
    public interface RelationActionCallback {

        /**
         * Returning false makes clicks on the bound view do nothing.
         */
        boolean isActionEnabled();

        /**
         * Returning true makes the follow and unfollow callbacks skip their results.
         */
        boolean isHostGone();

        void onFollowStart();

        boolean isFollowToastSuppressed();

        /**
         * Returning true stops the default handling, so neither the limit dialog nor an error
         * toast appears.
         */
        boolean handleFollowError(Throwable t);

        void onUnfollowStart();

        boolean isUnfollowToastSuppressed();

        boolean handleUnfollowError(Throwable t);

        /**
         * Called after the user picks change group and the clicks are reported; the helper itself
         * changes nothing.
         */
        void onGroupChanged();

    }


    /**
     * 回调接口空实现
     */
    public static abstract class RelationActionAdapter implements RelationActionCallback {


        /**
         * The adapter leaves isActionEnabled and isHostGone abstract and defaults to showing
         * toasts and leaving errors to the helper.
         */
        @Override
        public void onFollowStart() {

        }

        @Override
        public boolean isFollowToastSuppressed() {
            return false;
        }

        @Override
        public boolean handleFollowError(Throwable t) {
            return false;
        }

        @Override
        public void onUnfollowStart() {

        }

        @Override
        public boolean isUnfollowToastSuppressed() {
            return false;
        }

        @Override
        public boolean handleUnfollowError(Throwable t) {
            return false;
        }

        @Override
        public void onGroupChanged() {

        }
    }

    private View anchorView;
    /**
     * Local view of the relation; it decides the click path and flips only when a request
     * succeeds.
     */
    private boolean following;
    private long targetUid;
    private int sourceType;
    private boolean showGroupChoice;
    /**
     * Set when a follow or unfollow request starts and cleared in its success or error callback,
     * so repeated clicks are ignored meanwhile.
     */
    private boolean requestPending;
    private RelationActionCallback callback;

    // 绑定UI并设置属性
    public void bind(View anchor, boolean following, long targetUid, boolean showGroup, int sourceType, RelationActionCallback callback) {
        // A null anchor or callback leaves the previous binding untouched; a valid call replaces
        // all fields and the click listener.
        if (anchor == null || callback == null) return;
        this.following = following;
        this.targetUid = targetUid;
        this.sourceType = sourceType;
        this.showGroupChoice = showGroup;
        this.callback = callback;
        this.anchorView = anchor;
        // The click passes the view's own context, which the later sheets, toasts and requests
        // use.
        this.anchorView.setOnClickListener(v -> onFollowClicked(v.getContext()));
    }

    // 关注的流程开始
    private void onFollowClicked(Context context) {
        // No callback yet or a disabled action ignores the click.
        if (callback == null || !callback.isActionEnabled()) return;
        if (following) {
            // When already following, showGroupChoice chooses between the two-item group sheet and
            // the plain unfollow confirmation.
            if (showGroupChoice) {
                showGroupActions(context);
            } else {
                confirmUnfollow(context);
            }
        } else {
            follow(context);
        }
    }

    /**
     * Builds a sheet with items "setGroup" and "unFollow" and maps the chosen id to the callback;
     * with a null callback the sheet still shows but choices do nothing.
     */
    public static void showGroupSheet(Context context, final GroupSheetCallback callback) {
        // Both icons are tinted with the theme's primary color; loadTintedIcon can return null,
        // which is then passed to setIcon.
        VectorDrawableCompat changeGroup = loadTintedIcon(context, R.drawable.ic_vector_action_sheets_vedio_manage, null, R.color.multi_theme_color_primary);
        VectorDrawableCompat unfollow = loadTintedIcon(context, R.drawable.ic_vector_action_sheets_unsubsribe, null, R.color.multi_theme_color_primary);

        new ActionSheetBuilder(context)
                .addItem(new ActionSheetItem(context, "setGroup", R.string.attention_group_change_group).setIcon(changeGroup))
                .addItem(new ActionSheetItem(context, "unFollow", R.string.attention_group_cancel_attention).setIcon(unfollow))
                .setListener(sheetItem -> {
                    String sheetItemId = sheetItem.getId();
                    if (callback == null) return;
                    if ("setGroup".equals(sheetItemId)) {
                        callback.onChangeGroup();
                    } else if ("unFollow".equals(sheetItemId)) {
                        callback.onUnfollow();
                    }
                })
                .show();
    }

    private void showGroupActions(Context context) {
        showGroupSheet(context, new GroupSheetCallback() {
            @Override
            public void onChangeGroup() {
                FollowReporter.reportTagClick();
                // Both reports run before the callback, so the click is recorded even if the host
                // then does nothing.
                RelationReporter.reportFollow(context, targetUid);
                callback.onGroupChanged();
            }

            @Override
            public void onUnfollow() {
                FollowReporter.reportTagUnfollowClick();
                unfollow(context);
            }
        });
    }

    private void confirmUnfollow(Context context) {
        // Single confirmation item; closing the sheet without choosing it leaves the relation
        // unchanged.
        ActionSheetItem unfollowItem = new ActionSheetItem(context, "confirm", R.string.attention_group_cancel_attention);
        ActionSheetBuilder actionSheetBuilder = new ActionSheetBuilder(context)
                .setTitle(R.string.attention_double_check_title)
                .addItem(unfollowItem)
                .setListener(sheetItem -> {
                    if ("confirm".equals(sheetItem.getId())) {
                        FollowReporter.reportTagUnfollowClick();
                        unfollow(context);
                    }
                });
        actionSheetBuilder.show();

    }

    // 关注
    private void follow(Context context) {
        // A second click while a request is pending is dropped.
        if (requestPending) return;
        requestPending = true;
        callback.onFollowStart();
        RelationApi.follow(BiliAccount.getInstance(context).getAccessKey(), targetUid, sourceType, new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                requestPending = false;
                // Marks the user as followed so the next click offers unfollow.
                following = true;
                if (!callback.isFollowToastSuppressed()) {
                    ToastHelper.showShort(context, R.string.attention_follow_success);
                }
            }

            @Override
            public void onError(Throwable t) {
                requestPending = false;
                // The callback is asked first; if it handles the error nothing else happens.
                if (callback.handleFollowError(t)) return;
                String message = null;
                if (t instanceof BiliApiException) {
                    BiliApiException e = (BiliApiException) t;
                    // The follow-limit code shows the limit dialog instead of a toast.
                    if (AttentionLimitHelper.isLimitCode(e.mCode)) {
                        AttentionLimitHelper.showLimitDialog(context);
                        return;
                    }
                    message = e.getMessage();
                }
                // Falls back to the generic follow-failure text when there is no server message,
                // e.g. a network exception.
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.attention_follow_failed);
                }
                ToastHelper.showShort(context, message);

            }

            @Override
            public boolean shouldIgnore() {
                // Results are dropped when the callback is missing or reports its host gone.
                return callback == null || callback.isHostGone();
            }

        });
    }

    // 取消关注
    private void unfollow(Context context) {
        // Same pending guard as follow, so following and unfollowing cannot overlap.
        if (requestPending) return;
        requestPending = true;
        callback.onUnfollowStart();
        RelationApi.unfollow(BiliAccount.getInstance(context).getAccessKey(), targetUid, sourceType, new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                requestPending = false;
                // Marks the user as not followed so the next click follows again.
                following = false;
                if (!callback.isUnfollowToastSuppressed()) {
                    ToastHelper.showShort(context, R.string.attention_unfollow_success);
                }
            }

            @Override
            public void onError(Throwable t) {
                requestPending = false;
                if (callback.handleUnfollowError(t)) return;
                // Unfollow errors not handled by the callback show one fixed failure text, with no
                // limit check.
                ToastHelper.showShort(context, R.string.attention_unfollow_failed);
            }

            @Override
            public boolean shouldIgnore() {
                return callback == null || callback.isHostGone();
            }
        });
    }

    // 加载矢量图标并着色
    private static VectorDrawableCompat loadTintedIcon(@NonNull Context context, @DrawableRes int drawableRes,
                                                       @Nullable Resources.Theme theme, @ColorRes int tintRes) {
        // A null theme loads the drawable without theme attributes; the tint is applied only if
        // loading succeeded.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, theme);
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(context, tintRes));
        }
        return drawable;
    }

    /**
     * Turns relation results into toasts: state action 1 is a follow and action 2 an unfollow;
     * other actions show nothing. Subclasses supply the host context and may suppress success or
     * failure toasts.
     */
    public abstract static class AbstractRelationListener implements RelationListener {

        @Nullable
        protected abstract Context getHostContext();

        @CallSuper
        public boolean isFailureToastSuppressed() {
            return false;
        }

        @CallSuper
        public boolean isSuccessToastSuppressed() {
            return false;
        }

        @CallSuper
        @Override
        public void onLoading(@NotNull Map<Long, RelationState> stateMap) {

        }

        @CallSuper
        @Override
        public void onSuccess(@NotNull Map<Long, RelationState> stateMap) {
            // A null host context or suppression shows nothing.
            if (getHostContext() == null || isSuccessToastSuppressed()) {
                return;
            }

            // One toast per entry, so a map with three successful follows shows three toasts; null
            // states are skipped.
            for (Map.Entry<Long, RelationState> entry : stateMap.entrySet()) {
                RelationState state = entry.getValue();
                if (state == null) continue;
                if (state.getAction() == 1) {
                    ToastHelper.showShort(getHostContext().getApplicationContext(), R.string.attention_follow_success);
                } else if (state.getAction() == 2) {
                    ToastHelper.showShort(getHostContext().getApplicationContext(), R.string.attention_unfollow_success);
                }
            }
        }

        @CallSuper
        @Override
        public void onError(@NotNull Map<Long, RelationState> stateMap) {
            // A null host context or suppressed failure toasts show nothing.
            if (getHostContext() == null || isFailureToastSuppressed()) {
                return;
            }

            for (Map.Entry<Long, RelationState> entry : stateMap.entrySet()) {
                RelationState state = entry.getValue();
                if (state == null) continue;
                if (state.getAction() == 1) {
                    String message = null;
                    Throwable error = state.getError();
                    if (error instanceof BiliApiException) {
                        // The limit code shows the dialog and returns, so later entries in the map
                        // get no toast.
                        if (AttentionLimitHelper.isLimitCode(((BiliApiException) error).mCode)) {
                            AttentionLimitHelper.showLimitDialog(getHostContext());
                            return;
                        }
                        message = error.getMessage();
                    }
                    // Uses the generic follow-failure text when the error has no usable message or
                    // is not a BiliApiException.
                    if (TextUtils.isEmpty(message)) {
                        message = getHostContext().getString(R.string.attention_follow_failed);
                    }
                    ToastHelper.showShort(getHostContext().getApplicationContext(), message);
                } else if (state.getAction() == 2) {
                    // Unfollow failures always use the fixed failure text, whatever the error.
                    ToastHelper.showShort(getHostContext().getApplicationContext(), R.string.attention_unfollow_failed);
                }
            }
        }
    }

}
