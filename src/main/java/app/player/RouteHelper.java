/*
 * Static shortcuts that ask the global router, with the caller's context, for the login, author
 * space and URI resolver routes, plus a builder for charge parameters. ChargeParamsBuilder puts
 * each value under a fixed Bundle key; every setter returns the builder for chaining and
 * overwrites any earlier value under the same key.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.lib.router.Router;

public class RouteHelper {

  public static void openLogin(Context context) {
    Router.getGlobal()
        .withContext(context)
        .getInstance("activity://main/login/");
  }

  /**
   * The action argument is stored under the extra key name, not action, and may be null.
   */
  public static void openAuthorSpace(Context context, long mid, @Nullable String action) {
    Router.getGlobal()
        .withContext(context)
        .withExtra("mid", mid)
        .withExtra("name", action)
        .getInstance("activity://main/authorspace/");
  }

  public static void openUriResolver(Context context,String uri){
    Router.getGlobal()
            .withContext(context)
            .withExtra("uri",uri)
            .getInstance("action://main/uri-resolver/");
  }

  public static class ChargeParamsBuilder {
    /**
     * One Bundle per builder; build returns this same object, not a copy, so setter calls made
     * after build still change the returned Bundle.
     */
    private Bundle bundle = new Bundle();

    /**
     * up主的mid
     */
    public ChargeParamsBuilder authorId(long authorId) {
      bundle.putLong("author_id", authorId);
      return this;
    }

    /**
     * 作家名称
     */
    public ChargeParamsBuilder authorName(String authorName) {
      // Keys mix camelCase, as here, with snake_case, as in author_id, so code reading the Bundle
      // must use these exact strings.
      bundle.putString("authorName", authorName);
      return this;
    }

    /**
     * avid信息
     */
    public ChargeParamsBuilder avid(long avid) {
      bundle.putLong("avid", avid);
      return this;
    }

    /**
     * fake_avid信息
     */
    public ChargeParamsBuilder fakeAvid(long fakeAvid) {
      bundle.putLong("fake_avid", fakeAvid);
      return this;
    }

    /**
     * 充电电池数
     */
    public ChargeParamsBuilder elecCount(int elecCount) {
      bundle.putInt("elecCount", elecCount);
      return this;
    }

    /**
     * 金额比率
     */
    public ChargeParamsBuilder rmbRate(float rmbRate) {
      bundle.putFloat("rmbRate", rmbRate);
      return this;
    }

    /**
     * 来源
     */
    public ChargeParamsBuilder from(int from) {
      bundle.putInt("from", from);
      return this;
    }

    /**
     * 请求id
     */
    public ChargeParamsBuilder requestId(int requestId) {
      bundle.putInt("request_id", requestId);
      return this;
    }

    /**
     * 成功之后是否弹toast
     */
    public ChargeParamsBuilder showSuccess(boolean show) {
      bundle.putBoolean("showSuccess", show);
      return this;
    }

    /**
     * 回调
     */
    public ChargeParamsBuilder callback(String callback) {
      bundle.putString("callback", callback);
      return this;
    }

    /**
     * 充电榜信息
     */
    public ChargeParamsBuilder chargeRank(ChargeRankResult rank) {
      // Stored as a Parcelable extra, so it travels with the Bundle through intents.
      bundle.putParcelable("charge_rank", rank);
      return this;
    }

    public Bundle build() {
      return bundle;
    }
  }
}
