/*
 * Runs the rotate and flip panel for the current clip. Rotation steps a quarter-turn index in 0–3,
 * writes it both to the clip model (BClip) and to the engine clip's extra rotation, then reapplies
 * the transform and seeks back to the playhead. Flips negate one scale axis of the backup
 * transform taken from PictureEditFragment and apply it. Every rotate or flip first clears the
 * translation, and the public rotated and flipped flags record that one happened.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.EditUtils;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.PictureEditFragment;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.meicam.sdk.NvsVideoClip;

import tv.danmaku.android.log.BLog;

public class PictureRotateFragment extends Fragment {

    protected VideoEditActivity activity;

    private PictureEditFragment pictureEditFragment;
    private Transform2DFxInfo transformInfo;

    public boolean rotated = false;
    public boolean flipped = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoEditActivity) context;
    }

    public static PictureRotateFragment newInstance() {
        Bundle args = new Bundle();

        PictureRotateFragment fragment = new PictureRotateFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_editor_picture_rotate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pictureEditFragment = activity.getPictureFragment();

        // Each button edits this object in place, so its changes land in the fragment's backup
        // transform.
        transformInfo = pictureEditFragment.getBackupTransformInfo();

        view.findViewById(EditorResources.IdRes2.c_turn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative product means exactly one axis is mirrored; the two rotate buttons
                // then swap direction.
                if (transformInfo.scaleValueX * transformInfo.scaleValueY > 0) {
                    rotateLeft();
                } else {
                    rotateRight();
                }
            }
        });
        view.findViewById(EditorResources.IdRes2.c_turn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transformInfo.scaleValueX * transformInfo.scaleValueY > 0) {
                    rotateRight();
                } else {
                    rotateLeft();
                }
            }
        });
        view.findViewById(EditorResources.IdRes2.c_flip_hor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipHorizontal();
            }
        });
        view.findViewById(EditorResources.IdRes2.c_flip_ver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipVertical();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the offset so a rotated or flipped picture starts centred.
     */
    void resetTranslation() {
        transformInfo.transX = 0;
        transformInfo.transY = 0;
    }

    void rotateLeft() {
        if (!EditUtils.isListEmpty(pictureEditFragment.getEditInfo().getBClipList())) {
            resetTranslation();
            BClip curBClip = pictureEditFragment.getEditInfo().getEditVideoClip().currentBClip();
            if (curBClip != null) {
                // (r + 4 - 1) % 4 steps back one quarter turn, so 0 becomes 3; rotateRight's + 1
                // turns 3 into 0. Nothing happens with no clips or no current clip.
                int rotationNext = (curBClip.getRotation() + 4 - 1) % 4;
                applyRotation(rotationNext);
                rotated = true;
            }
        }
    }

    void rotateRight() {
        if (!EditUtils.isListEmpty(pictureEditFragment.getEditInfo().getBClipList())) {
            resetTranslation();
            BClip curBClip = pictureEditFragment.getEditInfo().getEditVideoClip().currentBClip();
            if (curBClip != null) {
                int rotationNext = (curBClip.getRotation() + 4 + 1) % 4;
                applyRotation(rotationNext);
                rotated = true;
            }
        }
    }

    void flipHorizontal() {
        resetTranslation();
        transformInfo.scaleValueX *= -1;
        pictureEditFragment.applyTransform(transformInfo);
        flipped = true;
    }

    void flipVertical() {
        resetTranslation();
        transformInfo.scaleValueY *= -1;
        pictureEditFragment.applyTransform(transformInfo);
        flipped = true;
    }

    private static final String LOG_TAG = "PictureRotateFragment";

    public void applyRotation(int rotationNext) {
        // The playhead is read first so the same moment can be shown again after rotating.
        long clipInPoint = pictureEditFragment.getPlayheadTime();

        // 图片和视频同步旋转
        BClip curBClip = pictureEditFragment.getEditInfo().getEditVideoClip().currentBClip();

        if (curBClip == null) {
            BLog.e(LOG_TAG, "rotate failed bClip null");
            return;
        }

        EditNvsVideoTrack nvsVideoTrack = pictureEditFragment.getStreamingContext().getVideoTrack();
        // The current BClip is looked up by id in the engine track; a null clip, index -1 or a
        // null engine clip logs and returns before any state changes.
        int clipIndex = nvsVideoTrack.indexOfBClip(curBClip.id);

        if (clipIndex == -1) {
            BLog.e(LOG_TAG, "rotate failed video clip index invalid");
            return;
        }

        NvsVideoClip nvsVideoClip = nvsVideoTrack.getClip(clipIndex);
        if (nvsVideoClip == null) {
            BLog.e(LOG_TAG, "rotate failed nvsVideoClip null");
            return;
        }

        BLog.e(LOG_TAG, "rotate clip rotation:" + curBClip.getRotation() + " rotationNext:" + rotationNext);
        // Model and engine rotation are set together so that both hold the same rotation.
        curBClip.setRotation(rotationNext);
        nvsVideoClip.setExtraVideoRotation(rotationNext);

        pictureEditFragment.applyTransform(transformInfo);

        pictureEditFragment.seekTo(clipInPoint);
    }

    public Transform2DFxInfo getTransformInfo() {
        return transformInfo;
    }

    public void refreshTransform() {
        // Applies the fragment's own transform, not this panel's field.
        pictureEditFragment.applyTransform(pictureEditFragment.getTransformInfo());
    }
}
