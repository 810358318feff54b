/*
 * Loads user profiles from the IM API and saves them in UserStore. fetchUsers is a blocking,
 * synchronized batch call that passes failures on to its caller. loadUser emits the cached user
 * first and then the fresh server copy. The work runs on the io scheduler, and delivery happens on
 * the Android main thread.
 */
package app.player;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserRepository extends IMComponent {

    public UserRepository(IMCore imCore) {
        super(imCore);
    }

    public static UserRepository getInstance() {
        return IMCore.getInstance().getNoticeManager();
    }

    /**
     * synchronized serializes concurrent batch fetches on this instance, and every returned user
     * gets updateDbValue before all of them are saved.
     */
    public synchronized List<User> fetchUsers(List<Long> uids) throws Exception{
        List<User> users = ImApi.getUserInfos2(uids);
        for (User user : users) {
            user.updateDbValue();
        }
        UserStore.saveUsers(users);

        return users;
    }

    public void loadUser(final long uid, Subscriber<User> subscriber) {
        Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> sub) {
                //先从缓存中更新用户数据
                User user = UserStore.getUser(uid);
                // A cache miss skips this emission, so a subscriber may receive zero, one or two
                // users.
                if (user != null) {
                    sub.onNext(user);
                }
                //再从服务端更新用户数据
                List<Long> uids = new LinkedList<>();
                uids.add(uid);
                try {
                    List<User> users = ImApi.getUserInfos2(uids);
                    // Only the first returned user is used; a null or empty list leaves the cached
                    // emission, if any, as the only one.
                    if (users != null && users.size() > 0) {
                        User user2 = users.get(0);
                        user2.updateDbValue();
                        // Emitted before the update time is stamped and the user is saved.
                        sub.onNext(user2);

                        //在存储时更新时间
                        user2.setUpdateTime(new Date());
                        UserStore.saveUser(user2);
                    }
                } catch (IOException e) {
                    // These four failure types are reported and swallowed, so the stream still
                    // completes normally after whatever was already emitted.
                    ErrorReporter2.report(e);
                } catch (BiliApiParseException e) {
                    ErrorReporter2.report(e);
                } catch (BiliApiException e) {
                    ErrorReporter2.report(e);
                } catch (HttpException e) {
                    ErrorReporter2.report(e);
                }
                sub.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
