/*
 * Shows a progress bar and a percent label over an ad download button, driven by download status
 * callbacks. initView inflates the layout and looks up both child views. onDownloadStarted then
 * sets the bar's progress from the reported percent and, by status code, shows bar and label for
 * statuses 2 to 6 and 12 and hides them for 1, 7, 9, 10 and 11. onDownloadFinished ignores its
 * input, and reset hides both views and zeroes the progress.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.R;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;

public class AdDownloadProgressBar extends FrameLayout implements AdDownloadListener {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Resolved once in initView and applied again on each status update.
     */
    private int textColor;

    public AdDownloadProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public AdDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AdDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void onDownloadStarted(ADDownloadInfo downloadInfo, String fileName) {
        // A null info leaves the current display untouched.
        if (downloadInfo == null) return;
        setEnabled(true);
        textView.setEnabled(true);
        // The bar is hidden before the switch, so a status code with no case, such as 8, ends with
        // the bar hidden and the label's visibility unchanged.
        progressBar.setVisibility(GONE);
        progressBar.setProgress(downloadInfo.percent);
        textView.setTextColor(textColor);
        switch (downloadInfo.status) {
            case 1:
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            case 2:
            case 3:
            case 4:    //下载中
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                // The percent is passed as a string format argument; a percent of 42 fills the
                // resource's placeholder with "42".
                textView.setText(getResources().getString(R.string.ad_download_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 5:     //暂停
                // This disables the text view itself until the next status enables it again.
                textView.setEnabled(false);
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.setText(getResources().getString(R.string.ad_download_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 6:     //暂停
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.setText(getResources().getString(R.string.ad_download_percent, String.valueOf(downloadInfo.percent)));
                break;
            case 7: //下载完成，待安装状态
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            case 9: //安装中
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                // The label stays disabled while hidden, until the next update re-enables it at
                // the top of this method.
                textView.setEnabled(false);
                break;
            case 10:  //安装完成
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            case 11:
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            case 12:  //校验中
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.setText(getResources().getString(R.string.ad_download_percent, String.valueOf(downloadInfo.percent)));
                break;
        }
    }

    @Override
    public void onDownloadFinished(ADDownloadInfo downloadInfo, String fileName) {
        //do nothing
    }


    private void initView(Context context) {
        // The layout must hold views with ids progress and text; both are looked up right after
        // inflation into this frame.
        inflate(context, R.layout.bili_ad_download_progress_text, this);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.text);
        textColor = ContextCompat.getColor(context, R.color.daynight_color_text_button_white);
    }

    /**
     * Leaves the label's text, text color and enabled state as they are; the next
     * onDownloadStarted resets those.
     */
    public void reset() {
        progressBar.setVisibility(GONE);
        textView.setVisibility(GONE);
        progressBar.setProgress(0);
    }
}
