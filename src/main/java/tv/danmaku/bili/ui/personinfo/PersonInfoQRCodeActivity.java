package tv.danmaku.bili.ui.personinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.account.model.AccountInfo;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BaseActivity;

/** The signed-in user's QR code (activity://personinfo/qrcode): a link to their space that a scan opens. */
public class PersonInfoQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_person_info_qrcode);
        AccountInfo info = AccountInfoHelper.getAccountInfo(this);
        if (info != null) {
            ((TextView) findViewById(R.id.name)).setText(info.getUserName());
            int size = getResources().getDisplayMetrics().widthPixels / 2;
            ((ImageView) findViewById(R.id.qrcode)).setImageBitmap(
                    QrCodeGenerator.createQrCodeBitmap("bilibili://space/" + info.getMid(), size, size, Color.BLACK));
        }
    }
}
