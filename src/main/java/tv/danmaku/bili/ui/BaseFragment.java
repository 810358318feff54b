package tv.danmaku.bili.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;

/**
 * The download dialogs' frame: a title, the subclass's content, an optional notice line and the
 * cancel and confirm buttons, whose clicks reach onButtonClick as DialogInterface.BUTTON_NEGATIVE
 * and BUTTON_POSITIVE.
 */
public abstract class BaseFragment extends DialogFragment implements View.OnClickListener {

    protected TextView titleView;
    protected TextView noticeView;
    protected TextView confirmView;

    @NonNull
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onButtonClick(int which);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes2.bili_app_dialog_download_frame, container, false);
        ViewGroup content = (ViewGroup) root.findViewById(AppId.content_layout);
        content.addView(onCreateContentView(inflater, content, savedInstanceState));
        titleView = (TextView) root.findViewById(AppId.title);
        noticeView = (TextView) root.findViewById(AppId.notice);
        confirmView = (TextView) root.findViewById(AppId.confirm);
        confirmView.setOnClickListener(this);
        root.findViewById(AppId.cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        onButtonClick(v.getId() == AppId.confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    protected void setNoticeText(String text) {
        noticeView.setText(text);
    }

    protected void setPositiveButtonText(String text) {
        confirmView.setText(text);
    }

    protected Context getHostContext() {
        return getActivity();
    }
}
