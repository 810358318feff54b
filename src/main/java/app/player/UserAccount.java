package app.player;

import com.bilibili.lib.account.model.OfficialVerify;

/**
 * Key properties of the user account.
 */
public interface UserAccount {
    /**
     * Return true if user has already log in.
     * @return True if user has log in. Otherwise, false.
     */
    boolean isLoggedIn();

    /**
     * Return true if user has been suspended.
     * @return True if user has been suspended. Otherwise, false.
     */
    boolean isSuspended();

    /**
     * @return Return the user name.
     */
    String getUserName();

    /**
     * Get user official verify information.
     * @return the OfficialVerify.
     */
    OfficialVerify getOfficialVerify();

    /**
     * Refresh user information.
     */
    void refresh();

    /**
     * Do logout.
     */
    void logout();
}
