/*
 * Searches users by query through FollowingNetApi on the base presenter's background pipeline and
 * routes each response to the view as an error message, a result list or an empty-result message.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.response.UserSearchResp;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Subscriber;

public class UserSearchPresenter extends BaseSearchPresenter<UserSearchResp> {
    public UserSearchPresenter(SearchContract2.SearchView2 view) {
        super(view);
    }

    @Override
    public UserSearchResp search(String query) throws BiliApiException, BiliApiParseException, HttpException, IOException {
        // The base class runs this on its background thread; it only delegates to fetchUsers.
        return fetchUsers(query);
    }

    public UserSearchResp fetchUsers(String query)
            throws BiliApiParseException, BiliApiException, IOException {
        return FollowingNetApi.searchUser(query);
    }

    @Override
    public Subscriber<UserSearchResp> createSubscriber() {
        return new Subscriber<UserSearchResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UserSearchResp userSearchResp) {
                onResult(userSearchResp);
            }

            public void onResult(UserSearchResp resp) {
                // A response arriving after the view has gone or detached is ignored.
                if (view == null || view.isDetached()) return;

                // An error message takes priority, then non-empty items; an empty result reaches
                // the view as showMessage(null).
                if (!TextUtils.isEmpty(resp.errMessage)) {
                    view.showMessage(resp.errMessage);
                } else if (!resp.isEmpty()) {
                    view.showResult(resp.items);
                } else {
                    view.showMessage(null);
                }
            }
        };
    }
}
