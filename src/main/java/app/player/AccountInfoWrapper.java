/*
 * Presents another AccountInfo under the AccountInfo type by forwarding each profile getter to the
 * wrapped instance, so values come from the delegate and not from inherited fields. equals,
 * hashCode and toString are built on those forwarded getters. isMobileVerified, isFormalAccount
 * and isVipUser derive flags from them. AccountServiceImpl creates these wrappers around what the
 * account manager returns.
 */
package app.player;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.OfficialInfo;
import com.bilibili.lib.account.model.VipUserInfo;

public class AccountInfoWrapper extends AccountInfo {

  /**
   * Source of every value read through the getters. The constructor stores it without a null
   * check, so a null delegate fails on the first getter call.
   */
  private AccountInfo delegate;

  public AccountInfoWrapper(AccountInfo delegate) {
    this.delegate = delegate;
  }

  @Override
  public long getMid() {
    return delegate.getMid();
  }

  @Override
  public String getUserName() {
    return delegate.getUserName();
  }

  @Override
  public String getAvatar() {
    return delegate.getAvatar();
  }

  @Override
  public int getRank() {
    return delegate.getRank();
  }

  @Override
  public float getCoins() {
    return delegate.getCoins();
  }

  @Override
  public int getSex() {
    return delegate.getSex();
  }

  @Override
  public String getSignature() {
    return delegate.getSignature();
  }

  @Override
  public String getBirthday() {
    return delegate.getBirthday();
  }

  @Override
  public int getTelStatus() {
    return delegate.getTelStatus();
  }

  @Override
  public int getLevel() {
    return delegate.getLevel();
  }

  @Override
  public VipUserInfo getVipInfo() {
    return delegate.getVipInfo();
  }

  @Override
  public OfficialInfo getOfficialInfo() {
    return delegate.getOfficialInfo();
  }

  @Override public boolean equals(final Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AccountInfo myInfo = (AccountInfo) o;
    if (getMid() != myInfo.getMid()) {
      return false;
    }
    // Equality needs the same mid and a non-null, equal user name. Two distinct wrappers with the
    // same mid and both names null are not equal.
    return getUserName() != null && getUserName().equals(myInfo.getUserName());
  }

  @Override
  @JSONField(deserialize = false)
  public boolean isMobileVerified() {
    return getTelStatus() > 0;
  }

  @Override
  @JSONField(deserialize = false)
  public boolean isFormalAccount() {
    return getRank() >= 10000;
  }

  public boolean isVipUser() {
    return getVipInfo() != null && getVipInfo().isEffectiveVip();
  }

  @Override public int hashCode() {
    // Folds the 64-bit mid into 32 bits by XORing its high and low halves, then mixes in the name
    // hash. These are the same fields equals compares.
    return 31 * (int) (getMid() ^ (getMid() >>> 32)) + getUserName().hashCode();
  }

  @Override public String toString() {
    return "MyInfo{"
        + "mMid="
        + getMid()
        + ", mUserName='"
        + getUserName()
        + '\''
        + ", mAvatar='"
        + getAvatar()
        + '\''
        + ", mRank='"
        + getRank()
        + '\''
        + ", mCoins='"
        + getCoins()
        + '\''
        + ", mSex="
        + getSex()
        + ", mSignature='"
        + getSignature()
        + '\''
        + ", mBirthday='"
        + getBirthday()
        + '\''
        + ", mMobileVerified="
        + isMobileVerified()
        + '}';
  }
}
