/*
 * Shows the status label of an ad download button and reports theme changes. Each download
 * callback first re-enables the view and then picks a label from the status code;
 * onDownloadStarted uses plain labels, while onDownloadFinished uses labels that include the
 * percent for statuses 2 to 6. Statuses 5 and 9 leave the view disabled, statuses 1 and 11 show
 * the file name when it is non-empty, and codes with no case keep the previous text. On every tint
 * pass, a registered listener is called when the stored or the current theme value is 1.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import common.R;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.base.BiliPreferences;
import com.bilibili.magicasakura.widgets.TintTextView;

public class AdDownloadTextView extends TintTextView implements AdDownloadListener {

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    /**
     * Null until setOnThemeChange is called; tint fires nothing while it is null.
     */
    OnThemeChangeListener themeChangeListener;
    /**
     * Holds -1 until a theme value is read; only the three-argument constructor reads it at
     * construction, and every getCurrentTheme call overwrites it.
     */
    int themeMode = -1;

    public AdDownloadTextView(Context context) {
        super(context);
    }

    public AdDownloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdDownloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeMode = getCurrentTheme(context);
    }

    public int getCurrentTheme(Context context) {
        // Reads the stored theme value, falling back to 2 when the key is absent, and stores it
        // into themeMode as a side effect.
        themeMode = BiliPreferences.getInstance(context).getInt("theme_entries_current_key", 2);
        return themeMode;
    }

    @Override
    public void onDownloadStarted(ADDownloadInfo downloadInfo, String fileName) {
        if (downloadInfo == null) return;
        // Enabled is reset on every call, so only statuses 5 and 9 leave the view disabled.
        setEnabled(true);
        switch (downloadInfo.status) {
            case 1:
                // Statuses 1 and 11 show the file name, falling back to the normal label for a
                // null or empty name.
                if (!TextUtils.isEmpty(fileName)) {
                    setText(fileName);
                } else {
                    setText(R.string.ad_status_text_normal);
                }
                break;
            case 2:
            case 3:
            case 4:
                setText(R.string.ad_status_text_downloading);
                break;
            case 5:
                setEnabled(false);
                setText(R.string.ad_status_text_pause);
                break;
            case 6:
                setText(R.string.ad_status_text_pause);
                break;
            case 7: //下载完成，待安装状态
                setText(R.string.ad_status_text_downbloaded);
                break;
            case 9: //安装中
                setEnabled(false);
                setText(R.string.ad_status_text_installing);
                break;
            case 10:  //安装完成
                setText(R.string.ad_status_text_installed);
                break;
            case 11:
                if (!TextUtils.isEmpty(fileName)) {
                    setText(fileName);
                } else {
                    setText(R.string.ad_status_text_normal);
                }
                break;
            case 12:  //校验中
                setText(R.string.ad_status_text_checking);
                break;
        }
    }

    @Override
    public void onDownloadFinished(ADDownloadInfo downloadInfo, String fileName) {
        if (downloadInfo == null) return;
        setEnabled(true);
        switch (downloadInfo.status) {
            case 1:
                if (!TextUtils.isEmpty(fileName)) {
                    setText(fileName);
                } else {
                    setText(R.string.ad_status_text_normal);
                }
                break;
            case 2:
            case 3:
            case 4:
                // The percent is passed as a format argument, so a percent of 42 yields the
                // downloading label with "42".
                setText(getResources().getString(R.string.ad_downloading_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 5:
                setEnabled(false);
                setText(getResources().getString(R.string.ad_status_text_pause_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 6:
                setText(getResources().getString(R.string.ad_status_text_pause_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 7: //下载完成，待安装状态
                setText(R.string.ad_status_text_downbloaded);
                break;
            case 9: //安装中
                setEnabled(false);
                setText(R.string.ad_status_text_installing);
                break;
            case 10:  //安装完成
                setText(R.string.ad_status_text_installed);
                break;
            case 11:
                if (!TextUtils.isEmpty(fileName)) {
                    setText(fileName);
                } else {
                    setText(R.string.ad_status_text_normal);
                }
                break;
            case 12:  //校验中
                setText(R.string.ad_status_text_checking);
                break;
        }
    }

    @Override
    public void tint() {
        // The base tint runs before the theme check, so the listener sees the view already
        // recolored.
        super.tint();
        if(themeChangeListener != null) {
            if(isThemeChanged()){
                themeChangeListener.onThemeChanged();
                // Refreshed after the listener runs, so the next tint compares against the latest
                // stored value.
                themeMode = getCurrentTheme(getContext());
            }
        }
    }

    /**
     * 记录的或当前的主题值是否为 1
     */
    private boolean isThemeChanged(){
        // Short-circuits: when themeMode is already 1 the preference is not read; otherwise
        // getCurrentTheme stores the current value. Traced: with stored 2 and current 1, the
        // listener fires and 1 is recorded; the next tint fires again because themeMode is 1; if
        // the value returns to 2, one more tint fires and records 2, after which tints stay
        // silent.
        return themeMode == 1 || getCurrentTheme(getContext()) == 1;
    }

    /**
     * Passing null stops further callbacks.
     */
    public void setOnThemeChange(OnThemeChangeListener themeChangeListener){
        this.themeChangeListener = themeChangeListener;
    }
}
