package app.player;

import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.FeedExtra;

import java.util.List;

/**
 * The clickable content of an ad: its button, links and the whitelists that a click checks.
 */
public interface AdData {

    FeedExtra getExtra();

    boolean useAdWebV2();

    ButtonBean buttonBean();

    String callupUrl();

    String jumpUrl();

    List<String> clickUrls();

    List<String> openWhitelist();

    List<WhiteApk> downloadWhitelist();
}
