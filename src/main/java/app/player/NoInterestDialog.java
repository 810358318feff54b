/*
 * Shows a no-interest dialog with a no-interest row and a cancel view. Tapping the row dismisses
 * the dialog, reports a trace click event, and then calls the required DislikeListener. Cancel
 * only dismisses. Unlike the other dialogs here, clicks are handled without checking for a host
 * activity.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.bilibili.bplus.followingcard.FollowingResources.FollowingId;
import com.bilibili.bplus.followingcard.FollowingResources.FollowingLayout;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;

import tv.danmaku.bili.widget.BaseDialog;

public class NoInterestDialog extends BaseDialog<NoInterestDialog> implements View.OnClickListener {

    private final DislikeListener listener;

    /**
     * The listener is marked non-null and is called without a check, so it must be supplied.
     */
    public NoInterestDialog(Context context, @NonNull DislikeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(FollowingLayout.dialog_following_no_interest, null);
        view.findViewById(FollowingId.ll_no_interest).setOnClickListener(this);
        view.findViewById(FollowingId.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void setUiBeforeShow() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == FollowingId.ll_no_interest) {
            dismiss();
            // The trace event uses a fixed id with msg click and args 1, and it is sent before the
            // listener runs.
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("dt_uprecommend_close_click")
                            .msg("click")
                            .args("1")
                            .build());
            listener.onDislike();
        } else if (id == FollowingId.cancel) {
            dismiss();
        }
    }

    public interface DislikeListener {
        void onDislike();
    }
}
