/*
 * Response body for a signature update, carrying the new signature in new_sign.
 */
package tv.danmaku.bili.ui.personinfo.api;

import android.support.annotation.Keep;

import com.bilibili.okretro.BaseResponse;

@Keep
public class SignatureResult extends BaseResponse {
    public String new_sign;
}
