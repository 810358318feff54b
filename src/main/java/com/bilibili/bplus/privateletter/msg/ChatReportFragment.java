/*
 * Shows a list of report reasons for a chat and sends the chosen one to the server. newInstance
 * puts the room id, user mid and reason list into the fragment arguments, and onViewCreated reads
 * them back to fill the ChatReportLayout. The positive button submits the layout's selected reason
 * through the message API from ChatMessageManager, and every button press dismisses the fragment.
 * The outcome is shown as a toast on the UI thread using the application context, so it still
 * appears after the fragment is gone.
 */
package com.bilibili.bplus.privateletter.msg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ResourceIds8;
import app.player.ResponseHelper;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.privateletter.msg.api.BiliChatReportType;
import com.bilibili.bplus.privateletter.msg.api.BiliMessageApiService;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.danmaku.bili.ui.BaseFragment;

public class ChatReportFragment extends BaseFragment {
    private List<BiliChatReportType> reportTypes;
    private ChatReportLayout reportLayout;
    private String reportRid;
    private long reportMid;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only in that
     * type.
     */
    public static ChatReportFragment newInstance(String rid, long mid, List<BiliChatReportType> reportTypes) {
        Bundle args = new Bundle();
        ArrayList<BiliChatReportType> temp = new ArrayList<>(reportTypes);
        args.putString("chat_report_rid", rid);
        args.putLong("chat_report_mid", mid);
        args.putParcelableArrayList("chat_report_type", temp);
        ChatReportFragment fragment = new ChatReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds8.layout.bili_app_fragment_pl_chat_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        // Missing arguments or reasons leave reportLayout null, so the positive button then only
        // dismisses.
        if (extras == null) return;
        reportTypes = extras.getParcelableArrayList("chat_report_type");
        if (reportTypes == null)
            return;
        reportRid = extras.getString("chat_report_rid");
        reportMid = extras.getLong("chat_report_mid");
        reportLayout = (ChatReportLayout) view.findViewById(ResourceIds8.id.chat_report_layout);
        reportLayout.setData(reportTypes);
    }

    @Override
    protected void onButtonClick(int i) {
        // Dismissal happens right after the call; the report keeps running in the background.
        if (i == DialogInterface.BUTTON_POSITIVE && reportLayout != null) {
            submitReport(reportRid, reportMid, reportLayout.getReportType());
        }
        dismiss();
    }

    /**
     * The network call runs on a background thread, and the returned task finishes after the
     * toast.
     */
    public Task<Void> submitReport(final String rid, final long mid, final int reason) {
        final BiliMessageApiService api = ChatMessageManager.getInstance(getContext()).getMessageApi();

        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (api == null) throw new IllegalStateException();
                String accessKey = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
                return ResponseHelper.getGeneralBody(api.reportChatRomIllegal(accessKey, rid, mid, reason).execute());
            }
        }).continueWith(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) throws Exception {
                        String errorMsg = "\u7cfb\u7edf\u5f00\u5c0f\u5dee\u5566\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~";
                        // Server API errors show their own message. Other errors, cancellation or
                        // an empty message fall back to the default text.
                        if (task.isFaulted() || task.isCancelled()) {
                            Exception ex = task.getError();
                            errorMsg = ex instanceof BiliApiException ? ex.getMessage() : errorMsg;
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "\u7cfb\u7edf\u5f00\u5c0f\u5dee\u5566\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~";
                            }
                            ToastHelper.showLong(AppHolder.getApplication(), errorMsg);
                        }else if (task.isCompleted()) {
                            ToastHelper.showLong(AppHolder.getApplication(), "\u4e3e\u62a5\u5df2\u63d0\u4ea4");
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
