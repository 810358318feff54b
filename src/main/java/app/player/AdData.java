package app.player;

import android.support.annotation.Nullable;

import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.ButtonBean;

import java.util.List;

/**
 * Where a tap on an ad goes: its button, its call-up and jump urls, the page it opens and the
 * schemes and apks that it may open or download.
 */
public interface AdData {
    boolean useAdWebV2();

    @Nullable
    ButtonBean buttonBean();

    String callupUrl();

    String jumpUrl();

    @Nullable
    List<String> clickUrls();

    @Nullable
    List<String> openWhitelist();

    @Nullable
    List<WhiteApk> downloadWhitelist();
}
