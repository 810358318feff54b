/*
 * Shows a prompt saying whether a video is already downloaded or still downloading, and on confirm
 * opens the download list on the matching tab. Call bindEntry before the view is created so the
 * text, tab and id reflect the entry. Without it the defaults (not downloaded, id -1) are used.
 */
package com.bilibili.bangumi.ui.page.detail.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.ResourceIds2;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import tv.danmaku.bili.ui.BaseFragment;

public class DownloadPromptDialog extends BaseFragment {

    private boolean downloaded = false;
    private long entryId = -1;

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds2.LayoutIds.bili_app_layout_videodownload_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentView = (TextView) view.findViewById(ResourceIds2.Id.content);
        titleView.setText(ResourceIds2.Strings.video_download_prompt_title);
        confirmView.setText(ResourceIds2.Strings.video_download_prompt_confirm);
        // The text is chosen once, when the view is built, so a later bindEntry call does not
        // change the visible text.
        contentView.setText(downloaded ? ResourceIds2.Strings.video_download_prompt_downloaded : ResourceIds2.Strings.video_download_prompt_downloading);
    }

    @Override
    protected void onButtonClick(int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Finished entries open tab 0 and unfinished ones open tab 1.
                int tab = downloaded ? 0 : 1;
                BangumiRouter.openDownloadList(getActivity(), tab, entryId);
                dismiss();
                // The click is reported with click_source "2" after the dialog is dismissed.
                InfoEyesManager.reportDeprecatedStatic("video_view_download_manage_click", new String[]{"click_source", "2"});
                break;
        }
    }

    public void bindEntry(VideoDownloadEntry entry) {
        downloaded = entry.isFinished();
        // The entry's avid, not a download-specific id, is what gets passed to openDownloadList.
        entryId = entry.getAvid();
    }
}
