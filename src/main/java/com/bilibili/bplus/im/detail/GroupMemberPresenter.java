/*
 * Turns group-member requests into GroupManager calls and passes the results to the view. Each
 * request hands GroupManager an anonymous RxJava subscriber whose onNext gives the list to a local
 * helper. Member and blacklist lists get a placeholder entry prepended before display, while
 * search results go through unchanged. Removal joins the uids into one comma-separated string,
 * sends a single request, and on success notifies the view and shows a localized message. The
 * presenter keeps only the context and view it was built with, and its lifecycle hooks are empty.
 */
package com.bilibili.bplus.im.detail;

import android.content.Context;

import app.player.AppResources9;
import app.player.ApiErrorSubscriber;
import app.player.ApiSubscriber2;
import app.player.ErrorReporter2;
import app.player.GroupManager;

import com.bilibili.bplus.im.entity.UserDetail;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class GroupMemberPresenter implements GroupMemberContract.Presenter {
    private Context context;
    private GroupMemberContract.View2 view;

    public GroupMemberPresenter(Context context, GroupMemberContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void loadDetail(long roomId) {
        // onError defers to the ApiSubscriber2 base built with the view, and onCompleted is empty,
        // so this request never hides loading itself.
        GroupManager.getInstance().loadGroupUserDetails(roomId, new ApiSubscriber2<List<UserDetail>>(view) {
            @Override
            public void onNext(List<UserDetail> userDetails) {
                handleUsers(userDetails);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            public void handleUsers(List<UserDetail> list) {
                // The view always gets one more entry than was loaded: for 3 members, showDetails
                // receives 4, with the -1 placeholder at index 0.
                List<UserDetail> userDetails = prependOwnerRow(list);
                view.showDetails(userDetails);
            }
        });
    }

    @Override
    public void loadBlackList(long roomId) {
        // onCompleted and onError are exclusive under RxJava, so loading is hidden in both.
        // Errors are also reported.
        GroupManager.getInstance().loadCachedUserDetails(roomId, new Subscriber<List<UserDetail>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                ErrorReporter2.report(e);
            }

            @Override
            public void onNext(List<UserDetail> UserDetails) {
                handleUsers(UserDetails);
            }

            public void handleUsers(List<UserDetail> list) {
                // A null or empty blacklist returns before the view is called, so showBlackList
                // never receives a list holding only the -2 placeholder; loading is still hidden
                // by onCompleted or onError.
                if (list == null || list.size() <= 0) return;

                List<UserDetail> userDetails = prependAdminRow(list);
                view.showBlackList(userDetails);
            }
        });
    }

    @Override
    public void searchMembers(long roomId, String key) {
        // Completion and errors are both ignored here, so a failed search never reaches the view
        // and loading is not hidden.
        GroupManager.getInstance().searchUserDetails(roomId, key, new Subscriber<List<UserDetail>>() {
            @Override
            public void onNext(List<UserDetail> userDetails) {
                handleUsers(userDetails);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleUsers(List<UserDetail> users) {
                // The list goes to the view as received, with no placeholder and no null or empty
                // check.
                view.showSearchResult(users);
            }
        });
    }

    @Override
    public void removeMembers(long groupId, ArrayList<Long> uids) {
        // Null or empty input returns without a request and without any callback to the view.
        if (uids == null || uids.size() <= 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Each uid is followed by a comma, so [12, 34] builds "12,34," and the comma is trimmed
        // below.
        for (long uid : uids) {
            sb.append(uid).append(",");
        }

        String uidString = sb.toString();
        int size = uidString.length();

        if (uidString.equals("") || size <= 0) {
            return;
        }

        // drop the trailing comma
        uidString = uidString.substring(0, size - 1);

        // The trimmed string, for example "12,34", is sent as one argument. Errors go to the
        // ApiErrorSubscriber base, and onGenericError is empty.
        GroupManager.getInstance().addMembers(groupId, uidString, new ApiErrorSubscriber(view) {
            @Override
            public void onNext(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            protected void onGenericError() {

            }

            public void handleResult(String result) {
                // The outer view field is notified first, and then a success message is built from
                // string resources using the presenter's context.
                GroupMemberPresenter.this.view.onMembersRemoved();
                GroupMemberPresenter.this.view.onResultMessage(context.getString(AppResources9.StringRes2.title_delete_member_success));
            }
        });
    }

    // Puts a placeholder entry marked with -1 in front of the list.
    private List<UserDetail> prependOwnerRow(List<UserDetail> list) {
        List<UserDetail> result = new ArrayList<>();
        UserDetail ud = new UserDetail();
        ud.uid = -1L;
        ud.nickName = "";
        ud.role = -1;
        ud.guardLevel = -1;
        ud.fansLevel = -1;
        ud.face = "";
        result.add(ud);
        result.addAll(list);
        return result;
    }

    // Puts a placeholder entry marked with -2 in front of the list.
    private List<UserDetail> prependAdminRow(List<UserDetail> list) {
        List<UserDetail> result = new ArrayList<>();

        UserDetail ud = new UserDetail();
        ud.uid = -2L;
        ud.nickName = "";
        ud.role = -2;
        ud.guardLevel = -2;
        ud.fansLevel = -2;
        ud.face = "";

        result.add(ud);
        result.addAll(list);
        return result;
    }
}
