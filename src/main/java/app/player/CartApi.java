/*
 * Retrofit-style interface for adding an item to a shopping cart: a POST that carries an access
 * key query parameter and a body built by the caller, with the response passed through
 * UrlResponseTransformer and typed as GeneralResponse<CartDataBean>.
 */
package app.player;

import com.bilibili.ad.adview.mall.model.CartDataBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import okhttp3.RequestBody;
import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://mall.shop.example/mall-c/")
public interface CartApi {

  @POST("cart/na/sku/new")
  @RequestInterceptor(UrlResponseTransformer.class)
  ApiCall<GeneralResponse<CartDataBean>> addToCart(@Query("access_key") String accessKey,
                                                   @Body RequestBody body);

}
