package com.bilibili.studio.videoeditor.capture;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.CaptureResultCallback;
import app.player.CaptureRecordTask;
import app.player.StateListener;

/**
 * The camera page of the editor: what to record (its task), who hears the recording's state and
 * result, and the mission a link hands it (JUMP_PARAMS). Its picture is the capture engine's
 * preview, which the engine's stand-in (stubs/meicam) does not draw: the page shows an empty
 * camera area with its caption.
 */
public class CaptureFragment extends Fragment {
    private String callerName;
    private CaptureRecordTask editParams;
    private StateListener recordStateListener;
    private CaptureResultCallback captureResultCallback;
    private Bundle missionInfo;

    public static CaptureFragment newInstance(@Nullable String callerName, @Nullable Bundle args) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle arguments = args == null ? new Bundle() : new Bundle(args);
        arguments.putString("caller_name", callerName);
        fragment.setArguments(arguments);
        fragment.callerName = callerName;
        return fragment;
    }

    public void setEditParams(CaptureRecordTask recordTask) {
        editParams = recordTask;
    }

    public void setRecordStateListener(StateListener listener) {
        recordStateListener = listener;
    }

    public void setCaptureResultCallback(CaptureResultCallback callback) {
        captureResultCallback = callback;
    }

    /** The mission a link opened the camera with. */
    public void setMissionInfo(Bundle data) {
        missionInfo = data;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        TextView caption = new TextView(inflater.getContext());
        caption.setText(com.bilibili.studio.videoeditor.R.string.capture_camera_area);
        caption.setTextColor(Color.WHITE);
        preview.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return preview;
    }
}
