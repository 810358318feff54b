/*
 * Searches locally stored friends: collects every id in FRIEND_INFO, then returns the USER rows
 * among those ids whose nickname or id contains the filter text.
 */
package app.player;

import com.bilibili.bplus.im.dao.gen.UserDao;
import com.bilibili.bplus.im.entity.FriendInfo;
import com.bilibili.bplus.im.entity.User;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FriendSearcher {
    public static List<User> searchFriends(final String filter) {
        List<FriendInfo> friendInfos = DbManager.getSession().getFriendInfoDao().queryBuilder().list();
        final List<Long> ids = new ArrayList<>(friendInfos.size());
        for (FriendInfo info : friendInfos) {
            ids.add(info.getId());
        }

        // The whereOr and where conditions are ANDed, so filter 12 matches user 3123 only if 3123
        // is in FRIEND_INFO.
        List<User> friends = DbManager.getSession().getUserDao().queryBuilder().whereOr(
                UserDao.Properties.NickName.like("%" + filter + "%")
                , UserDao.Properties.Id.like("%" + filter + "%"))
                .where(UserDao.Properties.Id.in(ids)).list();

        return friends;
    }
}
