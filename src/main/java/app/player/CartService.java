/*
 * Turns a CartBean into JSON with fastjson, sends it as an application/json body through
 * CartApi.addToCart, and enqueues the call so the result reaches the callback asynchronously.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.mall.model.CartBean;
import com.bilibili.ad.adview.mall.model.CartDataBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Callback;

public class CartService {

  public static void addToCart2(String accessKey, CartBean cartBean, Callback<GeneralResponse<CartDataBean>> cb) {
    RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(cartBean));
    // A new service proxy is created on each call.
    ServiceFactory.createService(CartApi.class).addToCart(accessKey, body).enqueue(cb);
  }

}
