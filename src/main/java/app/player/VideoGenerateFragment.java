/*
 * Status screen for the mux step that builds the video, with generating, progress and failure
 * states. Its public show and update methods do nothing unless the fragment is added. Retry starts
 * the Muxer2 instance for the attached activity when storage permission is held, and otherwise
 * asks for it with request code 17. The permission result then either starts the muxer or offers
 * the system settings, with cancel leading back to the failure state. Destroying the view cancels
 * a running mux. After two or more retries, a failure can reveal a help link taken from the
 * manuscript edit fragment's data.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;
import com.bilibili.upper.contribute.up.ui.ManuscriptUpActivity;

public class VideoGenerateFragment extends Fragment {

    ProgressBar progressBar;
    TextView percentText;
    TextView statusText;
    View retryButton;
    TextView solutionText;

    /**
     * Stored in onAttach for the Muxer2.getInstance calls and cleared in onDestroyView.
     */
    Activity activity;

    /**
     * Counts taps on retry and is never reset. showFailure reads it to decide whether to show the
     * solution link.
     */
    int retryCount;


    final String tipText = "";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(ResourceIds9.Layout2.bili_app_fragment_video_generate, container, false);
        progressBar = (ProgressBar) view.findViewById(ResourceIds9.Id.progress);
        statusText = (TextView) view.findViewById(ResourceIds9.Id.tv_status);
        percentText = (TextView) view.findViewById(ResourceIds9.Id.tv_percent);
        retryButton = view.findViewById(ResourceIds9.Id.iv_retry);
        solutionText = (TextView) view.findViewById(ResourceIds9.Id.tv_look_solution);
        // Hidden at start. Only showFailure can make it visible.
        solutionText.setVisibility(View.GONE);

        retryButton.setOnClickListener((View v) -> {
            // Counted before the permission check, so taps that lead to a permission request also
            // count.
            retryCount++;
            if (PermissionHelper.hasPermissions(getContext(), PermissionHelper
                    .STORAGE_PERMISSIONS)) {
                Muxer2.getInstance(activity).start();
            } else {
                PermissionHelper.onFragmentPermissionsResult(this, 17,
                        PermissionHelper.STORAGE_PERMISSIONS,
                        new int[0]);
                PermissionHelper.requestPermissions(this,
                        PermissionHelper.STORAGE_PERMISSIONS,
                        17, EditorResources.Str
                                .video_editor_permission_storage);
            }
        });
        solutionText.setOnClickListener((View v) -> {
            String tip = getCustomTip();
            if (!TextUtils.isEmpty(tip)) {
                MainRouteLauncher.openUri(v.getContext(), tip);
                UploadReporter.reportBuildFailFeedbackClick();
            }
        });
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 17 is the same request code that the retry handler uses.
        if (requestCode == 17) {
            // Only the first grant result decides the outcome.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Muxer2.getInstance(activity).start();
            } else {
                new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setMessage(ResourceIds9.Strings.upper_video_mux_permission_write_tip)
                        .setPositiveButton(ResourceIds9.Strings.video_editor_go_setting_tip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // ACTION_SETTINGS opens the general system settings, not this
                                // app's detail page.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(ResourceIds9.Strings.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the settings prompt leaves the screen in its failure
                                // state with retry visible.
                                showFailure();
                            }
                        }).show();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The mux is cancelled only while processing, so an idle or finished muxer is left alone.
        if (Muxer2.getInstance(activity).isProcessing()) {
            Muxer2.getInstance(activity).cancel();
        }
        activity = null;
    }


    @Nullable
    private String getCustomTip() {
        ManuscriptEditFragment editFragment = null;
        if (getActivity() instanceof ManuscriptUpActivity) {
            editFragment = ((ManuscriptUpActivity) getActivity()).editFragment;
        }

        if (getActivity() instanceof ManuscriptEditActivity) {
            editFragment = ((ManuscriptEditActivity) getActivity()).editFragment;
        }

        if (editFragment != null) {
            ManuscriptEditFragment.ViewData data = editFragment.getViewData();
            if (data != null) {
                if (data.cus_tip != null) {
                    return editFragment.getViewData().cus_tip.link;
                }
            }
        }
        return null;
    }


    /**
     * Hides retry and the solution link and shows the generating text in the normal color.
     */
    public void showGenerating() {
        if (isAdded()) {
            retryButton.setVisibility(View.GONE);
            statusText.setText(ResourceIds9.Strings.upper_generation_video);
            if (getContext() != null) {
                statusText.setTextColor(getContext().getResources().getColor(ResourceIds9.Colors.upper_black_light));
            }
            solutionText.setVisibility(View.GONE);
        }
    }


    public void updateProgress(int progress) {
        // isAdded alone does not ensure onCreateView has run, so the null check on progressBar
        // guards that gap. Example: 42 sets the bar to 42 and the label to "42%".
        if (isAdded() && progressBar != null) {
            retryButton.setVisibility(View.GONE);
            progressBar.setProgress(progress);
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(TextUtils.concat(String.valueOf(progress), "%"));
        }
    }


    public void showProcessing() {
        if (isAdded()) {
            retryButton.setVisibility(View.GONE);
            solutionText.setVisibility(View.GONE);
        }
    }


    public void showFailure() {
        if (isAdded()) {
            percentText.setVisibility(View.GONE);
            statusText.setText(ResourceIds9.Strings.upper_video_gen_fail);
            if (getContext() != null) {
                statusText.setTextColor(getContext().getResources().getColor(ResourceIds9.Colors.upper_upload_fail));
            }

            // The click listener is set again on each failure and only opens a dialog when tipText
            // is non-empty.
            statusText.setOnClickListener((View view) -> {
                if (!TextUtils.isEmpty(tipText)) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(ResourceIds9.Strings.upper_video_gen_reason)
                            .setMessage(tipText)
                            .create().show();
                }
            });

            retryButton.setVisibility(View.VISIBLE);

            // Example: the first failure keeps the link hidden. A failure after the second retry
            // tap shows it if the tip link is non-empty.
            if (retryCount >= 2 && !TextUtils.isEmpty(getCustomTip())) {
                solutionText.setVisibility(View.VISIBLE);
            } else {
                solutionText.setVisibility(View.GONE);
            }
        }
    }

}
