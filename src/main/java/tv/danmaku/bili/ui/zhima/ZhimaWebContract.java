/*
 * Defines the contract between a web page in the Zhima auth flow and its presenter. ZhimaWebView
 * exposes browser-style navigation, page loading, titles, messages and closing on a host activity.
 * ZhimaWebCallback receives request parameters, a countdown timer task, parsed auth data,
 * intercepted URIs, and attach, finish and close events. Only the interfaces are declared here; no
 * calling order is set.
 */
package tv.danmaku.bili.ui.zhima;

import android.app.Activity;
import android.net.Uri;

import java.util.Map;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.utils.AuthCodeCountDownTimer;

/**
 * mvp 接口定义
 */
public class ZhimaWebContract {

    /**
     * Presenter 层定义
     */
    interface ZhimaWebCallback {

        void onParamsReady(Map<String, String> params);

        void onAuthResultReceived(AuthCodeCountDownTimer task);

        void onAuthDataParsed(String seedSecret, String params, String h5Secret, String authCode);

        void onAttachActivity(BaseFragment fragment);

        void onUrlIntercepted(Uri uri);

        void onFinish();

        void onClose();

        void onBindActivity(BaseFragment fragment);
    }

    /**
     * View 层定义
     */
    interface ZhimaWebView {

        Activity getHostActivity();

        boolean canGoBack();

        void goBack();

        void loadUrl(String url);

        void showMessage(String msg);

        void setTitleText(String text);

        void setTitleRes(int titleRes);

        void loadPage(String page, boolean cleanHistory);

        void reload();

        void dismissLoading();

        void closeWebView();
    }


}
