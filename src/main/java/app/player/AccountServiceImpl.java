/*
 * Adapts the BiliAccount singleton to the AccountService interface: login state, mid, access key
 * and profile queries all read from the one account manager created in the constructor. Profile
 * data is returned as AccountInfoWrapper objects. Topic subscriptions are translated to the
 * manager's Topic values. startLogin opens the login screen through the global Router.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.core.accountservice.AccessToken;
import com.bilibili.opd.app.core.accountservice.AccountService;
import com.bilibili.opd.app.core.accountservice.AccountSnapshot;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.opd.app.core.accountservice.AccountTopic;

public class AccountServiceImpl implements AccountService {

  private final BiliAccount accountManager;

  public AccountServiceImpl(final Context context) {
    accountManager = BiliAccount.getInstance(context);
  }

  @Override public void startLogin(final Context context, Bundle extras, int requestCode) {
    final Router.RouteBuilder builder = Router.getGlobal().withContext(context);
    if (extras != null) {
      builder.withExtras(extras);
    }
    // A request code of -1 means none, so the route opens without one.
    if (requestCode != -1) {
      builder.withRequestCode(requestCode);
    }
    // Starting an activity from a non-Activity context, such as the application context, needs
    // FLAG_ACTIVITY_NEW_TASK or Android refuses it.
    if (!Activity.class.isInstance(context)) {
      builder.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    builder.open("activity://main/login/");
  }

  @Override public boolean isLogin() {
    return accountManager.isLoggedIn();
  }

  @Override public long getMid() {
    return accountManager.getMid();
  }

  @Nullable @Override public AccessToken getAccessToken() {
    String accessKey = accountManager.getAccessKey();
    return accessKey == null ? null : new AccessToken(accessKey);
  }

  /**
   * Wraps the manager's current account info without refreshing it; returns null when the manager
   * has none.
   */
  @Nullable public AccountInfoWrapper getAccountInfo() {
    final AccountInfo info = accountManager.getAccountInfo2();
    return info == null ? null : new AccountInfoWrapper(info);
  }

  /**
   * Asks the manager to refresh the info. An AccountException is logged and turned into null, the
   * same result as a missing account.
   */
  @Nullable public AccountInfoWrapper getAccountInfoSafe() {
    try {
      final AccountInfo info = accountManager.refreshAccountInfo();
      return info == null ? null : new AccountInfoWrapper(info);
    } catch (AccountException e) {
      ErrorLogger2.log(e);
      return null;
    }
  }

  public void subscribe(final AccountTopic topic, final AccountListener topicListener) {
    switch (topic) {
      // SIGN_IN maps straight to Topic.SIGN_IN and every other topic goes through convert().
      // unsubscribe uses convert() for all topics, SIGN_IN included.
      case SIGN_IN:
        accountManager.subscribe(Topic.SIGN_IN, topicListener);
        break;
      default:
        accountManager.subscribe(topic.convert(), topicListener);
    }
  }

  @Override public void subscribe(final AccountListener subscriber) {
    accountManager.subscribe(subscriber);
  }

  public void unsubscribe(final AccountTopic topic, final AccountListener topicListener) {
    accountManager.unsubscribe(topic.convert(), topicListener);
  }

  @Nullable @Override public AccountSnapshot getSnapshot() {
    // No access key means no snapshot. Otherwise each field is read from the manager separately,
    // and the user name is null when no account info is present.
    return accountManager.getAccessKey() == null
        ? null
        : new AccountSnapshot(
            accountManager.getMid(),
            accountManager.getAccessKey(),
            accountManager.getExpireTime(),
            accountManager.getAccountInfo2() == null ? null : accountManager.getAccountInfo2().getUserName());
  }
}
