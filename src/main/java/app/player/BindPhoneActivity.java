package app.player;

import android.net.Uri;
import android.os.Bundle;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The phone-binding page (action://main/bind-phone, bilibili://user_center/auth/bind_phone): the
 * account's phone security page, the one the upload screen opens to change the phone number.
 */
public class BindPhoneActivity extends MWebActivity {
    static final String BIND_PHONE_PAGE = "https://passport.example/account/mobile/security/bindphone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().setData(Uri.parse(BIND_PHONE_PAGE));
        super.onCreate(savedInstanceState);
    }
}
