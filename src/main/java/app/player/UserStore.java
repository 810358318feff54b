/*
 * Reads and writes the user table. saveUsers stamps each user with the current time before one
 * batch upsert. needUserUpdate returns true for a user with no row and otherwise uses
 * User.needUpdate().
 */
package app.player;

import com.bilibili.bplus.im.entity.User;

import java.util.Date;
import java.util.List;

public class UserStore {

    public static boolean needUserUpdate(long userId) {
        User dbUser = DbManager.getSession().getUserDao().load(userId);
        if (dbUser == null) {
            return true;
        }
        return dbUser.needUpdate();
    }

    public static User getUser(long userId) {
        // A null session yields null instead of an exception.
        return DbManager.getSession() != null ? DbManager.getSession().getUserDao().load(userId) : null;
    }

    public static void saveUser(User user) {
        DbManager.getSession().getUserDao().insertOrReplace(user);
    }

    public static void saveUsers(List<User> users) {
        for (User u : users) {
            u.setUpdateTime(new Date());
        }

        DbManager.getSession().getUserDao().insertOrReplaceInTx(users);
    }
}
