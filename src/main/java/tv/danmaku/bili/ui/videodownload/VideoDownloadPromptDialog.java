/*
 * Tells the user whether a video is already downloaded or still downloading, based on the entry
 * passed to bindEntry. The positive button opens VideoDownloadListActivity, closes the dialog and
 * reports a click event; the negative button only closes it.
 */
package tv.danmaku.bili.ui.videodownload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BaseFragment;

public class VideoDownloadPromptDialog extends BaseFragment {

    private boolean downloaded = false;
    private long entryId;

    {
        entryId = -1;
        downloaded = false;
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes2.bili_app_layout_videodownload_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentView = (TextView) view.findViewById(AppResources.AppId.content);
        titleView.setText(AppResources.StringRes2.video_download_prompt_title);
        confirmView.setText(AppResources.StringRes2.video_download_prompt_confirm);
        // The text is chosen once, when the view is created, from the flag bindEntry set. With no
        // bound entry the flag stays false and the downloading message is shown.
        contentView.setText(downloaded ? AppResources.StringRes2.video_download_prompt_downloaded : AppResources.StringRes2.video_download_prompt_downloading);
    }

    @Override
    protected void onButtonClick(int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            Intent intent = VideoDownloadListActivity.newIntent(getContext());
            startActivity(intent);
            dismiss();
            // The event is reported after dismiss, with click_source set to 2.
            InfoEyesManager.reportDeprecatedStatic("video_view_download_manage_click",new String[] {"click_source","2"});
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            dismiss();
            break;
        }
    }


    /**
     * Copies the entry's finished flag and id, so it must run before the view is created and entry
     * must not be null.
     */
    public void bindEntry(VideoDownloadEntry entry) {
        downloaded = entry.isFinished();
        entryId = entry.getAvid();
    }
}
