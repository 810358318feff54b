/*
 * Shows a full-window guide overlay that closes when its content is tapped. Show and dismiss are
 * wrapped so that a failed show is reported rather than thrown, and a dismiss after the host has
 * saved its state still goes through.
 */
package com.bilibili.studio.videoeditor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ErrorReporter2;
import com.bilibili.studio.videoeditor.EditorResources.LayoutRes2;

public class ClipGuideDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(inflater.getContext()).inflate(LayoutRes2.bili_app_dialog_clip_guide, container, false);
        // The whole inflated view takes the tap, and the state-loss variant keeps a late tap from
        // throwing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() == null) {
            return;
        }
        // With no fragment manager there is nothing to dismiss; once state is saved a plain
        // dismiss would throw, so the state-loss variant is used instead.
        if (getFragmentManager().isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
